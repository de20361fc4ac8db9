/*
 * Rule that limits password length to an inclusive range given at construction.
 */
package com.ralvanex.yam.model.user.password;

import com.ralvanex.util.lang.Nvl;
import com.ralvanex.yam.model.user.User;

public class UserPasswordLengthRule extends PasswordRule {

    private final int min;
    private final int max;

    public UserPasswordLengthRule(int min, int max) {
        super("Must be between " + min + " and " + max + " characters long");
        this.min = min;
        this.max = max;
    }

    @Override
    public boolean isValid(User user, String password) {
        int l = Nvl.nvl(password).length();
        // Both bounds are inclusive: with min 8 and max 20, lengths 8 and 20 pass while 7 and 21
        // fail.
        return l >= min && l <= max;
    }

}
