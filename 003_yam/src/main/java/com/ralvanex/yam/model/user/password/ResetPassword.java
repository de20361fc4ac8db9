/*
 * Reset form extending ChangePassword that either generates a random password or takes one typed
 * in. The constructor picks the mode and the email and display options from the user's email,
 * setPasswordMode can switch it, and getPassword and isSkipRules follow the current mode so
 * validation skips rules for generated passwords.
 */
package com.ralvanex.yam.model.user.password;

import com.ralvanex.yam.model.user.User;

import java.util.UUID;

import lombok.Getter;
import lombok.NonNull;
import lombok.Setter;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Validate;

@Getter
@Setter
public class ResetPassword extends ChangePassword {

    @Override
    public String getPassword() {
        String password;
        if (passwordMode == PasswordMode.GENERATE) {
            password = generatedPassword;
        } else {
            password = userPassword;
        }
        return password;
    }

    private PasswordMode passwordMode;

    public void setPasswordMode(PasswordMode passwordMode) {
        // A null mode is rejected with an exception from Validate.
        Validate.notNull(passwordMode);
        this.passwordMode = passwordMode;
        // Clears typed values so switching back to ENTER starts with empty fields.
        if (passwordMode == PasswordMode.GENERATE) {
            userPassword = null;
            repeatPassword = null;
        }
    }
    private final String generatedPassword;
    private boolean changePassword;
    private boolean emailPassword;
    private boolean showGeneratedPassword;
    private String emailAddress;
    private boolean validEmailAddress;

    public ResetPassword(@NonNull User user) {
        super(user);
        // Fixed when the object is built: the first eight characters of a random UUID string.
        generatedPassword = UUID.randomUUID().toString().substring(0, 8);
        // With any email the reset generates a password and forces a change at next login.
        if (user.getEmail() != null) {
            passwordMode = PasswordMode.GENERATE;
            changePassword = true;
            // A blank email becomes null here, so for "  " the mode is still GENERATE but
            // emailPassword is false and showGeneratedPassword true.
            emailAddress = StringUtils.defaultIfBlank(user.getEmail(), null);
            validEmailAddress = true;
        } else {
            passwordMode = PasswordMode.ENTER;
            changePassword = false;
            emailAddress = null;
            validEmailAddress = false;
        }

        // The generated password is either emailed or shown on screen, depending on whether a
        // usable address exists.
        if (emailAddress != null) {
            emailPassword = true;
            showGeneratedPassword = false;
        } else {
            emailPassword = false;
            showGeneratedPassword = true;
        }
    }

    /**
     * Generated passwords bypass the user's password rules.
     */
    @Override
    public boolean isSkipRules() {
        return passwordMode == PasswordMode.GENERATE;

    }

    public enum PasswordMode {

        ENTER, GENERATE;
    }

}
