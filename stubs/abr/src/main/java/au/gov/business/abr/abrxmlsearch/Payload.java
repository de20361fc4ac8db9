/* Stand-in for the ABR ABN Lookup client (au.gov.business.abr.abrxmlsearch.Payload, generated from a WSDL that is not available): only the members yam calls. */
package au.gov.business.abr.abrxmlsearch;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.ToString;

/**
 * What a search returns.
 */
@Getter
@ToString
@AllArgsConstructor
public class Payload {

    private Response response;
}
