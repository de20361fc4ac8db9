package com.ralvanex.yam.service.abn;

import com.ralvanex.yam.model.company.AbnSearchResult;
import com.ralvanex.yam.model.location.AustralianState;

import java.util.List;

/**
 * Provides ABN lookup services to YAM.
 * Lookups require a guid from an ABN lookup registration.
 *
 */
public interface AbnLookupService 
{
    /**
     * Looks up a single ABN. historicalDetails is sent to the registry as a Y/N flag.
     */
    public AbnSearchResult lookup(String abn, boolean historicalDetails);
    public List<AbnSearchResult> lookupName(String name);
    public List<AbnSearchResult> lookupName(String name, AustralianState... states);
  
    
}
