package com.ralvanex.jfx.navigation;

/**
 * A screen controller that may veto leaving its screen, e.g. to keep unsaved changes.
 */
public interface NavigationConfirmation {

    /**
     * @return true if the screen may be left
     */
    boolean canNavigateAway();
}
