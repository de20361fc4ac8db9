/* Stand-in for the ABR ABN Lookup client (au.gov.business.abr.abrxmlsearch.SearchResultsRecord, generated from a WSDL that is not available): only the members yam calls. */
package au.gov.business.abr.abrxmlsearch;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.JAXBElement;

import lombok.Getter;
import lombok.ToString;

/**
 * One business found by a name search.
 */
@Getter
@ToString
public class SearchResultsRecord {

    private final List<IdentifierType> ABN = new ArrayList<>();

    /**
     * The business's names, its main (or, for an individual, legal) name first: OrganisationSimpleName
     * or IndividualSimpleName values.
     */
    private final List<JAXBElement<?>> dgrFundNameOrPBIENameOrOtherTradingName = new ArrayList<>();

    private final List<AddressSimple> mainBusinessPhysicalAddress = new ArrayList<>();
}
