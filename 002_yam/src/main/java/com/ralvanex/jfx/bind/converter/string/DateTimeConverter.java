/*
 * Converts between a model Date and editable date-time text: DateUtil formats the text, and a new
 * SimpleDateFormat with the same pattern parses it back. When text cannot be parsed, the
 * exception's message becomes the node's conversion error in Binder.
 */
package com.ralvanex.jfx.bind.converter.string;

import com.ralvanex.jfx.bind.converter.Converter;
import com.ralvanex.util.date.DateUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.commons.lang3.StringUtils;

/**
 * A Date shown as date and time text ({@link DateUtil#DATE_TIME_FORMAT}); null shows as null.
 */
public class DateTimeConverter implements Converter<Date, String> {

    public static final DateTimeConverter INSTANCE = new DateTimeConverter();

    @Override
    public Date getAsDomainModelValue(Object node, String nodeModelValue) {
        // Null, empty and whitespace-only text all clear the model value instead of failing.
        if (StringUtils.isBlank(nodeModelValue)) {
            return null;
        }
        try {
            // SimpleDateFormat keeps mutable parse state, so each call makes its own. parse reads
            // from the start and ignores any trailing text after a valid date.
            return new SimpleDateFormat(DateUtil.DATE_TIME_FORMAT).parse(nodeModelValue.trim());
        } catch (ParseException e) {
            throw new IllegalArgumentException("Enter a date and time as " + DateUtil.DATE_TIME_FORMAT, e);
        }
    }

    @Override
    public String getAsNodeModelValue(Object node, Date domainModelValue) {
        return domainModelValue == null ? null : DateUtil.formatDateTime(domainModelValue);
    }
}
