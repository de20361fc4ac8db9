/*
 * Drives the main window: initialize fills the version, owner and user labels, puts a
 * ScreensController inside stackContainer, guards window closing, and builds the navigation bar
 * from every injected list of ScreenGroup. Each ScreenDefinition becomes a button that registers
 * its FXML with the ScreensController and navigates to its id, and the button or its group is
 * shown only to users with the matching roles. Key shortcuts on the root pane reload FXML or CSS,
 * show the reset-cache button, open the logging editor and reset the stage. The static instance
 * set in initialize is what getGrowlParent and getInstance return. Logout and the window close
 * request both pass through canExit, which asks before cancelling background tasks.
 */
package com.ralvanex.yam.ui.jfx.main;

import ch.qos.logback.classic.spi.ILoggingEvent;

import com.ralvanex.jfx.JfxUtils;
import com.ralvanex.jfx.concurrent.ApplicationTask;
import com.ralvanex.jfx.dialog.DialogOptions;
import com.ralvanex.jfx.dialog.DialogResponse;
import com.ralvanex.jfx.dialog.Dialogs;
import com.ralvanex.jfx.layout.ScreensController;
import com.ralvanex.jfx.message.GrowlParent;
import com.ralvanex.jfx.scene.control.FieldSetLayout;
import com.ralvanex.util.awt.AWTUtils;
import com.ralvanex.util.env.ApplicationEnvironment;
import com.ralvanex.util.error.ErrorDetail;
import com.ralvanex.util.error.ErrorService;
import com.ralvanex.util.logging.FxThreadWarning;
import com.ralvanex.util.logging.logback.ErrorEventAppender;
import com.ralvanex.util.logging.logback.LogbackReloader;
import com.ralvanex.yam.model.document.DocumentFormat;
import com.ralvanex.yam.service.admin.AdminService;
import com.ralvanex.yam.service.dms.work.WorkingCopyMonitor;
import com.ralvanex.yam.tech.ClientConfig;
import com.ralvanex.yam.tech.heartbeat.HeartBeat;
import com.ralvanex.yam.tech.jfx.JfxFactory;
import com.ralvanex.yam.ui.jfx.Main;
import com.ralvanex.yam.ui.jfx.background.BackgroundControl;
import com.ralvanex.yam.ui.jfx.background.SlownessTracker;
import com.ralvanex.yam.ui.jfx.document.images.DocumentImages;
import com.ralvanex.yam.ui.jfx.user.UserContext;

import java.awt.Desktop;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.geometry.Orientation;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.Labeled;
import javafx.scene.control.Separator;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.stage.WindowEvent;

import javax.enterprise.context.Dependent;
import javax.enterprise.inject.Any;
import javax.enterprise.inject.Instance;
import javax.enterprise.inject.Produces;
import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Dependent
public class YamMainController {

    private static final Logger log = LoggerFactory.getLogger(YamMainController.class);

    //--------------------------------Injections----------------------------- 		
    @Inject
    private ClientConfig config;

    @Inject
    private ErrorService errorService;

    @Inject
    private AdminService adminService;

    @Inject
    protected UserContext userContext;

    @Inject
    private WorkingCopyMonitor workingCopyMonitor;

    @Inject
    private SlownessTracker slownessTracker;

    @Inject
    private javax.enterprise.event.Event<FxThreadWarning> event;

    //--------------------------------FIELDS --------------------------------	
    @FXML
    protected HBox bottomBar;

    @FXML
    protected HBox legendBar;

    @FXML
    protected Label appVersion;

    @FXML
    protected Label appOwner;

    @FXML
    protected Pane rootElement;

    @FXML
    protected Labeled userName;

    @FXML
    protected BackgroundControl background;

    @FXML
    protected AnchorPane stackContainer;

    /**
     * contains selections button panel
     */
    @FXML
    protected HBox navHbox;

    /**
     * added to screen outside production or on Ctrl + R
     */
    protected Button resetCache;

    /**
     * Created in initialize, so it is null before then; registration, navigation and the Ctrl+F
     * shortcut all depend on it.
     */
    protected ScreensController screensController;

    //TODO: There is a HBox added programmatically to the left of the navHbox
    //  which contains buttons for various apps. This needs to be formalised as an fxml param
    @FXML
    protected HBox appIcons;

    /**
     * Holds the most recently initialized controller; getGrowlParent reads it, so growl messages
     * go to that controller's stackContainer.
     */
    protected static YamMainController instance;

    @Inject
    protected JfxFactory jfxFactory;

    /**
     * Resolves every CDI bean of type List<ScreenGroup> whatever its qualifier; addScreens walks
     * all of them in the order the container yields them.
     */
    @Inject
    @Any
    private Instance<List<ScreenGroup>> screens;

    public HBox getTopBar() {
        return navHbox;
    }

    /**
     * An event filter runs in the capturing phase, so these shortcuts see the key release before
     * controls inside the window handle it.
     */
    private void initRefreshHandlers() {
        rootElement.addEventFilter(KeyEvent.KEY_RELEASED, refreshHandler);
        log.debug("Added refresh handlers.");
    }

    /**
     * Adds handlers for common key combinations.
     */
    private final EventHandler<KeyEvent> refreshHandler = new EventHandler<KeyEvent>() {
        // Every branch tests a different key code, so at most one shortcut fires for a single key
        // release.
        @Override
        public void handle(KeyEvent event) {
            //Crtl + F = Reload FXML
            if (event.getCode() == KeyCode.F && event.isControlDown()) {
                log.debug("refreshing FXML.");
                screensController.reload();
            }

            //Crtl + C = Reload CSS
            if (event.getCode() == KeyCode.C && event.isControlDown()) {
                log.debug("refreshing CSS.");
                Scene scene = rootElement.getScene();
                jfxFactory.refreshCss(scene);
            }

            //Crtl + R = Show reset cache button
            if (event.getCode() == KeyCode.R && event.isControlDown()) {
                log.info("Reseting cache.");
                // Repeated Ctrl+R presses are harmless because addResetCache does nothing once the
                // button exists.
                addResetCache();
            }

            //Crtl + L = Show logback editor
            if (event.getCode() == KeyCode.L && event.isControlDown()) {
                log.debug("refreshing logback file.");
                try {
                    LogbackReloader.showEditor();
                } catch (Exception e) {
                    // Failures are logged only at debug level, so a failing editor shows nothing
                    // under the default logging.
                    log.debug("Logback is not reloaded" + e);
                }
            }

            //Crtl + Shift + S = reset Stage
            if (event.getCode() == KeyCode.S && event.isControlDown() && event.isShiftDown()) {
                log.debug("Resetting stage");
                try {
                    // Puts the stage at 0,0 with a 1024x768 size and clears the maximized and
                    // iconified states.
                    Main.getStage().setX(0.0);
                    Main.getStage().setY(0.0);
                    Main.getStage().setWidth(1024.0);
                    Main.getStage().setHeight(768.0);
                    Main.getStage().setMaximized(false);
                    Main.getStage().setIconified(false);
                } catch (Exception e) {
                    log.debug("Logback is not reloaded" + e);
                }
            }
        }
    };

    public void initialize() {
        instance = this;
        log.info("Main Controller (Yam) initialize() begins");

        initRefreshHandlers();
        // appVersion is used without a null check, unlike appOwner and userName, so the FXML must
        // define it.
        appVersion.setText(config.getAppName() + " " + config.getBuildUID() + " " + config.getEnvironment());

        if (appOwner != null) {
            log.debug("Seting app owner to: {}", config.getAppOwner());
            appOwner.setText(config.getAppOwner());
        } else {
            log.debug("No label with fx:id=appOwner");
        }

        log.debug("Main Controller got user {} from userContext {}", userContext.getUser(), userContext);
        if (userName != null) {
            // Relies on userContext already holding a user; getUser() is dereferenced here without
            // a check.
            userName.setText(userContext.getUser().getUserName());
        }

        screensController = new ScreensController();
        stackContainer.getChildren().add(screensController);

        // Anchoring all four sides at 0 makes the screens area stretch with stackContainer.
        AnchorPane.setBottomAnchor(screensController, 0d);
        AnchorPane.setLeftAnchor(screensController, 0d);
        AnchorPane.setRightAnchor(screensController, 0d);
        AnchorPane.setTopAnchor(screensController, 0d);

        // Consuming the close request keeps the stage open whenever canExit refuses, for example
        // when the user declines to cancel running background tasks.
        Main.getStage().setOnCloseRequest(new EventHandler<WindowEvent>() {
            @Override
            public void handle(WindowEvent windowEvent) {
                log.debug("close request.");
                if (!canExit()) {
                    System.out.println("Consuming close event.");
                    windowEvent.consume();
                }
            }
        });

        addScreens();

        // Outside production the reset-cache button is present from the start; in production it
        // appears only after Ctrl+R.
        if (config.getEnvironment() != ApplicationEnvironment.PROD) {
            addResetCache();
        }

        if (config.isPerformanceErrorsEnabled()) {
        }

        log.info("Main Controller initialize() complete");
    }

    /**
     * Defines a new screen.
     */
    public void registerScreen(String name, String fxml) {
        // Registers an FXML under a name without adding a navigation button; navigate with the
        // same name can reach it afterwards.
        screensController.addScreen(name, fxml);
    }

    /**
     * For each group this builds a titled FieldSetLayout holding a centred button row, appends it
     * to navHbox, adds one button per screen and collects the screens' roles. Example: screens
     * restricted to {A} and {B} bind the group to A and B together, while adding one role-free
     * screen leaves the group unbound and always shown.
     */
    protected void addScreens() {
        log.debug("adding Screens");

        boolean first = true;

        // isUnsatisfied is true when no List<ScreenGroup> bean exists, and the navigation bar then
        // gets no groups.
        if (!screens.isUnsatisfied()) {

            for (List<ScreenGroup> list : screens) {
                for (ScreenGroup group : list) {

                    if (first) {
                        first = false;
                    }

                    //group title
                    log.debug("adding group {}", group.getName());
                    FieldSetLayout groupLayout = new FieldSetLayout(group.getName());

                    //button container
                    HBox hbox = new HBox();
                    hbox.setStyle("-fx-padding: 5 5 5 5");
                    hbox.setSpacing(5);
                    hbox.setAlignment(Pos.CENTER);
                    groupLayout.getChildren().add(hbox);

                    navHbox.getChildren().add(groupLayout);

                    boolean groupAlwaysVisible = false;
                    List<Enum> allowedRoles = new ArrayList();
                    for (ScreenDefinition sd : group.getScreens()) {
                        log.debug("  adding screen {}", sd.getTitle());
                        addAppScreen(hbox, sd);
                        // A screen with no roles is open to all, so its group must stay visible.
                        // Otherwise its roles join the group's combined list, and duplicates from
                        // several screens are kept.
                        if (sd.getRoleIds().length == 0) {
                            groupAlwaysVisible = true;
                        } else {
                            allowedRoles.addAll(Arrays.asList(sd.getRoleIds()));
                        }
                    }

                    // Skipping the binding leaves the group permanently displayed; buttons with
                    // roles are still bound one by one in addAppScreen.
                    if (groupAlwaysVisible) {
                        continue;
                    }

                    // Binds the display of both the group frame and its button row to the user's
                    // groupsProperty for the collected roles.
                    JfxUtils.bindDisplayed(userContext.groupsProperty(allowedRoles.toArray(new Enum[allowedRoles.size()])), groupLayout, hbox);
                }
            }
        }

        log.debug("Screens added");

    }

    /**
     * Builds a default Button with the title and an optional graphic; clicking it navigates to
     * sd's id, which the overload below registers.
     */
    protected void addAppScreen(final Pane group, final ScreenDefinition sd) {
        final Button button = new Button(sd.getTitle());
        if (sd.getGraphic() != null) {
            // A JavaFX Node has only one parent, so a graphic shared between two definitions ends
            // up on just one button.
            button.setGraphic(sd.getGraphic());
        }
        button.setOnAction(t -> screensController.navigate(sd.getId()));
        addAppScreen(group, button, sd);
    }

    /**
     * Shared path that also accepts custom button nodes: it registers the FXML under sd's id,
     * binds the node's display to the roles when there are any, and then appends the node to the
     * group pane.
     */
    protected void addAppScreen(Pane group, Node buttonNode, ScreenDefinition sd) {
        screensController.addScreen(sd.getId(), sd.getFxml());
        if (sd.getRoleIds().length > 0) {
            JfxUtils.bindDisplayed(userContext.groupsProperty(sd.getRoleIds()), buttonNode);
        }

        group.getChildren().add(buttonNode);
    }

    @Deprecated
    protected void addAppScreen(Node image, String buttonText, final String name, String fxml) {
        screensController.addScreen(name, fxml);
        Button b = new Button(buttonText);
        if (image != null) {
            b.setGraphic(image);
        }
        b.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent t) {
                screensController.navigate(name);
            }
        });
        getAppIcons().getChildren().add(b);
    }
    //TODO: All this business with an "appIcons" toolbar/hbox needs to be formalised in the fxml and the
    //   "addAppScreen" methods need to accept an HBox/toolbar to add it to

    @Deprecated
    private HBox getAppIcons() {
        // Created on first use and inserted at index 1 of navHbox, which needs navHbox to already
        // hold at least one child; otherwise add throws IndexOutOfBoundsException.
        if (appIcons == null) {
            appIcons = new HBox();
            appIcons.setSpacing(5);
            navHbox.getChildren().add(1, appIcons);//put it right after the home button to the left of the rest of the navHbox
        }
        return appIcons;
    }

    @Deprecated
    protected void addSeparator() {
        getAppIcons().getChildren().add(new Separator(Orientation.VERTICAL));
    }

    @Deprecated
    public void addTemplates() {
        Node graphic = DocumentImages.getIcon(DocumentFormat.PDF, 16);
        addAppScreen(graphic, "Templates", "templates", "/yam/template/Templates.fxml");
    }

    @Deprecated
    public void addDmsTemplates() {
        Node graphic = DocumentImages.getIcon(DocumentFormat.PDF, 16);
        addAppScreen(graphic, "DmsTemplates", "dmstemplates", "/yam/template/DmsTemplates.fxml");
    }

    /**
     * Creates the button at most once; while resetCache is non-null, later calls do nothing.
     */
    public void addResetCache() {
        if (resetCache == null) {
            resetCache = new Button("Reset Cache");
            resetCache.setOnAction(new EventHandler<ActionEvent>() {
                @Override
                public void handle(ActionEvent t) {
                    log.debug("resetCacheButton onAction");
                    resetCache();
                }
            });
            if (navHbox != null) {
                navHbox.getChildren().add(resetCache);
            }
        }
    }

    /**
     * Clearing the field lets a later addResetCache create and add a fresh button.
     */
    public void removeResetCache() {
        if (resetCache != null) {
            navHbox.getChildren().remove(resetCache);
            resetCache = null;
        }
    }

    @FXML
    protected void navPreferences() {
        // Navigates only if some screen was registered under userPreferences; otherwise the action
        // does nothing.
        if (screensController.isScreenRegistered("userPreferences")) {
            screensController.navigate("userPreferences");
        }
    }

    @FXML
    public void reportIssue() {
        // Runs two chained tasks. The first gathers logs, the user name, OS details and a window
        // screenshot, then shows the report dialog. Unless the user cancels, a second task adds
        // screenshots of all monitors and lodges the error.
        new ApplicationTask<ErrorDetail>() {

            @Override
            protected ErrorDetail call() throws Exception {
                updateTitle("Collecting application logs...");
                // If the appender is not set up, an empty event list is sent instead of failing.
                List<ILoggingEvent> events = ErrorEventAppender.getInstance() != null ? ErrorEventAppender.getInstance().getLoggingEvents() : Collections.EMPTY_LIST;

                ErrorDetail.Builder errorBuilder = new ErrorDetail.Builder()
                        .about(config.getAppConfig(), "Client")
                        .appUserName(userContext.getUser().getUserName())
                        .osDetails()
                        .events(events);

                updateTitle("Taking Screenshot...");
                try {
                    // Node snapshots must be taken on the JavaFX application thread, so the task
                    // waits here for runAndWait; a failure only loses the screenshot.
                    JfxUtils.runAndWait(() -> {
                        errorBuilder.screenshot(JfxUtils.snapshot(getRootElement()));
                    });
                } catch (Exception e) {
                    log.warn("Could not take screenshot on reportIssue", e);
                }

                updateTitle("Opening Report Issue dialog...");
                ErrorDetail error = errorBuilder.build();

                // Tries the full address first and falls back to the plain email if that throws;
                // with no email at all the field stays unset.
                if (userContext.getUser().getEmail() != null) {
                    try {
                        error.setAppUserEmail(userContext.getUser().getFullEmailAddress());
                    } catch (Exception e) {
                        error.setAppUserEmail(userContext.getUser().getEmail());
                    }
                }

                return error;
            }

            @Override
            protected void succeeded() {
                ErrorDetail error = getValue();
                // Any response other than CANCEL sends the report.
                if (Dialogs.showReportIssueDialog(Main.getStage(), "An error report will be sent to support staff to assist with diagnosing the problem.", "Report an application error.", "Report Issue", error) != DialogResponse.CANCEL) {

                    new ApplicationTask() {

                        @Override
                        protected Object call() throws Exception {
                            updateTitle("Lodging issue");
                            try {
                                // If capturing the monitors fails, the report is still lodged with
                                // the earlier window snapshot.
                                error.getScreenshots().addAll(AWTUtils.snapshotAllMonitors());
                            } catch (Exception e) {
                                log.debug("Could not take screenshot of all monitors", e);
                            }

                            errorService.lodge(error);

                            return null;
                        }
                    }.launch();
                }

            }

        }.launch();
    }

    @FXML
    public void resetCache() {
        log.debug("Launching reset cache task");
        // The server cache flush runs as a background ApplicationTask, so it counts as a running
        // task while canExit checks.
        new ApplicationTask() {

            @Override
            protected Object call() throws Exception {
                System.out.println("ResetCache call");

                updateTitle("Resetting server cache");
                adminService.flushDatabaseCache();

                return null;
            }
        }.launch();
    }

    @FXML
    public void logout() {
        log.info("logout() :--> System.exit(0)");

        // Exits only if canExit agrees and the current screen allows navigation away. With
        // auto-update on, relaunch is called after exitApplication returns.
        if (!canExit()) {
            return;
        }

        if (screensController.canNavigate()) {
            Main.exitApplication();
            if (HeartBeat.isAutoUpdate()) {
                HeartBeat.relaunch();
            }
        }

    }

    @FXML
    public void browseRalvanex() {
        log.info("logout() :--> System.exit(0)");
        try {
            Desktop.getDesktop().browse(new URI("http://www.vendor.example"));
        } catch (Exception e) {
            log.warn("Exception browsing vendor site", e);
        }
    }

    /**
     * Allow all threads to do growl stuff
     */
    @Produces
    @GrowlParent
    public Pane getGrowlParent() {
        // @Produces with @GrowlParent makes this container injectable for growl messages from any
        // thread. It reads the static instance, so it needs initialize to have run.
        return instance.stackContainer;
    }

    /**
     * Returns false if Main refuses and true if no background tasks are running. Otherwise it asks
     * about the first running task: YES cancels all of them and returns true, any other answer
     * returns false.
     */
    protected boolean canExit() {

        if (!Main.getInstance().canExit()) {
            return false;
        }

        if (background.getController().getRunningTasks().isEmpty()) {
            return true;
        }

        ApplicationTask firstTask = background.getController().getRunningTasks().get(0);
        // Only the first task's title appears in the question, yet YES cancels every running task.
        DialogResponse response = Dialogs.showConfirmDialog(Main.getStage(), firstTask.getTitle() + ", do you want to cancel it and exit?", "Background task running", "Background task running", DialogOptions.YES_NO);
        if (response == DialogResponse.YES) {
            //copy the running tasks before cancelling them
            List<ApplicationTask> tasks = new ArrayList();
            tasks.addAll(background.getController().getRunningTasks());
            for (ApplicationTask task : tasks) {
                task.cancel();
            }
            return true;
        } else {
            return false;
        }

    }

    /**
     * @return the bottomBar
     */
    public HBox getBottomBar() {
        return bottomBar;
    }

    /**
     * @return the legendBar
     */
    public HBox getLegendBar() {
        return legendBar;
    }

    /**
     * @return the rootElement
     */
    public Pane getRootElement() {
        return rootElement;
    }

    /**
     * @return the userName
     */
    public Labeled getUserName() {
        return userName;
    }

    /**
     * @return the stackContainer
     */
    public AnchorPane getStackContainer() {
        return stackContainer;
    }

    /**
     * @return the navHbox
     */
    public HBox getNavHbox() {
        return navHbox;
    }

    /**
     * @return the resetCache
     */
    public Button getResetCache() {
        return resetCache;
    }

    /**
     * @return the screensController
     */
    public ScreensController getScreensController() {
        return screensController;
    }

    /**
     * @return the instance
     */
    public static YamMainController getInstance() {
        // Null until some controller has run initialize, and after that it holds the last one
        // initialized.
        return instance;
    }

    /**
     * @return the screens
     */
    protected Instance<List<ScreenGroup>> getScreens() {
        return screens;
    }
}
