package com.ralvanex.jfx.layout;

import com.ralvanex.jfx.JfxUtils;
import com.ralvanex.jfx.navigation.NavigationConfirmation;

import java.util.HashMap;
import java.util.Map;

import javafx.fxml.FXMLLoader;
import javafx.scene.Node;
import javafx.scene.layout.StackPane;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The stack of the application's screens, showing one at a time. Each screen is an FXML file,
 * loaded on its first visit and kept afterwards.
 */
public class ScreensController extends StackPane {

    private static final Logger log = LoggerFactory.getLogger(ScreensController.class);

    private final Map<String, String> fxmlByName = new HashMap<>();

    private final Map<String, Node> screens = new HashMap<>();

    private final Map<String, Object> controllers = new HashMap<>();

    private String current;

    /**
     * Registers a screen; its FXML path is relative to the FXML root (see JfxUtils.loader).
     */
    public void addScreen(String name, String fxml) {
        fxmlByName.put(name, fxml);
    }

    public boolean isScreenRegistered(String name) {
        return fxmlByName.containsKey(name);
    }

    /**
     * @return true if the current screen may be left; asks its controller when it is a
     * NavigationConfirmation
     */
    public boolean canNavigate() {
        Object controller = current != null ? controllers.get(current) : null;
        return !(controller instanceof NavigationConfirmation) || ((NavigationConfirmation) controller).canNavigateAway();
    }

    /**
     * Shows the named screen, loading it on its first visit. The current screen stays when it
     * vetoes leaving or the new one cannot be loaded.
     *
     * @return true if the named screen is shown
     */
    public boolean navigate(String name) {
        if (!isScreenRegistered(name)) {
            log.warn("No screen registered as {}", name);
            return false;
        }
        if (name.equals(current)) {
            return true;
        }
        if (!canNavigate()) {
            return false;
        }
        Node screen = screens.get(name);
        if (screen == null) {
            try {
                screen = load(name);
            } catch (Exception e) {
                log.error("Could not load screen " + name + " from " + fxmlByName.get(name), e);
                return false;
            }
        }
        getChildren().setAll(screen);
        current = name;
        return true;
    }

    /**
     * Drops every loaded screen and loads the current one again from its FXML.
     */
    public void reload() {
        String name = current;
        screens.clear();
        controllers.clear();
        getChildren().clear();
        current = null;
        if (name != null) {
            navigate(name);
        }
    }

    private Node load(String name) throws Exception {
        FXMLLoader loader = JfxUtils.loader(fxmlByName.get(name));
        Node screen = loader.load();
        Object controller = loader.getController();
        if (controller instanceof ControlledScreen) {
            ((ControlledScreen) controller).setScreensController(this);
        }
        screens.put(name, screen);
        controllers.put(name, controller);
        return screen;
    }
}
