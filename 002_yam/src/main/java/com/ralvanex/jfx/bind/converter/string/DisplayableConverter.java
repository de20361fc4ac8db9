/*
 * Converts a Displayable to the string a bound node shows, in one direction only: reading a node
 * value back into a Displayable always throws.
 */
package com.ralvanex.jfx.bind.converter.string;

import com.ralvanex.jfx.bind.converter.Converter;
import com.ralvanex.util.formatting.Displayable;

/**
 * Shows a Displayable as its display value; display only.
 */
public class DisplayableConverter implements Converter<Displayable, String> {

    public static final DisplayableConverter INSTANCE = new DisplayableConverter();

    @Override
    public Displayable getAsDomainModelValue(Object node, String nodeModelValue) {
        throw new UnsupportedOperationException("A display value cannot be read back as its object");
    }

    @Override
    public String getAsNodeModelValue(Object node, Displayable domainModelValue) {
        // A null domain value gives a null node value instead of failing.
        return domainModelValue == null ? null : domainModelValue.getDisplayValue();
    }
}
