/*
 * Defines a metamodel for User. There is one Media_mm-style singleton, User_mm.INSTANCE, plus one
 * nested MetaModelProperty subclass per property, each with its own static INSTANCE. Every
 * property constructor passes the owning class (User.class), the value's Java type and the
 * property name as a string. Java initializes nested classes separately, so a property's INSTANCE
 * is created on first use of that nested class, not when User_mm.INSTANCE is created. The
 * constructors are public, so callers can also create new instances alongside the shared ones.
 */
package com.ralvanex.yam.model.user;

import com.ralvanex.util.metamodel.MetaModel;
import com.ralvanex.util.metamodel.MetaModelProperty;

import java.util.Date;
import java.util.List;
import java.util.Set;

public class User_mm extends MetaModel {

    /**
     * Built during User_mm class initialization. It calls the constructor below, which hands only
     * User.class to MetaModel.
     */
    public static final User_mm INSTANCE = new User_mm();

    public static class active extends MetaModelProperty {

        public static final active INSTANCE = new active();

        public active() {
            // Boxed Boolean rather than boolean is passed as the value type. The same holds for
            // changePassword and online.
            super(User.class, Boolean.class, "active");
        }
    }

    public static class changePassword extends MetaModelProperty {

        public static final changePassword INSTANCE = new changePassword();

        public changePassword() {
            super(User.class, Boolean.class, "changePassword");
        }
    }

    public static class contactId extends MetaModelProperty {

        public static final contactId INSTANCE = new contactId();

        public contactId() {
            // Typed as Long, so the described value is a numeric identifier, not a reference to a
            // contact object.
            super(User.class, Long.class, "contactId");
        }
    }

    public static class displayValue extends MetaModelProperty {

        public static final displayValue INSTANCE = new displayValue();

        public displayValue() {
            super(User.class, String.class, "displayValue");
        }
    }

    public static class email extends MetaModelProperty {

        public static final email INSTANCE = new email();

        public email() {
            super(User.class, String.class, "email");
        }
    }

    public static class fullEmailAddress extends MetaModelProperty {

        public static final fullEmailAddress INSTANCE = new fullEmailAddress();

        public fullEmailAddress() {
            super(User.class, String.class, "fullEmailAddress");
        }
    }

    public static class fullName extends MetaModelProperty {

        public static final fullName INSTANCE = new fullName();

        public fullName() {
            super(User.class, String.class, "fullName");
        }
    }

    public static class groups extends MetaModelProperty {

        public static final groups INSTANCE = new groups();

        public groups() {
            // Only the raw Set.class is recorded. The element type of the groups collection is not
            // part of this metadata.
            super(User.class, Set.class, "groups");
        }
    }

    public static class id extends MetaModelProperty {

        public static final id INSTANCE = new id();

        public id() {
            super(User.class, Long.class, "id");
        }
    }

    public static class lastRequestDate extends MetaModelProperty {

        public static final lastRequestDate INSTANCE = new lastRequestDate();

        public lastRequestDate() {
            // Typed as java.util.Date, the same type used for Media and UserAction dates.
            super(User.class, Date.class, "lastRequestDate");
        }
    }

    public static class mobile extends MetaModelProperty {

        public static final mobile INSTANCE = new mobile();

        public mobile() {
            super(User.class, String.class, "mobile");
        }
    }

    public static class notes extends MetaModelProperty {

        public static final notes INSTANCE = new notes();

        public notes() {
            super(User.class, String.class, "notes");
        }
    }

    public static class online extends MetaModelProperty {

        public static final online INSTANCE = new online();

        public online() {
            super(User.class, Boolean.class, "online");
        }
    }

    public static class password extends MetaModelProperty {

        public static final password INSTANCE = new password();

        public password() {
            // Described as a plain String property; this metadata does not say how the value is
            // encoded.
            super(User.class, String.class, "password");
        }
    }

    public static class passwordRules extends MetaModelProperty {

        public static final passwordRules INSTANCE = new passwordRules();

        public passwordRules() {
            // Raw List.class is recorded, so, as with groups, the element type of the rules list
            // is not captured here.
            super(User.class, List.class, "passwordRules");
        }
    }

    public static class userName extends MetaModelProperty {

        public static final userName INSTANCE = new userName();

        public userName() {
            super(User.class, String.class, "userName");
        }
    }

    /**
     * This public constructor lets more User_mm instances exist besides INSTANCE; each one passes
     * User.class to the superclass.
     */
    public User_mm() {
        super(User.class);
    }

}
