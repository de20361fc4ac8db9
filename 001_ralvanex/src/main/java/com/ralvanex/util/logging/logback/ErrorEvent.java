package com.ralvanex.util.logging.logback;

import ch.qos.logback.classic.spi.ILoggingEvent;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * CDI event fired when an error is logged; carries the recent log events, the error last.
 */
@Getter
@AllArgsConstructor
public class ErrorEvent {

    private final List<ILoggingEvent> loggingEvents;
}
