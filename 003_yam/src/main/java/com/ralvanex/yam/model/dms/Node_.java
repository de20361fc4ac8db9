/*
 * JPA static metamodel for Node, holding the attributes shared by Folder_ and Document_: title,
 * notes, parent folder, change and access times, storage entries, the trashed, removed and
 * read-only flags, and the node's events.
 */
package com.ralvanex.yam.model.dms;

import com.ralvanex.yam.model.Base_;
import com.ralvanex.yam.model.dms.storage.NodeStorage;

import java.util.Date;

import javax.persistence.metamodel.ListAttribute;
import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(Node.class)
public abstract class Node_ extends Base_
{
    public static volatile SingularAttribute<Node,String> title;
    public static volatile SingularAttribute<Node,String> notes;
    /**
     * The parent is typed as Folder, so a criteria path from any node to its container reaches the
     * Folder_ attributes.
     */
    public static volatile SingularAttribute<Node,Folder> parent;
    public static volatile SingularAttribute<Node,Date> changedOn;
    public static volatile SingularAttribute<Node,Date> accessedOn;
    public static volatile ListAttribute<Node,NodeStorage> storage;
    /**
     * These Boolean flag attributes can be passed to isTrue or isFalse when building criteria
     * predicates.
     */
    public static volatile SingularAttribute<Node,Boolean> trashed;
    public static volatile SingularAttribute<Node,Boolean> removed;
    public static volatile SingularAttribute<Node,Boolean> readOnly;
    public static volatile ListAttribute<Node, NodeEvent> events;
}
