/*
 * Carries the loaded main controller to event observers; it is stored as given and this class
 * offers no way to replace it.
 */
package com.ralvanex.yam.tech.event;

import com.ralvanex.yam.ui.jfx.main.YamMainController;

public class MainControllerLoadedEvent {

    private YamMainController mainController;

    public MainControllerLoadedEvent(YamMainController mainController) {
        this.mainController = mainController;
    }

    public YamMainController getMainController() {
        return mainController;
    }
}
