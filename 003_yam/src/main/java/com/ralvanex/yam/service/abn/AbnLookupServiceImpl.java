/*
 * Looks up Australian Business Numbers through the ABR XML search SOAP 1.2 port, either by number
 * or by name. Each call builds its own ABRXMLSearch client and port, so the only value shared
 * between calls is the constant guid. Name searches turn the requested states into Y/N flags and
 * keep only records reported as current. They return an empty list when the response carries an
 * exception.
 */
package com.ralvanex.yam.service.abn;

import au.gov.business.abr.abrxmlsearch.ABRXMLSearch;
import au.gov.business.abr.abrxmlsearch.ABRXMLSearchSoap12;
import au.gov.business.abr.abrxmlsearch.Payload;
import au.gov.business.abr.abrxmlsearch.Response;
import au.gov.business.abr.abrxmlsearch.SearchResultsRecord;

import com.ralvanex.util.formatting.FormattingUtils;
import com.ralvanex.yam.model.company.AbnSearchResult;
import com.ralvanex.yam.model.company.AbnSearchResultImpl;
import com.ralvanex.yam.model.location.AustralianState;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.ArrayUtils;

public class AbnLookupServiceImpl implements AbnLookupService 
{
    /**
     * Sent as the guid argument on every request made by both search methods.
     */
    private static final String GUID = "YOUR-ABN-LOOKUP-GUID";
    
    @Override
    public AbnSearchResult lookup(String abn, boolean historicalDetails) 
    {
        ABRXMLSearch service = new ABRXMLSearch();
        ABRXMLSearchSoap12 port = service.getABRXMLSearchSoap12();
        // The historical-details flag is sent as Y or N through encodeBooleanParam.
        Payload p = port.abrSearchByABN(abn, encodeBooleanParam(historicalDetails), GUID);
        Response response = p.getResponse();

        return new AbnSearchResultImpl(response);
    }

    @Override
    public List<AbnSearchResult> lookupName(String companyName) 
    {
       // Passing every enum value sets all eight state flags to Y, so the search is not limited by
       // state.
       return lookupName(companyName, AustralianState.values() );
    }
    
    @Override
    public List<AbnSearchResult> lookupName(String companyName, AustralianState... states) 
    {
        // Each state flag is Y only if that state is in the varargs array; with no states given,
        // all eight are N. Example: states {NSW, VIC} give nsw=Y and vic=Y, and the other six are
        // N.
        String nsw =  encodeBooleanParam( ArrayUtils.contains(states, AustralianState.NSW ) );
        String sa =   encodeBooleanParam( ArrayUtils.contains(states, AustralianState.SA ) );
        String act =  encodeBooleanParam( ArrayUtils.contains(states, AustralianState.ACT ) );
        String vic =  encodeBooleanParam( ArrayUtils.contains(states, AustralianState.VIC ) );
        String wa =   encodeBooleanParam( ArrayUtils.contains(states, AustralianState.WA ) );
        String nt =   encodeBooleanParam( ArrayUtils.contains(states, AustralianState.NT ) );
        String qld =  encodeBooleanParam( ArrayUtils.contains(states, AustralianState.QLD ) );
        String tas =  encodeBooleanParam( ArrayUtils.contains(states, AustralianState.TAS ) );

        List<AbnSearchResult> l = new ArrayList<>();
                
        ABRXMLSearch service = new ABRXMLSearch();
        ABRXMLSearchSoap12 port = service.getABRXMLSearchSoap12();
        
        // Arguments follow the port's positional order: the name, four empty strings, the eight
        // state flags in NSW, SA, ACT, VIC, WA, NT, QLD, TAS order, then the guid, "Typical", an
        // empty string and "100".
        Payload p = port.abrSearchByNameAdvancedSimpleProtocol2012(companyName,
                "", "" , "" , "" , 
                nsw, sa, act, vic, wa, nt, qld, tas,
                GUID, "Typical", "", "100");


        // If the response reports an exception, the method returns the still-empty list instead of
        // throwing.
        if (p.getResponse().getException() == null) {
            List<SearchResultsRecord> searchResultsRecord = p.getResponse().getSearchResultsList().getSearchResultsRecord();
            for (SearchResultsRecord searchResultsRecord1 : searchResultsRecord) 
            {
                AbnSearchResult sr = new AbnSearchResultImpl(searchResultsRecord1);
                // Records not marked current are dropped, so the list can be shorter than what the
                // service returned.
                if (sr.isCurrent())
                    l.add(sr);
            }
        }
        return l;
    }

   
   

    /**
     * Maps true to "Y" and false to "N", the form used for every flag sent in this class.
     */
    private static String encodeBooleanParam(boolean value)
    {
        if (value) return "Y";
        return "N";
    }

    
    public static void main(String[] args) 
    {
        // Runs one name search across all states and prints the results as a table.
        System.out.println(FormattingUtils.collectionToTableString(new AbnLookupServiceImpl()
                .lookupName("Examplecorp")));
    }
        
        
    
}
