/*
 * JPA static metamodel for NodeStorage: the persistence provider fills these static attributes
 * when it starts, and Criteria queries use them to name NodeStorage attributes type-safely instead
 * of by string.
 */
package com.ralvanex.yam.model.dms.storage;

import com.ralvanex.yam.model.Base_;
import com.ralvanex.yam.model.dms.Node;

import java.util.Date;

import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

/**
 * The StaticMetamodel class for {@link NodeStorage}
 * 
 */
@StaticMetamodel(NodeStorage.class)
public abstract class NodeStorage_ extends Base_ {


    /**
     * The declared types must match the NodeStorage fields, or the provider cannot populate these
     * attributes.
     */
    public static volatile SingularAttribute<NodeStorage, Node> node;
    public static volatile SingularAttribute<NodeStorage, Date> synchedChange;
    public static volatile SingularAttribute<NodeStorage, Date> synchBeat;
    public static volatile SingularAttribute<NodeStorage, String> synchError;
    public static volatile SingularAttribute<NodeStorage, StorageProvider> provider;
    public static volatile SingularAttribute<NodeStorage, Date> synchStart;
    public static volatile SingularAttribute<NodeStorage, Date> synchedOn;
    public static volatile SingularAttribute<NodeStorage, Integer> synchRetries;

}
