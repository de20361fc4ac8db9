/*
 * Read-only view of one ABR business lookup: identity, names, status and main address, whether the
 * lookup returned an exception, and links to the ABR and ASIC registry pages.
 */
package com.ralvanex.yam.model.company;

import java.util.Date;

public interface AbnSearchResult {

    public String getAbn();

    public boolean isException();

    public Date getRecordLastUpdatedDate();

    public String getOrganisationName();

    public String getExceptionDescription();

    public boolean isCurrent();

    public AbnSearchResultImpl.EntityStatus getEntityStatus();

    public String getAsicNumber();

    public String getEntityTypeDescription();

    public String getMainTradingName();

    public String getMainPostcode();

    public String getMainState();

    public String getAbrURL();

    public String getAsicURL();

}
