/* Stand-in for the ABR ABN Lookup client (au.gov.business.abr.abrxmlsearch.Response, generated from a WSDL that is not available): only the members yam calls. */
package au.gov.business.abr.abrxmlsearch;

import java.util.ArrayList;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.ToString;

/**
 * A search answer: an exception, or the business found by ABN, or the records found by name.
 */
@Getter
@ToString
@AllArgsConstructor
public class Response {

    private ResponseException exception;

    private ResponseBusinessEntity businessEntity;

    private SearchResultsList searchResultsList;

    /**
     * Why a search could not be answered.
     */
    @Getter
    @ToString
    @AllArgsConstructor
    public static class ResponseException {

        private String exceptionDescription;
    }

    /**
     * The records of a name search, best match first.
     */
    @Getter
    @ToString
    public static class SearchResultsList {

        private final List<SearchResultsRecord> searchResultsRecord = new ArrayList<>();
    }
}
