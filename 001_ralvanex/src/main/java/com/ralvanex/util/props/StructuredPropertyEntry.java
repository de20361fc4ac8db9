package com.ralvanex.util.props;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.ToString;

/**
 * One entry of a {@link StructuredProperties} list: the key below the list prefix and its value.
 */
@Getter
@AllArgsConstructor
@ToString
public class StructuredPropertyEntry<V> {

    private final String key;
    private final V value;
}
