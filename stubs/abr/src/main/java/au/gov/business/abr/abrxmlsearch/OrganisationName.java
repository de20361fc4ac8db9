/* Stand-in for the ABR ABN Lookup client (au.gov.business.abr.abrxmlsearch.OrganisationName, generated from a WSDL that is not available): only the members yam calls. */
package au.gov.business.abr.abrxmlsearch;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.ToString;

/**
 * An organisation's main or trading name.
 */
@Getter
@ToString
@AllArgsConstructor
public class OrganisationName {

    private String organisationName;
}
