/*
 * Drives four application controls against a Weld container with no server behind it. The
 * container holds the binder, the validator, a fixed user list, a proxy user service and the
 * controllers. ResetPasswordControl is checked for its password modes and for the email option,
 * which depends on the user's address. UserActionControl and DocumentDeliveryControl are bound
 * into a small form through @Bind fields and metamodel classes, and edits are checked to reach the
 * model objects. MessageDialogControl's dialog is opened and then read and closed by a task queued
 * before it shows.
 */
package com.ralvanex.yam.ui.jfx;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralvanex.jfx.Fx;
import com.ralvanex.jfx.bind.Bind;
import com.ralvanex.jfx.bind.BindModel;
import com.ralvanex.jfx.bind.Binder;
import com.ralvanex.jfx.bind.BindingController;
import com.ralvanex.util.cdi.Cdi;
import com.ralvanex.util.metamodel.MetaModelProperty;
import com.ralvanex.yam.model.delivery.DocumentDelivery;
import com.ralvanex.yam.model.delivery.DocumentDeliveryMethod;
import com.ralvanex.yam.model.user.User;
import com.ralvanex.yam.model.user.action.UserAction;
import com.ralvanex.yam.model.user.password.ResetPassword;
import com.ralvanex.yam.service.user.UserService;
import com.ralvanex.yam.tech.ClientConfig;
import com.ralvanex.yam.tech.ValidatorProducer;
import com.ralvanex.yam.tech.YamPropertiesFactory;
import com.ralvanex.yam.tech.refdata.RefData;
import com.ralvanex.yam.tech.refdata.RefDataWithNull;
import com.ralvanex.yam.ui.jfx.delivery.DocumentDeliveryControl;
import com.ralvanex.yam.ui.jfx.delivery.DocumentDeliveryController;
import com.ralvanex.yam.ui.jfx.messaging.MessageDialogControl;
import com.ralvanex.yam.ui.jfx.messaging.MessageDialogController;
import com.ralvanex.yam.ui.jfx.user.ResetPasswordControl;
import com.ralvanex.yam.ui.jfx.user.ResetPasswordController;
import com.ralvanex.yam.ui.jfx.user.UserComboHelper;
import com.ralvanex.yam.ui.jfx.user.action.UserActionControl;
import com.ralvanex.yam.ui.jfx.user.action.UserActionController;

import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.List;

import javafx.application.Platform;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.scene.Node;
import javafx.scene.control.ButtonType;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.DialogPane;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;
import javafx.scene.control.RadioButton;
import javafx.scene.control.TextField;
import javafx.stage.Window;

import javax.enterprise.inject.Produces;

import lombok.Getter;
import lombok.Setter;

import org.jboss.weld.environment.se.Weld;
import org.jboss.weld.environment.se.WeldContainer;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The controls made for application screens, as a screen uses them: loaded from their FXML,
 * bound to their model (through a form's binder for the user action and delivery controls).
 */
class ReusableControlsTest {

    /**
     * Built once in start and shut down in stop, so every test in the class uses the same
     * container.
     */
    private static WeldContainer weld;

    /**
     * ANN has an email address and BOB has none; the reset password test relies on this difference
     * to switch the email option.
     */
    static final Contact ANN = new Contact(1L, "ann", "Ann Archer", "ann@localhost");
    static final Contact BOB = new Contact(2L, "bob", "Bob Baker", null);

    /**
     * A user linked to a contact, as applications subclass User.
     */
    public static class Contact extends User {

        /**
         * Set once at construction; the overridden getters return these values instead of anything
         * User holds.
         */
        private final String fullName;
        private final String email;

        /**
         * The id and user name go into User's own state, while the full name and email stay in
         * this subclass.
         */
        Contact(long id, String userName, String fullName, String email) {
            setId(id);
            setUserName(userName);
            this.fullName = fullName;
            this.email = email;
        }

        @Override
        public String getFullName() {
            return fullName;
        }

        @Override
        public String getEmail() {
            return email;
        }
    }

    /**
     * The client's reference data and user service, here without a server.
     */
    public static class Users {

        @Produces
        @RefData
        ObservableList<User> users = FXCollections.observableArrayList(ANN, BOB);

        /**
         * Starts with null so a chooser can offer no user; the user action combo shows exactly
         * these three entries.
         */
        @Produces
        @RefDataWithNull
        ObservableList<User> usersWithNull = FXCollections.observableArrayList(null, ANN, BOB);

        /**
         * A dynamic proxy implements the service: findAllUsers answers ANN and BOB, and every
         * other method returns null.
         */
        @Produces
        @SuppressWarnings("rawtypes")
        UserService userService = (UserService) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{UserService.class},
                (proxy, method, args) -> method.getName().equals("findAllUsers") ? Arrays.asList(ANN, BOB) : null);
    }

    @BeforeAll
    static void start() throws Exception {
        Fx.start();
        // Discovery is off, so only these classes are beans; anything the controls inject must be
        // among them or produced by Users.
        weld = new Weld().disableDiscovery().addBeanClasses(Binder.class, ValidatorProducer.class, Users.class, UserComboHelper.class,
                ClientConfig.class, YamPropertiesFactory.class, ResetPasswordController.class, UserActionController.class,
                DocumentDeliveryController.class, MessageDialogController.class, MessageDialogControl.class).initialize();
    }

    @AfterAll
    static void stop() {
        weld.shutdown();
    }

    /**
     * Looks up a descendant by node id through a CSS id selector. The cast is unchecked, so a
     * wrong type only fails where the caller uses the result.
     */
    @SuppressWarnings("unchecked")
    private static <T> T node(Node root, String id) {
        return (T) root.lookup("#" + id);
    }

    @Test
    void resetPasswordOffersEmailOnlyWithAValidAddress() throws Exception {
        ResetPasswordControl control = Fx.call(() -> {
            ResetPasswordControl c = new ResetPasswordControl();
            c.setUser(ANN);
            return c;
        });
        Fx.run(() -> {
            ResetPassword rp = control.getResetPassword();
            // With ANN's address the defaults are generate mode, email offered and ticked, the
            // generated password used as the password, and changePassword on.
            assertEquals(ResetPassword.PasswordMode.GENERATE, rp.getPasswordMode());
            assertTrue(this.<RadioButton>node(control, "generateRandomPassword").isSelected());
            CheckBox email = node(control, "emailPassword");
            assertFalse(email.isDisabled());
            assertTrue(email.isSelected());
            assertEquals("ann@localhost", this.<Label>node(control, "emailAddress").getText());
            assertEquals(rp.getGeneratedPassword(), rp.getPassword());
            assertTrue(rp.isChangePassword());
            // the user types a password instead
            this.<RadioButton>node(control, "enterPassword").fire();
            this.<TextField>node(control, "password").setText("Qu1et-River");
            this.<TextField>node(control, "repeatPassword").setText("Qu1et-River");
        });
        Fx.run(() -> {
            assertEquals("Qu1et-River", control.getResetPassword().getPassword());
            // The control's binder reports the form valid once the two passwords match.
            assertTrue(control.getController().getBinder().formValidProperty().get());
            // BOB has no email, so changing the user must disable and untick the email option and
            // show the no-email message, while keeping the ENTER mode chosen above.
            control.setUser(BOB);
        });
        Fx.run(() -> {
            CheckBox email = node(control, "emailPassword");
            assertTrue(email.isDisabled());
            assertFalse(email.isSelected());
            assertTrue(this.<Label>node(control, "noEmailMessage").isVisible());
            assertEquals(ResetPassword.PasswordMode.ENTER, control.getResetPassword().getPasswordMode());
        });
    }

    /**
     * A record with a user stamp and a delivery, as an application's form model.
     */
    @Getter
    @Setter
    public static class Letter {

        /**
         * Replaced in place through UserActionControl; the test checks that the control shows this
         * same object.
         */
        private UserAction approved;
        private DocumentDelivery delivery;
    }

    public static class Letter_approved extends MetaModelProperty {

        public Letter_approved() {
            super(Letter.class, UserAction.class, "approved");
        }
    }

    public static class Letter_delivery extends MetaModelProperty {

        public Letter_delivery() {
            super(Letter.class, DocumentDelivery.class, "delivery");
        }
    }

    static class LetterForm extends BindingController {

        @Bind(property = Letter_approved.class)
        UserActionControl approved;

        @Bind(property = Letter_delivery.class)
        DocumentDeliveryControl delivery;

        @BindModel
        final ObjectProperty<Letter> letter = new SimpleObjectProperty<>();
    }

    @Test
    void userActionAndDeliveryControlsEditTheFormModel() throws Exception {
        Letter letter = new Letter();
        // ANN approves, and the delivery goes to BOB by email to a different address, so the
        // checks can tell the user and the address apart.
        letter.setApproved(new UserAction(ANN));
        DocumentDelivery delivery = new DocumentDelivery();
        delivery.setUser(BOB);
        delivery.email("carl@localhost");
        letter.setDelivery(delivery);

        LetterForm form = Fx.call(() -> {
            LetterForm f = new LetterForm();
            f.approved = new UserActionControl();
            f.delivery = new DocumentDeliveryControl();
            f.initialize();
            assertTrue(f.approved.getController().getGrid().isDisabled(), "no model yet");
            // Setting the model fills the bound controls and enables the user action grid that was
            // disabled without it.
            f.letter.set(letter);
            return f;
        });
        Fx.run(() -> {
            assertSame(letter.getApproved(), form.approved.getValue());
            assertFalse(form.approved.getController().getGrid().isDisabled());
            assertEquals(ANN, form.approved.getController().getUser().getValue());
            // The user combo lists the @RefDataWithNull users, with null first.
            assertEquals(Arrays.asList(null, ANN, BOB), form.approved.getController().getUser().getItems());
            // The choice of BOB is checked on the model in the next block.
            form.approved.getController().getUser().setValue(BOB);

            assertSame(delivery, form.delivery.getValue());
            // The delivery control shows BOB, the email method and its address, and keeps the fax
            // field disabled while email is chosen.
            assertEquals(BOB, this.<ComboBox<User>>node(form.delivery, "user").getValue());
            assertTrue(this.<RadioButton>node(form.delivery, "sentByEmail").isSelected());
            TextField to = node(form.delivery, "sentToEmail");
            assertEquals("carl@localhost", to.getText());
            assertTrue(this.<TextField>node(form.delivery, "sentToFax").isDisabled());
            to.setText("dora@localhost");
            // Two cc addresses separated by "; " must still leave the delivery form valid below.
            this.<TextField>node(form.delivery, "sentToEmailCc").setText("ed@localhost; fay@localhost");
        });
        Fx.run(() -> {
            // The same Letter and DocumentDelivery objects were edited in place, as the assertSame
            // checks above showed.
            assertEquals(BOB, letter.getApproved().getUser());
            assertEquals("dora@localhost", delivery.getEmail());
            assertEquals("ed@localhost; fay@localhost", delivery.getEmailCc());
            assertTrue(form.delivery.getController().formValidProperty().get());
            // switching the method drops the address
            this.<RadioButton>node(form.delivery, "sentByFax").fire();
        });
        Fx.run(() -> {
            assertEquals(DocumentDeliveryMethod.FAX, delivery.getMethod());
            assertNull(delivery.getEmail());
            assertNull(this.<TextField>node(form.delivery, "sentToEmail").getText());
        });
    }

    @Test
    void messageDialogListsAllUsers() throws Exception {
        List<Object> shown = Fx.call(() -> {
            // Cdi.get takes the control from the running container.
            MessageDialogControl control = Cdi.get(MessageDialogControl.class);
            Object[] seen = new Object[3];
            // Queued before showMessageDialog, and the test relies on the dialog being open when
            // this task runs. The task reads the dialog's state and closes it with Cancel so that
            // showMessageDialog returns.
            Platform.runLater(() -> {
                DialogPane pane = (DialogPane) Window.getWindows().stream()
                        .filter(w -> w.getScene() != null && w.getScene().getRoot() instanceof DialogPane)
                        .findFirst().get().getScene().getRoot();
                // Copies the items into a new list, taken before the dialog closes.
                seen[0] = FXCollections.observableArrayList(this.<ListView<?>>node(pane, "usersListView").getItems());
                seen[1] = this.<CheckBox>node(pane, "emailAllUsers").isSelected();
                seen[2] = pane.lookupButton(ButtonType.OK).isDisabled();
                ((javafx.scene.control.Button) pane.lookupButton(ButtonType.CANCEL)).fire();
            });
            control.showMessageDialog();
            return Arrays.asList(seen);
        });
        // Both users are listed, "email all users" is ticked and OK is enabled.
        assertEquals(Arrays.asList(ANN, BOB), shown.get(0));
        assertEquals(true, shown.get(1));
        assertEquals(false, shown.get(2));
    }
}
