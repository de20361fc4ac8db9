package com.ralvanex.yam.model.dms.security;

import com.ralvanex.yam.model.dms.Node;
import com.ralvanex.yam.model.user.User;

/**
 * Basic policy to allow restrictions on the actions a given user can perform
 * with a Node.
 *
 * @param <N> the node type
 */
public interface NodeSecurityPolicy<N extends Node> {

    /**
     * Every default grants the action without inspecting user or node; implementations override
     * only what they restrict.
     */
    default boolean isTrashable(User user, N node) {
        return true;
    }

    default boolean isUntrashable(User user, N node) {
        return true;
    }

    default boolean isRemovable(User user, N node) {
        return true;
    }

    default boolean isMovable(User user, N node) {
        return true;
    }

    default boolean isRenamable(User user, N node) {
        return true;
    }

    /**
     * Checks are independent: denying read does not deny copy, move or trash.
     */
    default boolean isReadable(User user, N node) {
        return true;
    }

    default boolean isCopyable(User user, N node) {
        return true;
    }

    default boolean isNotesEditable(User user, N node) {
        return true;
    }
}
