package com.ralvanex.yam.model.dms.security;

import com.ralvanex.yam.model.dms.Document;
import com.ralvanex.yam.model.user.User;

/**
 * Basic policy to allow restrictions on the actions a given user can perform
 * with a Node.
 *
 * @param <D> the document type
 */
public interface DocumentSecurityPolicy<D extends Document> extends NodeSecurityPolicy<D> {
    default boolean isLockable(User user, D document) {
        return true;
    }
    
    /**
     * Unlike every other default in these policies, this denies; an implementation must override
     * it to allow force unlocking.
     */
    default boolean isForceUnLockable(User user, D document) {
        return false;
    }

    default boolean isEditable(User user, D document) {
        return true;
    }

    default boolean isCanAddRevision(User user, D document) {
        return true;
    }
}
