/* Stand-in for the ABR ABN Lookup client (au.gov.business.abr.abrxmlsearch.IndividualName, generated from a WSDL that is not available): only the members yam calls. */
package au.gov.business.abr.abrxmlsearch;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.ToString;

/**
 * An individual's legal name.
 */
@Getter
@ToString
@AllArgsConstructor
public class IndividualName {

    private String fullName;
}
