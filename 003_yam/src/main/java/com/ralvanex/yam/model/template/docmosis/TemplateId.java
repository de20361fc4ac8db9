/*
 * Fixed set of template keys; their name() strings are used as template ids.
 */
package com.ralvanex.yam.model.template.docmosis;

public enum TemplateId {
    STANDARD_EMAIL,
    STANDARD_DOCUMENT,
    LANDSCAPE_STANDARD_DOCUMENT,
    LOGON_DETAILS,
    USER_MESSAGE_EMAIL;
}
