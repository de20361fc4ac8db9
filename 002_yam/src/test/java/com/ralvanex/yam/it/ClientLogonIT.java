/*
 * Runs the client start-up against the deployed server in two ordered tests that share one
 * instance. startClient boots CDI, starts JavaFX and fires JvmStartupEvent once for both tests.
 * The first test logs on from a pool thread while the test thread answers the logon dialog on the
 * FX thread, first with a wrong password, then with the right one. The second builds the main
 * window through a Main subclass and checks its title, user name and navigation buttons; it relies
 * on the admin logon from the first, hence the fixed order.
 */
package com.ralvanex.yam.it;

import static com.ralvanex.yam.it.DeployedServer.ADMIN;
import static com.ralvanex.yam.it.DeployedServer.ADMIN_PASSWORD;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralvanex.jfx.Fx;
import com.ralvanex.jfx.layout.ScreensController;
import com.ralvanex.util.cdi.Cdi;
import com.ralvanex.yam.model.user.User;
import com.ralvanex.yam.tech.event.JvmStartupEvent;
import com.ralvanex.yam.ui.jfx.Main;
import com.ralvanex.yam.ui.jfx.main.ScreenDefinition;
import com.ralvanex.yam.ui.jfx.main.YamMainController;
import com.ralvanex.yam.ui.jfx.main.YamScreenGroups;
import com.ralvanex.yam.ui.jfx.user.UserContext;

import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.TextInputControl;
import javafx.stage.Stage;
import javafx.stage.Window;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestInstance;
import org.junit.jupiter.api.TestMethodOrder;
import org.slf4j.LoggerFactory;

/**
 * Start-up as Main runs it: the log on through the client's UserContext and YamAuthenticator (the
 * logon dialog answered like a user), then the main window with its navigation bar.
 */
@TestInstance(TestInstance.Lifecycle.PER_CLASS)
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class ClientLogonIT {

    /**
     * The PER_CLASS lifecycle lets the non-static BeforeAll method set this field once for both
     * tests.
     */
    private UserContext userContext;

    @BeforeAll
    void startClient() throws Exception {
        DeployedServer.bootClientCdi();
        Fx.start();
        Cdi.fireEvent(new JvmStartupEvent());
        userContext = Cdi.get(UserContext.class);
    }

    @Test
    @Order(1)
    void wrongPasswordKeepsTheLogonDialogRightPasswordLogsOn() throws Exception {
        // The wrong password is set before login starts, so the first attempt made without the
        // dialog is refused.
        userContext.getAuthenticator().setCredentials(ADMIN, "not-" + ADMIN_PASSWORD);
        // Login runs on a pool thread because it returns only after the dialog is answered from
        // this thread. Checked exceptions are wrapped because supplyAsync takes a Supplier.
        CompletableFuture<User> login = CompletableFuture.supplyAsync(() -> {
            try {
                userContext.login();
                return userContext.getUser();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });

        // the refused credentials open the dialog; refused again, it says so and stays open
        Scene dialog = waitForDialog();
        type(dialog, ADMIN, "still-not-" + ADMIN_PASSWORD);
        // The label is read on the FX thread, again and again, until the refusal text shows.
        waitFor(() -> "Invalid user name or password".equals(((Label) dialog.lookup("#message")).getText()));
        assertTrue(Fx.call(() -> dialog.getWindow().isShowing()));

        type(dialog, ADMIN, ADMIN_PASSWORD);
        assertEquals(ADMIN, login.get(30, TimeUnit.SECONDS).getUserName());
        // The constant of this class's own Group enum is what is passed to groupProperty here.
        assertTrue(userContext.groupProperty(Group.ADMIN).get());
    }

    @Test
    @Order(2)
    void mainWindowRegistersAndOpensTheScreensOfTheNavigationBar() throws Exception {
        // The expected screens come from a new YamScreenGroups, not from CDI; flattening the
        // groups yields every screen definition on the bar.
        List<ScreenDefinition> definitions = new YamScreenGroups().getScreenGroups().stream()
                .flatMap(g -> g.getScreens().stream()).collect(Collectors.toList());
        // The stage has to be created and shown on the FX thread, so Fx.call builds it there and
        // hands it back.
        Stage stage = Fx.call(() -> {
            Stage s = new Stage();
            new TestMain().initGUI(s);
            return s;
        });
        YamMainController main = Main.getMainController();
        ScreensController screens = main.getScreensController();

        assertEquals("yam document management", stage.getTitle(), "the server's app title");
        assertEquals(ADMIN, main.getUserName().getText());
        List<Button> buttons = Fx.call(() -> main.getNavHbox().lookupAll(".button").stream()
                .filter(n -> n instanceof Button).map(n -> (Button) n).collect(Collectors.toList()));
        for (ScreenDefinition sd : definitions) {
            assertTrue(screens.isScreenRegistered(sd.getId()), sd.getId());
            assertTrue(buttons.stream().anyMatch(b -> b.getText().equals(sd.getTitle()) && b.isVisible()), sd.getTitle());
        }
        assertTrue(buttons.contains(main.getResetCache()), "Reset Cache outside PROD");

        // No screen is shown before any button fires, so a count of one afterwards proves that the
        // first definition's button opened its screen.
        assertTrue(screens.getChildren().isEmpty());
        Fx.run(() -> buttons.stream().filter(b -> b.getText().equals(definitions.get(0).getTitle())).findFirst().get().fire());
        assertEquals(1, Fx.call(() -> screens.getChildren().size()), "the button opened its screen");
        // Hiding the stage leaves the toolkit running, since Fx.start turned implicit exit off.
        Fx.run(stage::hide);
    }

    /**
     * Main as the start-up runs it, up to its main window.
     */
    private static class TestMain extends Main {

        /**
         * The inherited log field is set here, before initGUI runs.
         */
        TestMain() {
            log = LoggerFactory.getLogger(Main.class);
        }

        /**
         * The override only delegates to Main; it gives the test a public initGUI to call on a
         * TestMain.
         */
        @Override
        public void initGUI(Stage stage) throws java.io.IOException {
            super.initGUI(stage);
        }
    }

    private enum Group {
        ADMIN
    }

    /**
     * The one-element array lets the lambda store its result. Every showing window is scanned for
     * a scene holding a #password node, which marks the logon dialog.
     */
    private static Scene waitForDialog() throws Exception {
        Scene[] found = new Scene[1];
        waitFor(() -> {
            for (Window w : Window.getWindows()) {
                if (w.isShowing() && w.getScene().lookup("#password") != null) {
                    found[0] = w.getScene();
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    private static void type(Scene dialog, String userName, String password) throws Exception {
        Fx.run(() -> {
            ((TextInputControl) dialog.lookup("#userName")).setText(userName);
            ((TextInputControl) dialog.lookup("#password")).setText(password);
            ((Button) dialog.lookup("#login")).fire();
        });
    }

    /**
     * Polls up to 150 times with 200 ms pauses, about 30 seconds plus the time each FX call takes,
     * then fails with an AssertionError.
     */
    private static void waitFor(java.util.concurrent.Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 150; i++) {
            if (Fx.call(condition)) {
                return;
            }
            Thread.sleep(200);
        }
        throw new AssertionError("timed out");
    }
}
