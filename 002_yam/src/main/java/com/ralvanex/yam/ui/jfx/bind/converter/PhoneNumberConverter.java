/*
 * Converts text typed into a field into a PhoneNumber, and a PhoneNumber back into its display
 * text; the delivery form uses it for its bound fax field. Blank text and null values both mean
 * "no number" and map to null.
 */
package com.ralvanex.yam.ui.jfx.bind.converter;

import com.ralvanex.jfx.bind.converter.Converter;
import com.ralvanex.yam.model.phone.PhoneNumber;

import org.apache.commons.lang3.StringUtils;

/**
 * Converts between String and PhoneNumber objects.
 *
 */
public class PhoneNumberConverter implements Converter<PhoneNumber, String> {

    public static final PhoneNumberConverter INSTANCE = new PhoneNumberConverter();

   

    @Override
    public PhoneNumber getAsDomainModelValue(Object node, String nodeModelValue) {
        // isBlank covers null, empty and whitespace-only text, so "  " yields null rather than a
        // PhoneNumber made of spaces.
        if (StringUtils.isBlank(nodeModelValue)) {
            return null;
        }

        return new PhoneNumber(nodeModelValue);
    }

    @Override
    public String getAsNodeModelValue(Object node, PhoneNumber domainModelValue) {
        if (domainModelValue == null) {
            return null;
        }

        
        return domainModelValue.getDisplayValue();
    }

    /**
     * Returns the input unchanged; no formatting happens here.
     */
    public String format(String value) {
        return value;
    }
}
