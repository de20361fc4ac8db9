/*
 * Turns a JMS message's properties into one line of text, reading each named value as an object so
 * that every property type prints.
 */
package com.ralvanex.util.jms;

import java.util.Enumeration;

import javax.jms.JMSException;
import javax.jms.Message;

/**
 * JMS helpers.
 */
public final class RalvanexJmsUtils {

    private RalvanexJmsUtils() {
    }

    /**
     * @return the message properties as {@code {name=value, ...}}, for logging
     */
    public static String propertiesToString(Message message) throws JMSException {
        StringBuilder sb = new StringBuilder("{");
        Enumeration<?> names = message.getPropertyNames();
        while (names.hasMoreElements()) {
            String name = (String) names.nextElement();
            // The builder holds only the opening brace until the first pair, so a length above one
            // means a separator is due.
            if (sb.length() > 1) {
                sb.append(", ");
            }
            sb.append(name).append('=').append(message.getObjectProperty(name));
        }
        return sb.append('}').toString();
    }
}
