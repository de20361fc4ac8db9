/* Stand-in for the ABR ABN Lookup client (au.gov.business.abr.abrxmlsearch.OrganisationSimpleName, generated from a WSDL that is not available): only the members yam calls. */
package au.gov.business.abr.abrxmlsearch;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.ToString;

/**
 * An organisation's name in a name search result.
 */
@Getter
@ToString
@AllArgsConstructor
public class OrganisationSimpleName {

    private String organisationName;
}
