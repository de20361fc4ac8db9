package com.ralvanex.yam.model.search;

import java.io.Serializable;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

@NoArgsConstructor
@ToString
public class FullTextSearchRequest extends AbstractSearchRequest implements Serializable {

    /**
     * There is no generated setter; setQuery below keeps the value non-null and trimmed.
     */
    @Getter
    private String query = "";
    /**
     * If true then every whitespace separated token in the {@link #query} has to match. Otherwise, any token may
     * match.
     */
    @Getter
    @Setter
    private boolean matchAllTokens;
    /**
     * On by default. Autocomplete requests switch it off.
     */
    @Getter
    @Setter
    private boolean expandSearch = true;

    /**
     * Null becomes "", and surrounding whitespace is dropped. A query of only spaces therefore
     * counts as empty.
     */
    public void setQuery(String query) {
        if (query == null) {
            query = "";
        }

        this.query = query.trim();
    }

    public boolean isEmptyQuery() {
        return query.length() == 0;
    }

    /**
     * Creates a new instance of a search request configured for autocomplete searches. The default values will be:
     * <br>
     * &lt;li&gt;startPage: 0
     * &lt;li&gt;pageSize: 7
     * &lt;li&gt;matchAllTokens: true
     * &lt;li&gt;expandSearch: false
     * &lt;li&gt;includeDeleted: false
     * <br>
     *
     * <br>
     * All values can be overridden via the associated public setter methods.
     *
     * @param text The autocomplete text
     *
     * @return A new instance of a fully-initialised FullTextSearchRequest object
     */
    public static FullTextSearchRequest newAutocomplete(String text) {
        FullTextSearchRequest sr = new FullTextSearchRequest();
        sr.setQuery(text);
        sr.setPageSize(7);
        sr.setStartPage(0);

        sr.setExpandSearch(false);

        sr.setMatchAllTokens(true);
        sr.setIncludeDeleted(false);
        return sr;
    }
}
