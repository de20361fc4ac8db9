package com.ralvanex.yam.model.search;

import java.io.Serializable;

import lombok.Getter;

/**
 * A full-text query with its options, split into tokens once.
 */
@Getter
public class FullTextCriteria implements Serializable {

    private final String text;
    /**
     * If true then every token has to match. Otherwise, any token may match.
     */
    private final boolean matchAllTokens;
    /**
     * If true then referenced objects (joins, nested beans) are searched as well.
     */
    private final boolean expandSearch;

    private final SearchTokens searchTokens;

    public FullTextCriteria(String text, boolean matchAllTokens, boolean expandSearch) {
        this.text = text;
        this.matchAllTokens = matchAllTokens;
        this.expandSearch = expandSearch;
        this.searchTokens = new SearchTokens(text);
    }
}
