/*
 * Maps String node values to Abn objects and back to display text, with null passing through both
 * ways; format regroups text that Abn.validate accepts.
 */
package com.ralvanex.yam.ui.jfx.bind.converter;

import com.ralvanex.jfx.bind.converter.Converter;
import com.ralvanex.yam.model.company.Abn;

import org.apache.commons.lang3.StringUtils;

public class AbnConverter implements Converter<Abn, String> {
    
    public static final AbnConverter INSTANCE = new AbnConverter();
    
    @Override
    public Abn getAsDomainModelValue(Object node, String string) {
        if (string == null) {
            return null;
        }
        
        return new Abn(string);
    }

    @Override
    public String getAsNodeModelValue(Object node, Abn object) {
        if (object == null) {
            return null;
        }
        
        return object.getDisplayValue();
    }
    
    public String format(String value) {
        if (value == null) {
            return "";
        }
        // Invalid text is only trimmed, not regrouped.
        if (!Abn.validate(value)) {
            return value.trim();
        }
        
        String newValue = value.replace(" ", "");
        // Spaces are stripped, then characters split 2-3-3-rest, so 12345678901 would read 12 345
        // 678 901; short input leaves empty trailing groups whose spaces the outer trim removes.
        newValue = StringUtils.trim(StringUtils.substring(newValue, 0, 2) + " " + 
                                    StringUtils.substring(newValue, 2, 5) + " "  + 
                                    StringUtils.substring(newValue, 5, 8) + " " + 
                                    StringUtils.substring(newValue, 8));
        return newValue;
    }
}
