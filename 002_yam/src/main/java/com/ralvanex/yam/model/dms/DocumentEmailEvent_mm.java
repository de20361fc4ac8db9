/*
 * Registers DocumentEmailEvent and its properties with the metamodel library. Each nested class
 * binds the event class, one value type and one name, and keeps a single shared INSTANCE built at
 * class initialization. Apart from the extra email property, the names and types match those in
 * DocumentEvent_mm, which describes DocumentEvent.
 */
package com.ralvanex.yam.model.dms;

import com.ralvanex.util.metamodel.MetaModel;
import com.ralvanex.util.metamodel.MetaModelProperty;
import com.ralvanex.yam.model.user.User;

import java.util.Date;

public class DocumentEmailEvent_mm extends MetaModel {

    public static final DocumentEmailEvent_mm INSTANCE = new DocumentEmailEvent_mm();

    public DocumentEmailEvent_mm() {
        super(DocumentEmailEvent.class);
    }

    public static class createdOn extends MetaModelProperty {

        public static final createdOn INSTANCE = new createdOn();

        public createdOn() {
            super(DocumentEmailEvent.class, Date.class, "createdOn");
        }
    }

    public static class email extends MetaModelProperty {

        public static final email INSTANCE = new email();

        public email() {
            // The only property not found in DocumentEvent_mm; it is registered as a plain String.
            super(DocumentEmailEvent.class, String.class, "email");
        }
    }

    public static class eventTypeDescription extends MetaModelProperty {

        public static final eventTypeDescription INSTANCE = new eventTypeDescription();

        public eventTypeDescription() {
            super(DocumentEmailEvent.class, String.class, "eventTypeDescription");
        }
    }

    public static class id extends MetaModelProperty {

        public static final id INSTANCE = new id();

        public id() {
            super(DocumentEmailEvent.class, Long.class, "id");
        }
    }

    public static class node extends MetaModelProperty {

        public static final node INSTANCE = new node();

        public node() {
            // The node property is typed with the general Node class, while revision below uses
            // Revision; both types come from this package.
            super(DocumentEmailEvent.class, Node.class, "node");
        }
    }

    public static class revision extends MetaModelProperty {

        public static final revision INSTANCE = new revision();

        public revision() {
            super(DocumentEmailEvent.class, Revision.class, "revision");
        }
    }

    public static class user extends MetaModelProperty {

        public static final user INSTANCE = new user();

        public user() {
            super(DocumentEmailEvent.class, User.class, "user");
        }
    }
}
