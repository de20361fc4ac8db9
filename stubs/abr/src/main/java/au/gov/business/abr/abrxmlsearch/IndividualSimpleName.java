/* Stand-in for the ABR ABN Lookup client (au.gov.business.abr.abrxmlsearch.IndividualSimpleName, generated from a WSDL that is not available): only the members yam calls. */
package au.gov.business.abr.abrxmlsearch;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.ToString;

/**
 * An individual's name in a name search result.
 */
@Getter
@ToString
@AllArgsConstructor
public class IndividualSimpleName {

    private String fullName;
}
