/*
 * Defines the metamodel for ChangePassword, with one singleton plus a nested MetaModelProperty
 * class for each property: the new password, its repetition, the user's current password, the user
 * and a skip-rules flag. Each constructor passes ChangePassword.class, the value type and the
 * property name.
 */
package com.ralvanex.yam.model.user.password;

import com.ralvanex.util.metamodel.MetaModel;
import com.ralvanex.util.metamodel.MetaModelProperty;
import com.ralvanex.yam.model.user.User;

public class ChangePassword_mm extends MetaModel {

    public static final ChangePassword_mm INSTANCE = new ChangePassword_mm();

    public static class password extends MetaModelProperty {

        public static final password INSTANCE = new password();

        public password() {
            super(ChangePassword.class, String.class, "password");
        }
    }

    public static class repeatPassword extends MetaModelProperty {

        public static final repeatPassword INSTANCE = new repeatPassword();

        public repeatPassword() {
            super(ChangePassword.class, String.class, "repeatPassword");
        }
    }

    public static class skipRules extends MetaModelProperty {

        public static final skipRules INSTANCE = new skipRules();

        public skipRules() {
            // Boxed Boolean is the value type, as in the User metamodel's flag properties.
            super(ChangePassword.class, Boolean.class, "skipRules");
        }
    }

    public static class user extends MetaModelProperty {

        public static final user INSTANCE = new user();

        public user() {
            // Refers to the User entity type from the user package, so this property holds a User
            // object rather than an id.
            super(ChangePassword.class, User.class, "user");
        }
    }

    public static class userPassword extends MetaModelProperty {

        public static final userPassword INSTANCE = new userPassword();

        public userPassword() {
            // Kept as a separate String property alongside password and repeatPassword, so the
            // three values are described independently.
            super(ChangePassword.class, String.class, "userPassword");
        }
    }

    public ChangePassword_mm() {
        super(ChangePassword.class);
    }

}
