package com.ralvanex.util.text.highlight;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.ToString;

/**
 * A segment of a text, flagged as matching a search token or not.
 *
 */
@Getter
@AllArgsConstructor
@ToString
public class TextMatchToken {

    private final String string;
    private final boolean matching;
}
