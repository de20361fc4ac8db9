package com.ralvanex.util.date;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Date formatting helpers.
 */
public final class DateUtil {

    public static final String DATE_TIME_FORMAT = "dd/MM/yyyy HH:mm";

    private DateUtil() {
    }

    /**
     * @return the date as {@value #DATE_TIME_FORMAT}, or "" for null
     */
    public static String formatDateTime(Date date) {
        return date == null ? "" : new SimpleDateFormat(DATE_TIME_FORMAT).format(date);
    }
}
