package com.ralvanex.util.logging;

/**
 * CDI event telling that the JavaFX application thread was found unresponsive.
 *
 */
public class FxThreadWarning {
}
