package com.ralvanex.jfx.layout;

/**
 * A screen controller that is told which ScreensController shows it.
 */
public interface ControlledScreen {

    void setScreensController(ScreensController screensController);

    ScreensController getScreensController();
}
