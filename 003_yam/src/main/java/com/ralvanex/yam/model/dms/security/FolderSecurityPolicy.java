package com.ralvanex.yam.model.dms.security;

import com.ralvanex.yam.model.dms.Document;
import com.ralvanex.yam.model.dms.Folder;
import com.ralvanex.yam.model.user.User;

import lombok.NonNull;

/**
 * Basic policy to allow restrictions on the actions a given user can perform
 * with a Node.
 *
 * @param <F> the folder type
 */
public interface FolderSecurityPolicy<F extends Folder> extends NodeSecurityPolicy<F> {
    default boolean isCanAddFolder(@NonNull User user, Folder folder, @NonNull F parentFolder) {
        return true;
    }

    default boolean isCanAddDocument(@NonNull User user, Document document, @NonNull F parentFolder) {
        return true;
    }

}
