package com.ralvanex.jfx.validator;

/**
 * Checks a text typed by the user.
 */
public interface SimpleValidator {

    /**
     * Rejects blank names, "." and "..", and names holding characters that are illegal in file
     * names on Windows or Unix.
     */
    SimpleValidator FILE_NAME_INPUT_VALIDATOR = value -> {
        if (value == null || value.trim().isEmpty()) {
            return "Please enter a name";
        }
        if (value.equals(".") || value.equals("..")) {
            return "'" + value + "' is not a valid name";
        }
        for (char c : value.toCharArray()) {
            if (c < 32 || "\\/:*?\"<>|".indexOf(c) >= 0) {
                return "A name cannot contain any of the characters \\ / : * ? \" < > |";
            }
        }
        return null;
    };

    /**
     * @return the error message to show, or null when the value is valid
     */
    String validate(String value);
}
