/*
 * Base for the password checks; each rule pairs a test with the description reported when it
 * fails.
 */
package com.ralvanex.yam.model.user.password;

import com.ralvanex.yam.model.user.User;

import lombok.Getter;

@Getter
public abstract class PasswordRule {

    public abstract boolean isValid(User user, String password);
    private String description;

    public PasswordRule(String description) {
        this.description = description;
    }
}
