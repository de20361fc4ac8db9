package com.ralvanex.yam.ui.jfx.background;

import javax.enterprise.context.ApplicationScoped;

/**
 * Tracks the slowness of the JavaFX application thread for the main window; the main controller
 * injects it but calls nothing on it yet.
 */
@ApplicationScoped
public class SlownessTracker {
}
