package com.ralvanex.yam.model.search;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

/**
 * The tokens of a full-text query. The primal tokens are its whitespace-separated words, each
 * once, in the order they first appear.
 */
public class SearchTokens implements Serializable {

    private final List<SearchToken> primalTokens;

    /**
     * Null or blank text gives no tokens. For example "Smith  john smith" gives "smith", "john".
     */
    public SearchTokens(String text) {
        Set<SearchToken> tokens = new LinkedHashSet<>();
        for (String word : StringUtils.split(StringUtils.defaultString(text))) {
            tokens.add(new SearchToken(word));
        }
        this.primalTokens = Collections.unmodifiableList(new ArrayList<>(tokens));
    }

    public List<SearchToken> getPrimalTokens() {
        return primalTokens;
    }
}
