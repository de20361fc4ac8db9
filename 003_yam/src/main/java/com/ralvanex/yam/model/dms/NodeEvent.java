package com.ralvanex.yam.model.dms;

import com.ralvanex.yam.model.Base;
import com.ralvanex.yam.model.user.User;

import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.Inheritance;
import javax.persistence.InheritanceType;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;
import javax.validation.constraints.NotNull;

import lombok.AccessLevel;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.NonNull;

/**
 * A stored event in the history of a node: what happened (the subclass), to which node, by whom and
 * when.
 *
 * @param <T> the node type
 */
@Entity
@Table(name = "DMSNODEEVENT")
@Inheritance(strategy = InheritanceType.SINGLE_TABLE)
@NoArgsConstructor(access = AccessLevel.PROTECTED)
public abstract class NodeEvent<T extends Node> extends Base {

    static final long serialVersionUID = 1L;

    @NotNull
    @ManyToOne(targetEntity = Node.class)
    private Node node;

    @NotNull
    @Getter
    @Temporal(TemporalType.TIMESTAMP)
    private Date createdOn = new Date();

    @NotNull
    @Getter
    @ManyToOne
    private User user;

    protected NodeEvent(@NonNull Node node, @NonNull User user) {
        this.node = node;
        this.user = user;
    }

    public T getNode() {
        return (T) node;
    }

    /**
     * The description of the concrete class's {@link NodeEventType}.
     */
    public String getEventTypeDescription() {
        NodeEventType type = getClass().getAnnotation(NodeEventType.class);
        return type != null ? type.description() : null;
    }
}
