/*
 * Form object holding a new password and its repeat for one user, checked at class level by
 * FieldMatch and by the Password constraint that PasswordValidator enforces on userPassword.
 */
package com.ralvanex.yam.model.user.password;

import com.ralvanex.util.validator.constraints.FieldMatch;
import com.ralvanex.yam.model.user.User;

import lombok.Getter;

@FieldMatch.List({
    @FieldMatch(first = "userPassword", second = "repeatPassword")
})
@Password(field = "userPassword")
@Getter
public class ChangePassword {

    // PasswordValidator reads the candidate through this method, so subclasses can supply the
    // password from elsewhere.
    public String getPassword() {
        return userPassword;
    }

    // Plain password changes always run the user's rules; ResetPassword overrides this.
    public boolean isSkipRules() {
        return false;
    }

    protected String userPassword;
    protected String repeatPassword;

    public final User user;

    public ChangePassword(User user) {
        this.user = user;
    }

    public void setUserPassword(String userPassword) {
        this.userPassword = userPassword;
    }

    public void setRepeatPassword(String repeatPassword) {
        this.repeatPassword = repeatPassword;
    }

}
