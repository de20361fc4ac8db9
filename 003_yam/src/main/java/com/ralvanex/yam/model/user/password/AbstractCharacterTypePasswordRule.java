/*
 * Base for password rules that pass when at least one character of the password satisfies the
 * subclass's matches test.
 */
package com.ralvanex.yam.model.user.password;

import com.ralvanex.util.lang.Nvl;
import com.ralvanex.yam.model.user.User;

public abstract class AbstractCharacterTypePasswordRule extends PasswordRule {

    public abstract boolean matches(char c);

    public AbstractCharacterTypePasswordRule(String message) {
        super(message);
    }

    @Override
    public boolean isValid(User user, String password) {
        // The loop returns on the first matching character; an empty password has none and fails.
        char[] chars = Nvl.nvl(password).toCharArray();
        for (Character c : chars) {
            if (matches(c)) {
                return true;
            }
        }
        return false;
    }

}
