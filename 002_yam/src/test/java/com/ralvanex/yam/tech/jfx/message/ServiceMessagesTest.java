/*
 * Starts a Weld container with ServiceMessages and JfxMessages, then passes addErrorMessage a
 * ServiceException coded USER_DUPLICATE_NAME for the user "bob". It checks the text field's
 * tooltip and style class after each step. The message is applied only when the exception's code
 * equals the code passed in, and clearMessage removes both the tooltip and the validation-error
 * class.
 */
package com.ralvanex.yam.tech.jfx.message;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralvanex.jfx.Fx;
import com.ralvanex.jfx.bind.View;
import com.ralvanex.jfx.message.JfxMessages;
import com.ralvanex.yam.service.error.ServiceErrorCode;
import com.ralvanex.yam.service.error.ServiceException;

import javafx.scene.control.TextField;
import javafx.scene.layout.VBox;

import org.jboss.weld.environment.se.Weld;
import org.jboss.weld.environment.se.WeldContainer;
import org.junit.jupiter.api.Test;

/**
 * A form shows the detail of a service error on the field it concerns.
 */
class ServiceMessagesTest {

    @Test
    void errorDetailIsShownOnTheControlAndCleared() throws Exception {
        Fx.start();
        try (WeldContainer weld = new Weld().disableDiscovery().addBeanClasses(ServiceMessages.class, JfxMessages.class).initialize()) {
            ServiceMessages messages = weld.select(ServiceMessages.class).get();
            TextField userName = new TextField("bob");
            View view = new View(new VBox(userName));
            // The value after the code, "bob", is filled into the message text shown below.
            ServiceException e = new ServiceException(ServiceErrorCode.USER_DUPLICATE_NAME, "bob");

            // The expected code differs from the exception's code, so the field is left unchanged.
            messages.addErrorMessage(view, userName, e, ServiceErrorCode.SERVICE_UNAVAILABLE);
            Fx.run(() -> assertNull(userName.getTooltip(), "not this exception's error"));

            // The codes now match, so the tooltip text and the validation-error style class are
            // both set.
            messages.addErrorMessage(view, userName, e, ServiceErrorCode.USER_DUPLICATE_NAME);
            Fx.run(() -> {
                assertEquals("The user bob already exists", userName.getTooltip().getText());
                assertTrue(userName.getStyleClass().contains("validation-error"));
            });

            messages.clearMessage(userName);
            Fx.run(() -> {
                assertNull(userName.getTooltip());
                assertFalse(userName.getStyleClass().contains("validation-error"));
            });
        }
    }
}
