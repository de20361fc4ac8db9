/* Stand-in for the ABR ABN Lookup client (au.gov.business.abr.abrxmlsearch.ABRXMLSearch, generated from a WSDL that is not available): only the members yam calls. */
package au.gov.business.abr.abrxmlsearch;

/**
 * The ABN Lookup service; its port searches the local register file.
 */
public class ABRXMLSearch {

    public ABRXMLSearchSoap12 getABRXMLSearchSoap12() {
        return new ABRXMLSearchSoap12();
    }
}
