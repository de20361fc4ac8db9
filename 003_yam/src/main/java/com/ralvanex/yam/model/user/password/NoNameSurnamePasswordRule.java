/*
 * Rule that rejects a password containing any longer part of the user's full name, ignoring case.
 */
package com.ralvanex.yam.model.user.password;

import com.ralvanex.yam.model.user.User;

public class NoNameSurnamePasswordRule extends PasswordRule {

    public NoNameSurnamePasswordRule() {
        super("Must not contain your name or surname");
    }

    @Override
    public boolean isValid(User user, String password) {
        String fullName = user.getFullName();
        if (fullName != null) {
            // Splits on single spaces and skips parts of one or two characters; for "Al Smith"
            // only "smith" is checked, so "xSmith9" fails and "al12345" passes. A null full name
            // always passes.
            for (String part : fullName.split(" ")) {
                if (part.length() > 2) {
                    if (password.toLowerCase().contains(part.toLowerCase())) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

}
