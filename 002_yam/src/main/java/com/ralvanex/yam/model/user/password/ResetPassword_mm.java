/*
 * Defines the metamodel for ResetPassword. There is one ResetPassword_mm.INSTANCE plus a nested
 * MetaModelProperty class per property, each with a static INSTANCE. Every property constructor
 * passes ResetPassword.class, the value's Java type and the property name string. The properties
 * mix String password fields, several Boolean flags, a User reference and a passwordMode typed
 * with a type nested in ResetPassword. Nested property singletons are created when their nested
 * class is first used, independent of the outer INSTANCE.
 */
package com.ralvanex.yam.model.user.password;

import com.ralvanex.util.metamodel.MetaModel;
import com.ralvanex.util.metamodel.MetaModelProperty;
import com.ralvanex.yam.model.user.User;

public class ResetPassword_mm extends MetaModel {

    public static final ResetPassword_mm INSTANCE = new ResetPassword_mm();

    public static class changePassword extends MetaModelProperty {

        public static final changePassword INSTANCE = new changePassword();

        public changePassword() {
            // Boxed Boolean type, matching the changePassword property in User_mm, which is
            // declared there with the same name and type.
            super(ResetPassword.class, Boolean.class, "changePassword");
        }
    }

    public static class emailAddress extends MetaModelProperty {

        public static final emailAddress INSTANCE = new emailAddress();

        public emailAddress() {
            // Typed as String, unlike the validEmailAddress property further down, which is a
            // separate Boolean.
            super(ResetPassword.class, String.class, "emailAddress");
        }
    }

    public static class emailPassword extends MetaModelProperty {

        public static final emailPassword INSTANCE = new emailPassword();

        public emailPassword() {
            // One of several Boolean flags here, alongside changePassword, showGeneratedPassword,
            // skipRules and validEmailAddress.
            super(ResetPassword.class, Boolean.class, "emailPassword");
        }
    }

    public static class generatedPassword extends MetaModelProperty {

        public static final generatedPassword INSTANCE = new generatedPassword();

        public generatedPassword() {
            // A separate String property from password and repeatPassword, so a generated value
            // and typed values are described independently.
            super(ResetPassword.class, String.class, "generatedPassword");
        }
    }

    public static class password extends MetaModelProperty {

        public static final password INSTANCE = new password();

        public password() {
            super(ResetPassword.class, String.class, "password");
        }
    }

    public static class passwordMode extends MetaModelProperty {

        public static final passwordMode INSTANCE = new passwordMode();

        public passwordMode() {
            // The value type is ResetPassword.PasswordMode, a type declared inside ResetPassword,
            // rather than a JDK type.
            super(ResetPassword.class, ResetPassword.PasswordMode.class, "passwordMode");
        }
    }

    public static class repeatPassword extends MetaModelProperty {

        public static final repeatPassword INSTANCE = new repeatPassword();

        public repeatPassword() {
            super(ResetPassword.class, String.class, "repeatPassword");
        }
    }

    public static class showGeneratedPassword extends MetaModelProperty {

        public static final showGeneratedPassword INSTANCE = new showGeneratedPassword();

        public showGeneratedPassword() {
            super(ResetPassword.class, Boolean.class, "showGeneratedPassword");
        }
    }

    public static class skipRules extends MetaModelProperty {

        public static final skipRules INSTANCE = new skipRules();

        public skipRules() {
            super(ResetPassword.class, Boolean.class, "skipRules");
        }
    }

    public static class user extends MetaModelProperty {

        public static final user INSTANCE = new user();

        public user() {
            // References the User entity class, like the user property in ChangePassword_mm.
            super(ResetPassword.class, User.class, "user");
        }
    }

    public static class userPassword extends MetaModelProperty {

        public static final userPassword INSTANCE = new userPassword();

        public userPassword() {
            super(ResetPassword.class, String.class, "userPassword");
        }
    }

    public static class validEmailAddress extends MetaModelProperty {

        public static final validEmailAddress INSTANCE = new validEmailAddress();

        public validEmailAddress() {
            super(ResetPassword.class, Boolean.class, "validEmailAddress");
        }
    }

    /**
     * Passes only ResetPassword.class to MetaModel. Property instances are not passed in here.
     */
    public ResetPassword_mm() {
        super(ResetPassword.class);
    }

}
