package com.ralvanex.jfx.bind.converter;

import java.util.Calendar;
import java.util.Date;

/**
 * A Date in the model shown as a Calendar in the node (a CalendarTextField); null stays null.
 */
public class DateCalendarConverter implements Converter<Date, Calendar> {

    public static final DateCalendarConverter INSTANCE = new DateCalendarConverter();

    @Override
    public Date getAsDomainModelValue(Object node, Calendar nodeModelValue) {
        return nodeModelValue == null ? null : nodeModelValue.getTime();
    }

    @Override
    public Calendar getAsNodeModelValue(Object node, Date domainModelValue) {
        if (domainModelValue == null) {
            return null;
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(domainModelValue);
        return calendar;
    }
}
