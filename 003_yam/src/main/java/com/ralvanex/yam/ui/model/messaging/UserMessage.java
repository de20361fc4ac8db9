/*
 * Mutable bean holding a message's subject, body, two delivery flags and an optional list of
 * users, each set through its own setter.
 */
package com.ralvanex.yam.ui.model.messaging;

import com.ralvanex.yam.model.user.User;

import java.util.List;

public class UserMessage {

    private String subject;
    private String body;
    /**
     * Both flags default to true, so a newly constructed message has them set until a setter
     * clears them.
     */
    private boolean emailAllUsers = true;
    private boolean appMessage = true;
    private List<User> users;

    public UserMessage() {
    }

    public String getSubject() {
        return subject;
    }

    public String getBody() {
        return body;
    }

    public boolean isEmailAllUsers() {
        return emailAllUsers;
    }

    public boolean isAppMessage() {
        return appMessage;
    }

    public List<User> getUsers() {
        return users;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public void setEmailAllUsers(boolean emailAllUsers) {
        this.emailAllUsers = emailAllUsers;
    }

    public void setAppMessage(boolean appMessage) {
        this.appMessage = appMessage;
    }

    /**
     * Keeps the caller's list reference as is, so later changes to that list show through
     * getUsers.
     */
    public void setUsers(List<User> users) {
        this.users = users;
    }
    
    
}
