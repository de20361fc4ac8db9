/*
 * Registers the phone number converter with ConverterFactory. Main.start calls init before login.
 */
package com.ralvanex.yam.ui.jfx;

import com.ralvanex.jfx.bind.converter.ConverterFactory;
import com.ralvanex.yam.ui.jfx.bind.converter.PhoneNumberConverter;

public class YamClient {
    
    public static void init() {
        ConverterFactory.addConverter(PhoneNumberConverter.INSTANCE);
    }
    
    private YamClient() {
        
    }
}
