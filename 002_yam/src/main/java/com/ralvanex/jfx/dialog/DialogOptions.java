package com.ralvanex.jfx.dialog;

/**
 * The button sets a confirmation dialog can offer.
 */
public enum DialogOptions {
    OK,
    OK_CANCEL,
    YES_NO,
    YES_NO_CANCEL
}
