/*
 * Turns a model Number into the text of a display-only node, truncating it to a long for
 * commons-io formatting; text is never turned back into a number.
 */
package com.ralvanex.jfx.bind.converter.string;

import com.ralvanex.jfx.bind.converter.Converter;

import org.apache.commons.io.FileUtils;

/**
 * Shows a byte count as a size such as "3 MB"; display only.
 */
public class ByteCountDisplaySizeConverter implements Converter<Number, String> {

    public static final ByteCountDisplaySizeConverter INSTANCE = new ByteCountDisplaySizeConverter();

    @Override
    public Number getAsDomainModelValue(Object node, String nodeModelValue) {
        // Binder catches this, so editing a node bound with this converter leaves the model
        // unchanged and shows the message as a conversion error.
        throw new UnsupportedOperationException("A display size cannot be read back as a byte count");
    }

    @Override
    public String getAsNodeModelValue(Object node, Number domainModelValue) {
        // longValue drops any fraction, so 1536.9 is formatted as 1536, which FileUtils shows as
        // "1 KB".
        return domainModelValue == null ? null : FileUtils.byteCountToDisplaySize(domainModelValue.longValue());
    }
}
