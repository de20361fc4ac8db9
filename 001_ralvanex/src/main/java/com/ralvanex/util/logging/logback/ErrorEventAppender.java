package com.ralvanex.util.logging.logback;

import ch.qos.logback.classic.Level;
import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.UnsynchronizedAppenderBase;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import javax.enterprise.inject.spi.BeanManager;
import javax.enterprise.inject.spi.CDI;

/**
 * Keeps the most recent logging events and, on each ERROR, fires an {@link ErrorEvent} carrying
 * them to the running CDI container. Declared in logback.xml; the instance last started is the one
 * {@link #getInstance()} returns.
 *
 */
public class ErrorEventAppender extends UnsynchronizedAppenderBase<ILoggingEvent> {

    private static final int MAX_EVENTS = 500;

    private static volatile ErrorEventAppender instance;

    private final Deque<ILoggingEvent> events = new ArrayDeque<>();

    /**
     * The appender in use, or null if logback has none started.
     */
    public static ErrorEventAppender getInstance() {
        return instance;
    }

    @Override
    public void start() {
        super.start();
        instance = this;
    }

    @Override
    public void stop() {
        super.stop();
        if (instance == this) {
            instance = null;
        }
    }

    @Override
    protected void append(ILoggingEvent event) {
        // the event outlives this call, so its message, MDC and thread name are fixed now
        event.prepareForDeferredProcessing();
        List<ILoggingEvent> snapshot = null;
        synchronized (events) {
            if (events.size() >= MAX_EVENTS) {
                events.removeFirst();
            }
            events.addLast(event);
            if (event.getLevel().isGreaterOrEqual(Level.ERROR)) {
                snapshot = new ArrayList<>(events);
            }
        }
        if (snapshot != null) {
            // Only a running container gets the event: none is booted from inside logging. Logging
            // here would come back to this appender, so failures go to logback's status.
            BeanManager beanManager;
            try {
                beanManager = CDI.current().getBeanManager();
            } catch (IllegalStateException e) {
                addInfo("No CDI container running, ErrorEvent not fired");
                return;
            }
            try {
                beanManager.fireEvent(new ErrorEvent(snapshot));
            } catch (Exception e) {
                addWarn("Could not fire ErrorEvent", e);
            }
        }
    }

    /**
     * A copy of the recent events, oldest first.
     */
    public List<ILoggingEvent> getLoggingEvents() {
        synchronized (events) {
            return new ArrayList<>(events);
        }
    }
}
