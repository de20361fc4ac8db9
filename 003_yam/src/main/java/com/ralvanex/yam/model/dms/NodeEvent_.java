/*
 * JPA static metamodel for NodeEvent. It declares the node, creation time and user attributes on
 * top of Base_, and DocumentEvent_ and FolderEvent_ inherit them.
 */
package com.ralvanex.yam.model.dms;

import com.ralvanex.yam.model.Base_;
import com.ralvanex.yam.model.user.User;

import java.util.Date;

import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(NodeEvent.class)
public abstract class NodeEvent_ extends Base_
{
    public static volatile SingularAttribute<NodeEvent,Node> node;
    public static volatile SingularAttribute<NodeEvent,Date> createdOn;
    public static volatile SingularAttribute<NodeEvent,User> user;
}
