/*
 * Rule that rejects a password containing the user name anywhere, ignoring case.
 */
package com.ralvanex.yam.model.user.password;

import com.ralvanex.yam.model.user.User;

public class NoUserNamePasswordRule extends PasswordRule {

    public NoUserNamePasswordRule() {
        super("Must not contain your user name");
    }

    @Override
    public boolean isValid(User user, String password) {
        // For user name "bob" the password "MyBob1" lowers to "mybob1", contains "bob", and fails.
        if (password.toLowerCase().contains(user.getUserName().toLowerCase())) {
            return false;
        }
        return true;
    }

}
