/* Stand-in for the ABR ABN Lookup client (au.gov.business.abr.abrxmlsearch.AddressSimple, generated from a WSDL that is not available): only the members yam calls. */
package au.gov.business.abr.abrxmlsearch;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.ToString;

/**
 * A business's main physical address, as far as the register keeps it.
 */
@Getter
@ToString
@AllArgsConstructor
public class AddressSimple {

    private String postcode;

    private String stateCode;
}
