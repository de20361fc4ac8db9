package com.ralvanex.yam.model.search;

import java.io.Serializable;
import java.util.Locale;

import lombok.EqualsAndHashCode;
import lombok.Getter;

/**
 * One word of a full-text query, held in lower case because searches compare lower-cased values.
 */
@Getter
@EqualsAndHashCode
public class SearchToken implements Serializable {

    private final String token;

    public SearchToken(String token) {
        this.token = token.toLowerCase(Locale.ROOT);
    }
}
