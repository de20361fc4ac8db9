/*
 * Holds the data a user message email is rendered from, which is the body read from a UserMessage
 * and the id of the template it fills. The shared TEMPLATE definition names that id, a label, the
 * template file "UserMessageEmail.odt" and the CONTENT type.
 */
package com.ralvanex.yam.model.document;

import com.ralvanex.yam.model.template.TemplateType;
import com.ralvanex.yam.model.template.definitions.TemplateDefinition;
import com.ralvanex.yam.model.template.model.DocumentModel;
import com.ralvanex.yam.ui.model.messaging.UserMessage;

import lombok.NonNull;

/**
 * Represents a user email sent from this system User.
 */
public class UserMessageEmailDocumentModel implements DocumentModel {

    public static final String TEMPLATE_ID = "UserMessageEmail";
    public static final TemplateDefinition TEMPLATE = new TemplateDefinition(TEMPLATE_ID, 
            "User Message Email", 
            TEMPLATE_ID + ".odt", 
            TemplateType.CONTENT);
    
    private final String messageBody;

    public UserMessageEmailDocumentModel(@NonNull UserMessage userMessage) {
        messageBody = userMessage.getBody();
    }

    @Override
    public String getTemplateId() {
        // This is the same id that TEMPLATE carries.
        return TEMPLATE_ID;
    }

    public String getMessageBody() {
        return messageBody;
    }
}
