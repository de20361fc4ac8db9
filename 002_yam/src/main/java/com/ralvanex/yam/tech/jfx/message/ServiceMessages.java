/*
 * Turns service exceptions into error messages attached to JavaFX views through the injected
 * JfxMessages, and clears such messages from nodes.
 */
package com.ralvanex.yam.tech.jfx.message;

import com.ralvanex.jfx.bind.View;
import com.ralvanex.jfx.message.JfxMessage;
import com.ralvanex.jfx.message.JfxMessages;
import com.ralvanex.yam.service.error.ServiceErrorCode;
import com.ralvanex.yam.service.error.ServiceException;

import javafx.scene.Node;
import javafx.scene.control.Control;

import javax.enterprise.context.ApplicationScoped;
import javax.inject.Inject;

import org.apache.commons.lang3.Validate;

@ApplicationScoped
public class ServiceMessages {

    @Inject
    private JfxMessages jfxMessages;

    public void addErrorMessage(View view, Control control, ServiceException e, ServiceErrorCode errorCode) {
        Validate.notNull(view);
        Validate.notNull(e);
        Validate.notNull(errorCode);
        // Only the detail for the requested error code is shown. If the exception holds none for
        // that code, nothing is added and no error is raised, and control is passed through
        // without being validated.
        ServiceException.ServiceErrorDetail error = e.getError(errorCode);
        if (error != null) {
            jfxMessages.addMessage(view, control, JfxMessage.error(error.getDisplayValue()));
        }
    }
    
    public void clearMessage(Node node) {
        Validate.notNull(node);
        jfxMessages.clearMessage(node);
    }
}
