package com.ralvanex.yam.tech.pushpull;

import java.lang.reflect.Method;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Used to dynamically create a DTE pull consumer slelctor based on class or method
 *
 */
public enum ClassMetadataSelector {
    CLASS,
    METHOD;

    private static final Logger log = LoggerFactory.getLogger(ClassMetadataSelector.class);

    /**
     * Creates a selector string for the supplied class. Optionally you can also add any number of methods
     *
     * @param c The class to accept
     * @param methods optional additional methods to accept
     * @return the selector string
     */
    public static String create(Class c, Method... methods) {
        // E.g. class com.x.Foo with two methods gives "CLASS = 'com.x.Foo' AND (METHOD = '<m1>' OR
        // METHOD = '<m2>' )".
        StringBuilder sb = new StringBuilder();
        appendEquals(sb, CLASS, c.getName());

        // With no methods the selector only matches on the class.
        if (methods.length > 0) {
            sb.append(" AND (");

            for (int i = 0; i < methods.length; i++) {
                Method method = methods[i];
                if (i > 0) {
                    sb.append(" OR ");
                }
                // Method.toString yields the full signature with modifiers and parameter types, so
                // the METHOD property must hold exactly that text.
                appendEquals(sb, METHOD, method.toString());
            }

            sb.append(" )");
        }

        String ret = sb.toString();

        log.debug("Pull selector created: {}", ret);

        return ret;
    }

    /**
     * Utility method
     *
     * @param sb the string builder
     * @param e the Enum literal
     * @param value the string to compare
     */
    private static void appendEquals(StringBuilder sb, Enum e, String value) {
        sb.append(e.name()).append(" = '").append(value).append("'");
    }
}
