/*
 * Immutable name, type and value triple that forms one selector entry; Lombok generates the
 * accessors, a constructor over the three final fields, and equality by name only.
 */
package com.ralvanex.yam.tech.push;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * Properties are equal when their property names are equal.
 */
@Data
@EqualsAndHashCode(of = "propertyName")
public class PushSelectorProperty<T> {

    protected final String propertyName;
    protected final Class<T> type;
    protected final T value;

    @Override
    public String toString() {
        return "PushSelectorProperty(propertyName=" + getPropertyName() + ", type=" + getType() + ", value=" + getValue() + ")";
    }

}
