/*
 * Defines the metamodel for UserAction: a shared UserAction_mm.INSTANCE plus nested property
 * classes for date, displayValue and user. Each one registers UserAction.class, a value type and a
 * property name with MetaModelProperty.
 */
package com.ralvanex.yam.model.user.action;

import com.ralvanex.util.metamodel.MetaModel;
import com.ralvanex.util.metamodel.MetaModelProperty;
import com.ralvanex.yam.model.user.User;

import java.util.Date;

public class UserAction_mm extends MetaModel {

    public static final UserAction_mm INSTANCE = new UserAction_mm();

    public static class date extends MetaModelProperty {

        public static final date INSTANCE = new date();

        public date() {
            super(UserAction.class, Date.class, "date");
        }
    }

    public static class displayValue extends MetaModelProperty {

        public static final displayValue INSTANCE = new displayValue();

        public displayValue() {
            super(UserAction.class, String.class, "displayValue");
        }
    }

    public static class user extends MetaModelProperty {

        public static final user INSTANCE = new user();

        public user() {
            // The value type is the User entity class, so this property describes a reference to a
            // whole User, not an id.
            super(UserAction.class, User.class, "user");
        }
    }

    public UserAction_mm() {
        super(UserAction.class);
    }

}
