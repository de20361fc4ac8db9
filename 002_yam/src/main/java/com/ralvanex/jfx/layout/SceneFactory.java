package com.ralvanex.jfx.layout;

import javafx.scene.Parent;
import javafx.scene.Scene;

/**
 * Creates the application's scenes and gives them its stylesheets.
 */
public interface SceneFactory {

    Scene newScene(Parent root);

    void setCss(Scene scene);
}
