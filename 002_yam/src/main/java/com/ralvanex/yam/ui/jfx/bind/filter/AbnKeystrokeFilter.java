/*
 * Passes each typed value to AbnValueValidator.validateAllowedCharacters and returns that result
 * as the filtered text.
 */
package com.ralvanex.yam.ui.jfx.bind.filter;

import com.ralvanex.jfx.bind.filter.KeystrokeFilter;
import com.ralvanex.yam.model.company.AbnValueValidator;

public class AbnKeystrokeFilter implements KeystrokeFilter {

    public static final AbnKeystrokeFilter INSTANCE = new AbnKeystrokeFilter();

    public String filterKeystrokes(String value) {
        return AbnValueValidator.validateAllowedCharacters(value);
    }

}
