package com.ralvanex.yam.model.template.model;

import com.ralvanex.yam.model.template.docmosis.TemplateId;
import com.ralvanex.yam.model.user.User;

import lombok.Getter;
import lombok.NonNull;

/**
 * Body of the email that tells a user how to log in: name, user name, password and the address
 * of the application. The values are copied from the user when the model is made.
 */
@Getter
public class LogonDetailsEmail implements DocumentModel {

    private final String fullName;
    private final String userName;
    private final String password;
    private final String baseUrl;

    public LogonDetailsEmail(@NonNull User user, String baseUrl) {
        this.fullName = user.getFullName();
        this.userName = user.getUserName();
        this.password = user.getPassword();
        this.baseUrl = baseUrl;
    }

    @Override
    public String getTemplateId() {
        return TemplateId.LOGON_DETAILS.name();
    }
}
