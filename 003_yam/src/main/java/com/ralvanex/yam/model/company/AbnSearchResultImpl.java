/*
 * Holds one ABR business lookup result as a flat value object, filled by one of three
 * constructors: from a JAXB Response of a single-ABN lookup, from a JAXB SearchResultsRecord of a
 * name search, or from a raw XML payload read by XPath. Each constructor sets the fields once.
 * Lombok supplies the getters, toString and an all-fields constructor. The private getString,
 * getDate and getBoolean helpers turn text values into typed fields. The two URL getters build
 * their links from abn and asicNumber at call time rather than storing them.
 */
package com.ralvanex.yam.model.company;

import au.gov.business.abr.abrxmlsearch.AddressSimple;
import au.gov.business.abr.abrxmlsearch.IndividualName;
import au.gov.business.abr.abrxmlsearch.IndividualSimpleName;
import au.gov.business.abr.abrxmlsearch.OrganisationName;
import au.gov.business.abr.abrxmlsearch.OrganisationSimpleName;
import au.gov.business.abr.abrxmlsearch.Response;
import au.gov.business.abr.abrxmlsearch.ResponseBusinessEntity;
import au.gov.business.abr.abrxmlsearch.SearchResultsRecord;

import com.ralvanex.util.xml.XMLUtils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import javax.xml.bind.JAXBElement;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.ToString;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Validate;
import org.w3c.dom.Node;

@ToString
@Getter
@AllArgsConstructor
public class AbnSearchResultImpl implements AbnSearchResult {
    
    public enum EntityStatus {
        Active, Cancelled
    }
    
    public enum EntityType {
        Individual, Organisation
    }
    
    // For parsing dates in string format YYYY-MM-DD
    private DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    
    private String abn;
    
    private boolean exception;
    
    private String exceptionDescription;
    
    private Date recordLastUpdatedDate;

    private String organisationName;
    
    private boolean current;
    
    private EntityStatus entityStatus;
    
    private String asicNumber;
    
    private String entityTypeDescription;
    
    private String mainTradingName;
    
    private String mainPostcode;
    
    private String mainState;

    /**
     * When the response holds an exception, only exception and exceptionDescription are set, and
     * the early return leaves every other field at its default. Otherwise values come from the
     * first element of each list (ABN, name, status, address), so an empty list there throws
     * IndexOutOfBoundsException. EntityStatus.valueOf throws unless the status code is exactly
     * Active or Cancelled.
     */
    public AbnSearchResultImpl(Response response) {
        exception = response.getException() != null;
        if (exception) {
            exceptionDescription = response.getException().getExceptionDescription();
            return;
        }
        ResponseBusinessEntity be = response.getBusinessEntity();
        abn = be.getABN().get(0).getIdentifierValue();
        
        // The date goes through its string form so that getDate's blank check and excluded literal
        // apply here too.
        recordLastUpdatedDate = getDate(be.getRecordLastUpdatedDate().toString());
        
        // The first name entry may be an organisation or an individual; any other type falls back
        // to its toString text.
        Object name = be.getMainNameOrLegalName().get(0);
        if (name instanceof OrganisationName) {
            organisationName = ((OrganisationName)name).getOrganisationName();
        } else if (name instanceof IndividualName) {
            organisationName = ((IndividualName)name).getFullName();
        } else {
            organisationName = name.toString();
        }
        
        current = getBoolean(be.getABN().get(0).getIsCurrentIndicator());
        asicNumber = be.getASICNumber();
        entityStatus = EntityStatus.valueOf(be.getEntityStatus().get(0).getEntityStatusCode());
        entityTypeDescription = be.getEntityType().getEntityDescription();
        // Without a trading name the organisation name is reused, so callers get a name either
        // way.
        mainTradingName = be.getMainTradingName().isEmpty() ? organisationName : be.getMainTradingName().get(0).getOrganisationName();
        mainPostcode = be.getMainBusinessPhysicalAddress().get(0).getPostcode();
        mainState = be.getMainBusinessPhysicalAddress().get(0).getStateCode();
    }
    
    /**
     * Builds from a name-search record, which carries no exception or update date. current is
     * derived from the ABN's status rather than read, so only Active gives true.
     */
    public AbnSearchResultImpl(SearchResultsRecord searchResultsRecord) {
        abn = searchResultsRecord.getABN().get(0).getIdentifierValue();
        entityStatus = EntityStatus.valueOf(searchResultsRecord.getABN().get(0).getIdentifierStatus());
        current = entityStatus == EntityStatus.Active;
        List<JAXBElement<?>> mainName = searchResultsRecord.getDgrFundNameOrPBIENameOrOtherTradingName();
        JAXBElement<?> mainNameElement = mainName.get(0);
        if (mainNameElement.getValue() instanceof OrganisationSimpleName) {
          OrganisationSimpleName company = (OrganisationSimpleName) mainNameElement.getValue();
          organisationName = company.getOrganisationName();
        } else if (mainNameElement.getValue() instanceof IndividualSimpleName) {
          IndividualSimpleName individual
                  = (IndividualSimpleName) mainNameElement.getValue();
          organisationName = individual.getFullName();
        } else {
          organisationName = String.valueOf(mainNameElement.getValue());
        }
        mainTradingName = organisationName;
        // Each address overwrites the previous one, so the last address wins; an empty list leaves
        // postcode and state null.
        List<AddressSimple> adresses = searchResultsRecord.getMainBusinessPhysicalAddress();
        for (AddressSimple addressSimple : adresses) {
            mainPostcode = addressSimple.getPostcode();
            mainState = addressSimple.getStateCode();
        }
    }
    
    
    /**
     * Builds the result from a raw ABR XML search payload.
     */    
    @Deprecated
    public AbnSearchResultImpl(String abn, Node searchResultsPayload) {
        // Both arguments are required. The abn argument is stored as given instead of being read
        // from the payload.
        Validate.notNull(abn);
        Validate.notNull(searchResultsPayload);
        this.abn = abn;
        // This check uses an absolute path, while every other lookup passes a relative path that
        // getString prefixes with the response element.
        exception = XMLUtils.getNode(searchResultsPayload, "/ABRPayloadSearchResults/response/exception") != null;
        if (exception) {
            exceptionDescription = getString(searchResultsPayload, "/exception/exceptionDescription");
        } else {
            recordLastUpdatedDate = getDate(searchResultsPayload, "/businessEntity/recordLastUpdatedDate");
            organisationName = getString(searchResultsPayload, "/businessEntity/mainName/organisationName");
            current = getBoolean(searchResultsPayload, "/businessEntity/ABN/isCurrentIndicator");
            asicNumber = getString(searchResultsPayload, "/businessEntity/ASICNumber");
            entityStatus = EntityStatus.valueOf(getString(searchResultsPayload, "/businessEntity/entityStatus/entityStatusCode"));
            entityTypeDescription = getString(searchResultsPayload, "/businessEntity/entityType/entityDescription");
            mainTradingName = getString(searchResultsPayload, "/businessEntity/mainTradingName/organisationName");
            mainPostcode = getString(searchResultsPayload, "/businessEntity/mainBusinessPhysicalAddress/postcode");
            mainState = getString(searchResultsPayload, "/businessEntity/mainBusinessPhysicalAddress/stateCode");
        }
    }

    @Override
    public String getAsicURL() {
        // Returns null when no ASIC number was set, for example for exception results or
        // name-search records.
        if (asicNumber != null) {
            return "https://connectonline.asic.gov.au/RegistrySearch/faces/adf.task-flow?adf.tfId=panelSearch&adf.tfDoc=/taskflows/panelSearch.xml&searchType=OrgAndBusNm&searchText=" + asicNumber;
        } else {
            return null;
        }
    }

    @Override
    public String getAbrURL() {
        // Spaces are removed, so a formatted number such as 12 345 678 901 becomes 12345678901 in
        // the query.
        return "http://abr.business.gov.au/SearchByAbn.aspx?abn=" + StringUtils.remove(abn, " ");
    }

    private String getString(Node searchResultsPayload, String path) {
        return XMLUtils.getNodeText(searchResultsPayload, "/ABRPayloadSearchResults/response" + path);
    }

    private Date getDate(String string) {
        // Blank text and the literal excluded here give null. Any other text must match
        // yyyy-MM-dd, or the parse error is rethrown unchecked.
        if (!StringUtils.isBlank(string) && !string.equals("0001-01-01")) {
            try {
                return dateFormat.parse(string);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        } else {
            return null;
        }
    }

    private Date getDate(Node searchResultsPayload, String path) {
        String string = getString(searchResultsPayload, path);
        return getDate(string);
    }

    private boolean getBoolean(String string) {
        // Only the exact text Y is true; null, N, lowercase y and anything else are false.
        return "Y".equals(string);
    }

    private boolean getBoolean(Node searchResultsPayload, String path) {
        return getBoolean(getString(searchResultsPayload, path));
    }

}
