/*
 * Two properties, the DatePicker value and calendar, are kept equal by a listener on each. The
 * sync guard stops each write from echoing back, and toCalendar carries the old time of day and
 * zone over to a new date.
 */
package com.ralvanex.jfx.scene.control;

import com.ralvanex.jfx.bind.nodemodel.NodeModel;

import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.Calendar;
import java.util.GregorianCalendar;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.scene.control.DatePicker;

/**
 * A date field: a text field (the editor) with a calendar popup, whose value is a Calendar.
 * Picking or typing a date sets the calendar to that day, keeping its time of day. The binding
 * framework binds the calendar property.
 */
public class CalendarTextField extends DatePicker implements NodeModel<CalendarTextField, ObjectProperty<Calendar>> {

    private final ObjectProperty<Calendar> calendar = new SimpleObjectProperty<>(this, "calendar");

    /**
     * True while one listener writes the other property, so that listener's change event does not
     * write back.
     */
    private boolean syncing;

    public CalendarTextField() {
        // The date is taken in the calendar's own time zone, not the system's.
        calendar.addListener((o, old, cal) -> sync(() -> setValue(cal == null ? null
                : ZonedDateTime.ofInstant(cal.toInstant(), cal.getTimeZone().toZoneId()).toLocalDate())));
        valueProperty().addListener((o, old, date) -> sync(() -> calendar.set(toCalendar(date))));
    }

    public ObjectProperty<Calendar> calendarProperty() {
        return calendar;
    }

    @Override
    public ObjectProperty<Calendar> getNodeModelValueProperty(CalendarTextField node) {
        return node.calendarProperty();
    }

    public Calendar getCalendar() {
        return calendar.get();
    }

    public void setCalendar(Calendar value) {
        calendar.set(value);
    }

    private Calendar toCalendar(LocalDate date) {
        Calendar old = calendar.get();
        if (date == null || old == null) {
            // With no old calendar there is no time to keep, so the new one starts at midnight in
            // the system zone.
            return date == null ? null : GregorianCalendar.from(date.atStartOfDay(ZoneId.systemDefault()));
        }
        ZonedDateTime time = ZonedDateTime.ofInstant(old.toInstant(), old.getTimeZone().toZoneId());
        // For the same day the old instance is returned unchanged. Otherwise time and zone are
        // kept: day 2 at 14:30 becomes day 5 at 14:30 when day 5 is picked.
        return time.toLocalDate().equals(date) ? old : GregorianCalendar.from(time.with(date));
    }

    private void sync(Runnable r) {
        if (!syncing) {
            syncing = true;
            try {
                r.run();
            } finally {
                syncing = false;
            }
        }
    }
}
