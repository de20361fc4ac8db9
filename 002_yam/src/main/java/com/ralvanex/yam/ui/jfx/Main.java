/*
 * Boots the JavaFX client. init sets up logging and CDI and fires a JVM startup event. start runs
 * the preStart hook, OutlookDD setup on Windows, converter registration and a blocking login. It
 * then queues the remaining steps on the FX thread in order: preloader updates, GUI and password
 * check, heartbeat and postStart, preloader disposal, and an initialized event. stop logs out,
 * fires an exit event, waits and exits the JVM. Preloader calls go to a Web Start listener when
 * JNLP services exist and to JavaFX preloader notifications otherwise. The instance, stage and
 * main controller are held in static fields.
 */
package com.ralvanex.yam.ui.jfx;

import com.ralvanex.jfx.JfxUtils;
import com.ralvanex.util.cdi.Cdi;
import com.ralvanex.util.concurrent.BasicUncaughtExceptionHandler;
import com.ralvanex.util.plaf.OSUtils;
import com.ralvanex.yam.service.user.UserService;
import com.ralvanex.yam.tech.ClientConfig;
import com.ralvanex.yam.tech.event.ApplicationExitEvent;
import com.ralvanex.yam.tech.event.ApplicationInitializedEvent;
import com.ralvanex.yam.tech.event.JvmStartupEvent;
import com.ralvanex.yam.tech.event.MainControllerLoadedEvent;
import com.ralvanex.yam.tech.heartbeat.HeartBeat;
import com.ralvanex.yam.tech.jfx.JfxFactory;
import com.ralvanex.yam.ui.jfx.images.GenericImages;
import com.ralvanex.yam.ui.jfx.main.YamMainController;
import com.ralvanex.yam.ui.jfx.user.UserContext;
import com.ralvanex.yam.ui.loader.YamDownloadServiceListener;

import de.wim.outldd.OutlookDD;

import java.io.File;
import java.io.IOException;
import java.util.Date;

import javafx.application.Application;
import javafx.application.Platform;
import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.image.Image;
import javafx.stage.Stage;

import javax.jnlp.ServiceManager;

import org.apache.commons.lang3.Validate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import uno.anahata.mapacho.client.LoadingStage;

public class Main extends Application {

    /**
     * Set in initLogging during init, which JavaFX calls before start, so start and later methods
     * can use it.
     */
    protected Logger log;

    /**
     * Captured when the class initializes. doStart measures total startup time from this moment.
     */
    public final static Date STARTUP_TIME = new Date();

    /**
     * Set in start just before YamClient.init, so getInstance returns null before that point.
     */
    private static Main instance;

    private static Stage stage;

    private static YamMainController mainController;

    static {
        // Runs once at class load, before JavaFX calls init, so the Web Start message appears
        // before logging starts.
        System.setSecurityManager(null);
        System.out.println("Yam Main static block");
        if (isJavaWebStart()) {
            YamDownloadServiceListener.getInstance().updateMessage("Initializing Logging engine");
        }
    }

    /**
     * @return true if the JVM has been loaded through Java Web Start, false
     * otherwise.
     */
    private static boolean isJavaWebStart() {
        // Requires both that the JNLP class loads and that ServiceManager reports service names.
        // Without the class the result is false instead of a failure.
        try {
            Class.forName("javax.jnlp.ServiceManager");
            return ServiceManager.getServiceNames() != null;
        } catch (ClassNotFoundException ex) {
            return false;
        }
    }

    /**
     * Routes the message to the Web Start listener, or else to the JavaFX preloader. The show,
     * hide and dispose methods below choose the target the same way.
     */
    public void notifyPreloader(String message) {
        if (isJavaWebStart()) {
            YamDownloadServiceListener.getInstance().updateMessage(message);
        } else {
            this.notifyPreloader(new LoadingStage.MessageNotification(message));
        }
    }

    public void showPreloader() {
        log.info("showPreloader()");
        if (isJavaWebStart()) {
            YamDownloadServiceListener.getInstance().show();
        } else {
            this.notifyPreloader(LoadingStage.StateNotification.SHOW);
        }
    }

    public void hidePreloader() {
        log.info("hidePreloader()");
        if (isJavaWebStart()) {
            YamDownloadServiceListener.getInstance().hide();
        } else {
            this.notifyPreloader(LoadingStage.StateNotification.HIDE);
        }
    }

    public void disposePreloader() {
        log.info("disposePreloader()");
        if (isJavaWebStart()) {
            YamDownloadServiceListener.getInstance().dispose();
        } else {
            this.notifyPreloader(LoadingStage.StateNotification.DISPOSE);
        }
    }

    private void initLogging() {
        System.out.println("Initializing Logging engine");
        notifyPreloader("Initializing Logging engine");
        long ts = System.currentTimeMillis();

        // The timestamps around the first getLogger call give its duration in milliseconds.
        log = LoggerFactory.getLogger(getClass());
        ts = System.currentTimeMillis() - ts;
        log.info("Logging initialized in " + ts);
    }

    private void initCDI() {
        notifyPreloader("Initializing CDI");
        log.info("Yam.init() initializing CDI");
        Cdi.isSe();
        notifyPreloader("CDI initialized");
        log.debug("Yam.init() : Firing JvmStartupEvent");
        long ts = System.currentTimeMillis();
        // Fired once CDI is up. ts measures how long the observers of this event take.
        Cdi.fireEvent(new JvmStartupEvent());
        ts = System.currentTimeMillis() - ts;
        log.debug("JvmStartupEvent fired. took {} ms", ts);

    }

    @Override
    public void init() throws Exception {
        initLogging();
        initCDI();

    }

    private void initOutlookDD() {
        // Any Throwable, Errors included, is logged and ignored, so startup continues without
        // OutlookDD.
        try {
            log.info("Init OutlookDD");
            File tempFile = File.createTempFile("outldd", "-yam.txt");
            OutlookDD.setLogFile(tempFile, false);
            log.info("Outldd temp file is " + tempFile);
            OutlookDD.init(OutlookDD.MODE_TEMP_FILES);

            log.info("OutlookDD initialized ");
        } catch (Throwable e) {
            log.error("Exception initializing outldd", e);
        }
    }

    @Override
    public void start(final Stage stage) {
        notifyPreloader("Starting Application");
        log.info("Main.start(Stage={}) FX Thread : {} ", stage, Platform.isFxApplicationThread());

        log.debug("Setting max priority on fx thread");
        // Raises the FX thread's priority and installs a handler for exceptions that escape it.
        Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
        Thread.currentThread().setUncaughtExceptionHandler(new BasicUncaughtExceptionHandler(Main.this.getClass()));

        log.debug("calling preStart(Stage)");
        preStart(stage);
        log.debug("preStart(Stage) completed");

        if (OSUtils.isWindows()) {
            initOutlookDD();
        }

        // Published before login, so code reached from login can already call getInstance.
        Main.instance = this;
        log.debug("calling YamClient.init()");
        YamClient.init();
        log.debug("YamClient.init() completed");

        log.info("Calling UserContext.login()");
        // JavaFX calls start on the FX thread, so queued work runs only once that thread is free
        // again.
        Platform.runLater(() -> {
            notifyPreloader("Logging In");
            hidePreloader();
        });

        try {
            // A login failure exits the platform and returns before any later step is queued, so
            // the GUI is never built.
            Cdi.get(UserContext.class).login();
        } catch (Throwable e) {
            log.error("Exception on startup. Calling Platform.exit", e);
            Platform.exit();
            return;
        }

        // Platform.runLater runs these Runnables in the order queued: show the preloader, build
        // the GUI, dispose the preloader, then fire the initialized event.
        Platform.runLater(() -> {
            showPreloader();
            notifyPreloader("Log On Successfull");
        });

        Platform.runLater(() -> {
            doStart(stage);
        });

        Platform.runLater(() -> {
            disposePreloader();

        });

        Platform.runLater(new Runnable() {
            @Override
            public void run() {
                log.debug("Firing new ApplicationInitializedEvent");
                Cdi.fireEvent(new ApplicationInitializedEvent());
            }
        });

    }

    /**
     * Any Throwable from GUI setup, the password check, the heartbeat or postStart ends startup
     * through Platform.exit.
     */
    private void doStart(Stage stage) {
        try {
            log.info("Login ok, calling initGui(Stage)");
            initGUI(stage);
            log.info("initGui(Stage) ok, calling Cdi.get(UserContext.class).checkPasswordChangeRequired();");
            Cdi.get(UserContext.class).checkPasswordChangeRequired();
            log.info("Launching heartbeat");
            Cdi.get(HeartBeat.class).start();
            log.info("HearBeat launched. Calling postStart(Stage)");
            postStart(stage);

            // Measured from STARTUP_TIME at class load, so it spans init, login and GUI setup, not
            // just this method.
            long ts = System.currentTimeMillis() - STARTUP_TIME.getTime();
            log.info("postStart(Stage) completed. start(Stage) method completed in {}", ts);
        } catch (Throwable e) {
            log.error("Exception on startup. Calling Platform.exit", e);
            Platform.exit();
            return;
        }

    }

    protected void initGUI(final Stage stage) throws IOException {
        Main.stage = stage;

        ClientConfig ac = Cdi.get(ClientConfig.class);
        stage.setTitle(ac.getServerAppTitle());

        String mainFxml;
        // The check looks for /fxml/Main.fxml. If it is found, the loader gets /Main.fxml,
        // otherwise /yam/Main.fxml, and JfxUtils.loader resolves that path.
        boolean appSpecific = Main.class.getResource("/fxml/Main.fxml") != null;
        mainFxml = "/Main.fxml";
        if (appSpecific) {
            log.debug("Application specific Main.fxml found");
        } else {
            mainFxml = "/yam" + mainFxml; // default one
            log.debug("Application specific Main.fxml not found");
        }

        log.debug("loading {}", mainFxml);
        final FXMLLoader loader = JfxUtils.loader(mainFxml);
        loader.load();
        Parent root = loader.getRoot();
        // Validate.notNull throws NullPointerException with this message, and doStart turns that
        // into Platform.exit.
        Validate.notNull(root, "root element could not be loaded");
        log.debug("root is {}", root);
        mainController = loader.getController();
        Validate.notNull(mainController, "root controller could not be loaded");
        // Observers receive the controller before the scene, icon and stage are set up.
        Cdi.fireEvent(new MainControllerLoadedEvent(mainController));
        log.debug("Controller is {}", mainController);
        JfxFactory jfxFactory = Cdi.get(JfxFactory.class);
        Scene scene = jfxFactory.newScene(root);
        Image icon = GenericImages.getApplicationIcon(ac.getEnvironment());
        stage.getIcons().add(icon);
        stage.setScene(scene);
        log.debug("app icon loaded : {} ", icon);

        stage.centerOnScreen();
        stage.show();
    }

    /**
     * Goes through the JavaFX shutdown path, which calls stop.
     */
    public static void exitApplication() {
        Platform.exit();
    }

    @Override
    public void stop() throws Exception {
        // Each stage has its own guard, so one failure does not skip the rest. The heartbeat and
        // logout share a try block, so a heartbeat failure skips logout.
        try {
            preStop();
        } catch (Exception e) {
            log.error("Exception in preStop", e);
        }

        try {
            log.debug("Stopping heart beat");
            Cdi.get(HeartBeat.class).interrupt();

            log.debug("Calling userService.logout()");
            Cdi.get(UserService.class).logout();

        } catch (Throwable t) {
            log.warn("Exception logging out", t);
        }

        log.debug("firing application exit event");
        Cdi.fireEvent(new ApplicationExitEvent());

        log.debug("Sleeping for 5 seconds");
        try {
            // Pauses five seconds after the exit event, before postStop and System.exit. An
            // interrupted sleep is ignored.
            Thread.sleep(5 * 1000);
        } catch (Exception e) {
        }
        log.debug("Calling System.exit(0)");
        try {
            postStop();
        } catch (Exception e) {
            log.error("Exception in postStop", e);
        }

        // Exits with status 0 regardless of failures above.
        System.exit(0);
    }

    /**
     * Empty hook, called in start before OutlookDD setup and login.
     */
    protected void preStart(Stage stage) {
    }

    ;
    
   /**
    * Empty hook, run first in stop. Its exceptions are logged, not propagated.
    */
   protected void preStop() {
    };

    /**
     * Empty hook, run after the pause and just before System.exit.
     */
    protected void postStop() {
     
    }

    /**
     * Returns true in this class. Subclasses may override it.
     */
    public boolean canExit() {
        return true;
    }

    /**
     * Hook for subclasses, called after the GUI has been initialized.
     *
     * @param stage
     */
    protected void postStart(Stage stage) {
    }

    /**
     * Hands control to JavaFX, which constructs Main and calls init, then start.
     */
    public static void main(String[] args) {
        launch(args);
    }

    public static Main getInstance() {
        return instance;
    }

    /**
     * Null until initGUI runs.
     */
    public static Stage getStage() {
        return stage;
    }

    /**
     * Null until initGUI has loaded the FXML.
     */
    public static YamMainController getMainController() {
        return mainController;
    }
}
