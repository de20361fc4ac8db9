/*
 * Describes FolderEvent for the metamodel library. Each nested class ties the event class to one
 * value type and one property name and exposes a shared INSTANCE. It has the same properties as
 * DocumentEvent_mm, minus revision.
 */
package com.ralvanex.yam.model.dms;

import com.ralvanex.util.metamodel.MetaModel;
import com.ralvanex.util.metamodel.MetaModelProperty;
import com.ralvanex.yam.model.user.User;

import java.util.Date;

public class FolderEvent_mm extends MetaModel {

    public static final FolderEvent_mm INSTANCE = new FolderEvent_mm();

    public FolderEvent_mm() {
        // Binds the outer metamodel to FolderEvent; every nested property names that same class as
        // its owner.
        super(FolderEvent.class);
    }

    public static class createdOn extends MetaModelProperty {

        public static final createdOn INSTANCE = new createdOn();

        public createdOn() {
            super(FolderEvent.class, Date.class, "createdOn");
        }
    }

    public static class eventTypeDescription extends MetaModelProperty {

        public static final eventTypeDescription INSTANCE = new eventTypeDescription();

        public eventTypeDescription() {
            super(FolderEvent.class, String.class, "eventTypeDescription");
        }
    }

    public static class id extends MetaModelProperty {

        public static final id INSTANCE = new id();

        public id() {
            super(FolderEvent.class, Long.class, "id");
        }
    }

    public static class node extends MetaModelProperty {

        public static final node INSTANCE = new node();

        public node() {
            // Typed with Node rather than Folder, so the descriptor alone does not narrow the node
            // to a folder.
            super(FolderEvent.class, Node.class, "node");
        }
    }

    public static class user extends MetaModelProperty {

        public static final user INSTANCE = new user();

        public user() {
            super(FolderEvent.class, User.class, "user");
        }
    }
}
