package com.ralvanex.jfx.dialog;

/**
 * The answer a dialog was closed with; CLOSED when it was closed without pressing a button.
 */
public enum DialogResponse {
    OK,
    CANCEL,
    YES,
    NO,
    CLOSED
}
