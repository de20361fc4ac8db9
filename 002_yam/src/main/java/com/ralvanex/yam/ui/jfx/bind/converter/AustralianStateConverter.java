package com.ralvanex.yam.ui.jfx.bind.converter;

import com.ralvanex.jfx.bind.converter.Converter;
import com.ralvanex.yam.model.location.AustralianState;

/**
 * Converts between AustralianState constants on the node side and their enum names as the domain
 * String, with null mapping to null; format returns its input unchanged.
 */
public class AustralianStateConverter implements Converter<String, AustralianState> {
    
    public static final AustralianStateConverter INSTANCE = new AustralianStateConverter();

    @Override
    public String getAsDomainModelValue(Object node, AustralianState nodeModelValue) {
        if (nodeModelValue == null) {
            return null;
        }
        
        return nodeModelValue.name();
    }

    @Override
    public AustralianState getAsNodeModelValue(Object node, String domainModelValue) {
        if (domainModelValue == null) {
            return null;
        }
        // valueOf needs the exact constant name, so unknown or differently cased text is caught
        // and yields null instead of an exception.
        try {
            return AustralianState.valueOf(domainModelValue);
        } catch (Exception e) {
            return null;
        }
    }
    
    public String format(String value) {
        return value;
    }
    
}
