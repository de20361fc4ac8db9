/*
 * Drives two forms through the binding framework: a change-password controller built from bare
 * JavaFX controls, and a small fax form bound to a DocumentDelivery through a text-to-PhoneNumber
 * converter. Each test types text into fields. In a later step it checks what reached the model,
 * whether the form counts as modified or valid, and which style classes a field carries. A Weld
 * container holding only Binder and ValidatorProducer is started once for the class and shut down
 * after all tests.
 */
package com.ralvanex.yam.ui.jfx.user;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralvanex.jfx.Fx;
import com.ralvanex.jfx.bind.Bind;
import com.ralvanex.jfx.bind.BindModel;
import com.ralvanex.jfx.bind.Binder;
import com.ralvanex.jfx.bind.BindingController;
import com.ralvanex.yam.model.delivery.DocumentDelivery;
import com.ralvanex.yam.model.delivery.DocumentDelivery_mm;
import com.ralvanex.yam.model.phone.PhoneNumber;
import com.ralvanex.yam.model.user.User;
import com.ralvanex.yam.tech.ValidatorProducer;
import com.ralvanex.yam.ui.jfx.bind.converter.PhoneNumberConverter;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.scene.control.PasswordField;
import javafx.scene.control.TextField;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.VBox;

import org.jboss.weld.environment.se.Weld;
import org.jboss.weld.environment.se.WeldContainer;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The binding framework as the client's forms use it. Each Fx step runs after the pulse that
 * completes the edits of the step before it.
 */
class FormBindingTest {

    private static WeldContainer weld;

    @BeforeAll
    static void start() throws Exception {
        Fx.start();
        // Discovery is off, so the container knows only the two classes added here.
        weld = new Weld().disableDiscovery().addBeanClasses(Binder.class, ValidatorProducer.class).initialize();
    }

    @AfterAll
    static void stop() {
        weld.shutdown();
    }

    @Test
    void changePasswordFieldsWriteTheModelAndValidateIt() throws Exception {
        // The controls and the root node are assigned before initialize(), and the user is set
        // before any text is typed.
        ChangePasswordController form = Fx.call(() -> {
            ChangePasswordController c = new ChangePasswordController();
            c.password = new PasswordField();
            c.repeatPassword = new PasswordField();
            c.passwordRules = new VBox();
            c.setRootNode(new GridPane());
            c.initialize();
            User alice = new User();
            alice.setId(1L);
            alice.setUserName("alice");
            c.setUser(alice);
            c.password.setText("Tr1cky-Pass");
            // The repeat lacks the final 's', so the next step must see the form invalid while the
            // model already holds the first field's text.
            c.repeatPassword.setText("Tr1cky-Pas");
            return c;
        });
        Fx.run(() -> {
            assertEquals("Tr1cky-Pass", form.getValue().get().getUserPassword());
            assertTrue(form.formModifiedProperty().get());
            assertFalse(form.formValidProperty().get(), "repeat differs");
            form.repeatPassword.setText("Tr1cky-Pass");
        });
        Fx.run(() -> {
            assertTrue(form.formValidProperty().get());
            // Both fields now match, but the password contains the user name "alice" set above, so
            // validation fails again.
            form.password.setText("Tr1cky-alice");
            form.repeatPassword.setText("Tr1cky-alice");
        });
        Fx.run(() -> assertFalse(form.formValidProperty().get(), "contains the user name"));
    }

    /**
     * Bound like the fax field of DocumentDeliveryController.
     */
    static class FaxForm extends BindingController {

        /**
         * The converter turns the field text into a PhoneNumber for the model's fax property, and
         * the model's number back into text.
         */
        @Bind(property = DocumentDelivery_mm.fax.class, converter = PhoneNumberConverter.class)
        final TextField fax = new TextField();

        @BindModel
        final ObjectProperty<DocumentDelivery> delivery = new SimpleObjectProperty<>();
    }

    @Test
    void converterTurnsFieldTextIntoPhoneNumbers() throws Exception {
        FaxForm form = Fx.call(() -> {
            FaxForm f = new FaxForm();
            f.initialize();
            DocumentDelivery d = new DocumentDelivery();
            d.setFax(new PhoneNumber("+61 2 9876 5432"));
            f.delivery.set(d);
            // Setting the model fills the field: the stored international number is shown in
            // national form.
            assertEquals("(02) 9876 5432", f.fax.getText());
            f.fax.setText("+44 20 7946 0958");
            return f;
        });
        Fx.run(() -> {
            // Typed text reaches the model normalised to a plus sign and digits, with the spaces
            // removed.
            assertEquals("+442079460958", form.delivery.get().getFax().getValue());
            assertTrue(form.formValidProperty().get());
            // Two digits do not convert, so the form turns invalid and the field gets the
            // validation-error style class.
            form.fax.setText("12");
        });
        Fx.run(() -> {
            assertFalse(form.formValidProperty().get());
            assertTrue(form.fax.getStyleClass().contains("validation-error"));
            // Blank text clears the fax to null, which the form accepts as valid.
            form.fax.setText(" ");
        });
        Fx.run(() -> {
            assertNull(form.delivery.get().getFax());
            assertTrue(form.formValidProperty().get());
        });
    }
}
