/* Stand-in for the ABR ABN Lookup client (au.gov.business.abr.abrxmlsearch.IdentifierType, generated from a WSDL that is not available): only the members yam calls. */
package au.gov.business.abr.abrxmlsearch;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.ToString;

/**
 * An ABN with its status ("Active"/"Cancelled") and whether it is the entity's current ABN ("Y"/"N").
 */
@Getter
@ToString
@AllArgsConstructor
public class IdentifierType {

    private String identifierValue;

    private String identifierStatus;

    private String isCurrentIndicator;
}
