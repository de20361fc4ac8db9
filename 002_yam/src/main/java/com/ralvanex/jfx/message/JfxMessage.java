package com.ralvanex.jfx.message;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.ToString;

/**
 * A message for the user: a severity and a text.
 */
@Getter
@ToString
@AllArgsConstructor(access = AccessLevel.PRIVATE)
public final class JfxMessage {

    /**
     * How serious a message is.
     */
    public enum Severity {
        INFO,
        ERROR
    }

    private final Severity severity;

    private final String text;

    public static JfxMessage info(String text) {
        return new JfxMessage(Severity.INFO, text);
    }

    public static JfxMessage error(String text) {
        return new JfxMessage(Severity.ERROR, text);
    }
}
