/*
 * Binds a TextField to User's notes in a subclass of AbstractController, edits it, and checks
 * canNavigateAway. For an unmodified model it returns true without asking. For a modified one it
 * shows a "Details modified" dialog whose answer decides the result. leave runs canNavigateAway as
 * a queued task and answers the dialog from the test thread by polling the open windows.
 */
package com.ralvanex.yam.ui.jfx.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralvanex.jfx.Fx;
import com.ralvanex.jfx.bind.Bind;
import com.ralvanex.jfx.bind.Binder;
import com.ralvanex.yam.model.user.User;
import com.ralvanex.yam.model.user.User_mm;
import com.ralvanex.yam.tech.ValidatorProducer;

import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import javafx.application.Platform;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.DialogPane;
import javafx.scene.control.TextField;
import javafx.stage.Window;

import org.jboss.weld.environment.se.Weld;
import org.jboss.weld.environment.se.WeldContainer;
import org.junit.jupiter.api.Test;

/**
 * Leaving a modified form asks the user first; the answer decides.
 */
class AbstractControllerTest {

    /**
     * A form of an application screen.
     */
    static class UserForm extends AbstractController<User> {

        @Bind(property = User_mm.notes.class)
        final TextField notes = new TextField();
    }

    @Test
    void leavingAModifiedFormAsksTheUser() throws Exception {
        Fx.start();
        // Binder and ValidatorProducer are the only beans in this container.
        try (WeldContainer weld = new Weld().disableDiscovery().addBeanClasses(Binder.class, ValidatorProducer.class).initialize()) {
            UserForm form = Fx.call(() -> {
                UserForm f = new UserForm();
                f.initialize();
                f.setModel(new User());
                assertTrue(f.canNavigateAway(), "unmodified: no question");
                // The edit comes after setModel, so the form now holds a modified model.
                f.notes.setText("changed");
                return f;
            });
            // The edit has already reached the model's notes.
            assertEquals("changed", Fx.call(() -> form.getModel().getNotes()));
            // Answering NO keeps the user on the form, and answering YES lets them leave.
            assertFalse(leave(form, ButtonType.NO));
            assertTrue(leave(form, ButtonType.YES));
            Fx.run(() -> {
                // A new model resets the modified state, so no question is asked.
                form.setModel(new User());
                assertTrue(form.canNavigateAway(), "a new model is unmodified");
            });
        }
    }

    /**
     * Tries to leave the form and answers the question with the button.
     */
    private static boolean leave(UserForm form, ButtonType answer) throws Exception {
        // canNavigateAway waits for the dialog's answer, so it runs as a task queued to the JavaFX
        // thread while this thread answers it.
        FutureTask<Boolean> leaving = new FutureTask<>(form::canNavigateAway);
        Platform.runLater(leaving);
        // Polls up to 100 times, 50 ms apart (about five seconds), and fires the answer on the
        // first showing DialogPane window it finds.
        for (int i = 0; i < 100 && !leaving.isDone(); i++) {
            Fx.run(() -> Window.getWindows().stream()
                    .filter(w -> w.isShowing() && w.getScene().getRoot() instanceof DialogPane)
                    .map(w -> (DialogPane) w.getScene().getRoot()).findFirst()
                    .ifPresent(pane -> {
                        assertEquals("Details modified", pane.getHeaderText());
                        ((Button) pane.lookupButton(answer)).fire();
                    }));
            Thread.sleep(50);
        }
        // Throws TimeoutException if the task has not finished within five more seconds.
        return leaving.get(5, TimeUnit.SECONDS);
    }
}
