/*
 * Describes DocumentEvent for the metamodel library. Each nested property class ties the event
 * class to a value type and a property name and exposes one eagerly created INSTANCE. The event
 * points at a Node, a Revision and a User, and carries a Date, a Long id and a String description.
 */
package com.ralvanex.yam.model.dms;

import com.ralvanex.util.metamodel.MetaModel;
import com.ralvanex.util.metamodel.MetaModelProperty;
import com.ralvanex.yam.model.user.User;

import java.util.Date;

public class DocumentEvent_mm extends MetaModel {

    public static final DocumentEvent_mm INSTANCE = new DocumentEvent_mm();

    public DocumentEvent_mm() {
        super(DocumentEvent.class);
    }

    public static class createdOn extends MetaModelProperty {

        public static final createdOn INSTANCE = new createdOn();

        public createdOn() {
            super(DocumentEvent.class, Date.class, "createdOn");
        }
    }

    public static class eventTypeDescription extends MetaModelProperty {

        public static final eventTypeDescription INSTANCE = new eventTypeDescription();

        public eventTypeDescription() {
            super(DocumentEvent.class, String.class, "eventTypeDescription");
        }
    }

    public static class id extends MetaModelProperty {

        public static final id INSTANCE = new id();

        public id() {
            super(DocumentEvent.class, Long.class, "id");
        }
    }

    public static class node extends MetaModelProperty {

        public static final node INSTANCE = new node();

        public node() {
            // Registered with the base Node type, not Document, so the descriptor admits any Node.
            super(DocumentEvent.class, Node.class, "node");
        }
    }

    public static class revision extends MetaModelProperty {

        public static final revision INSTANCE = new revision();

        public revision() {
            // Revision comes from this package; FolderEvent_mm has no such property.
            super(DocumentEvent.class, Revision.class, "revision");
        }
    }

    public static class user extends MetaModelProperty {

        public static final user INSTANCE = new user();

        public user() {
            super(DocumentEvent.class, User.class, "user");
        }
    }
}
