package com.ralvanex.yam.service.dms;

import com.ralvanex.yam.model.dms.Document;
import com.ralvanex.yam.model.dms.DocumentLockedException;
import com.ralvanex.yam.model.dms.Folder;
import com.ralvanex.yam.model.dms.Node;
import com.ralvanex.yam.model.dms.NodeEvent;
import com.ralvanex.yam.model.dms.Revision;

import java.util.Date;
import java.util.List;

import javax.ejb.Local;

/**
 * Local business interface: only callers in the same application reach it, with EJB local
 * pass-by-reference semantics. The batch operations take varargs, so a call with no ids compiles.
 * remove skips ids that do not exist. Lock and synchronisation checks are bypassed by
 * addNodeEvent, and by relocate when ts is null. addDocument returns the base Document type, while
 * addDocumentAndWorkingCopy returns the caller's own type T.
 */
@Local
public interface DmsService {

    /**
     * Find a node with the given id
     *
     * @param id found node id
     * @return the found node or {@code null} if there's no such node.
     */
    Node findNode(long id);

    /**
     * Find a revision with the given hash
     *
     * @param hash found revision hash
     * @return the found revision or {@code null} if there's no such revision.
     */
    Revision findRevision(String hash);

    /**
     * Find nodes with the given ids
     *
     * @param ids found node ids
     * @return the found nodes
     */
    List<Node> findNodes(List<Long> ids);

    /**
     * Rename one or more documents or folders
     *
     * @param id the ID of the node to rename
     * @param newName the new name for the node
     */
    void rename(long id, String newName);

    /**
     * Modify the notes one or more documents or folders
     *
     * @param id the ID of the node to modify notes for
     * @param notes the new notes
     */
    void notes(long id, String notes);


    /**
     * Trash one or more nodes
     *
     * @param ids trashed node ids
     */
    void trash(long... ids);

    /**
     * Untrash one or more nodes
     *
     * @param ids untrashed node ids
     */
    void untrash(long... ids);

    /**
     * Delete the given nodes. Any nodes that do not exist will be ignored
     *
     * @param ids removed nodes IDs
     */
    void remove(long... ids);

    /**
     * Move the given nodes to the new parent
     *
     * @param parentId the new parent ID
     * @param ids the node ids to move
     */
    void move(long parentId, long... ids);

    /**
     * Copy the given nodes to the new parent
     *
     * @param parentId the new parent ID
     * @param nodeIds the node ids to copy
     */
    void copy(long parentId, long... nodeIds);

    /**
     * Add a folder in the given parent
     *
     * @param parentId the ID of the new folder's parent
     * @param folderName the name of the new folder
     * @return the new Folder
     */
    Folder addFolder(long parentId, String folderName);

    /**
     * Add a document to the given folder's metamodel database.
     *
     * The revision and transfer, and it's LOB will not be persisted.
     *
     * @param <T> the document type
     * @param folderId the ID of the folder to add to.
     * @param deviceId the ID of the device that's adding the document
     * @param document the document to add
     *
     * @return the added document
     */
    <T extends Document> Document addDocument(long folderId, long deviceId, T document);

    /**
     * Add a documents to the given folder's metamodel database.
     *
     * The revision and transfer, and their LOBs will not be persisted.
     *
     * @param <T> the document type
     * @param folderId the ID of the folder
     * @param deviceId the ID of the device that's adding the documents
     * @param documents the documents to add
     *
     * @return the added documents
     */
    <T extends Document> List<T> addDocuments(long folderId, long deviceId, List<T> documents);

    /**
     * Add a document to the given folder's metamodel database. The database
     * will have a working copy of the document saved in the database.
     *
     * @param <T> the document type
     * @param folderId the ID of the folder to add to.
     * @param deviceId the ID of the device
     * @param document the document to add
     * @param lob The data for the initial revision
     * @return the added document
     */
    <T extends Document> T addDocumentAndWorkingCopy(long folderId, long deviceId, T document, String lob);

    /**
     * Lock a document for editing. If it's successfully locked the working copy
     * will be saved to the database where it can be modified before it's saved
     * as a new revision
     *
     * @param nodeId the ID of the node to lock
     * @return the document
     * @throws DocumentLockedException if the document is already locked, it
     * will provide the ID of the device that locked the document
     */
    Document lock(long nodeId) throws DocumentLockedException;

    /**
     * Create a working copy of a document. If the document is locked in another
     * host, it will throw a {@link DocumentLockedException}, with the ID of
     * that other host.
     *
     * @param uid the identifier of the new working copy
     * @param nodeId the ID of the document to create a working copy for
     * @param parentPath the parent path of the working copy
     * @throws DocumentLockedException if the document is locked by another yam
     * host
     */
    void createWorkingCopy(String uid, long nodeId, String parentPath) throws DocumentLockedException;

    /**
     * Save the working to the database as a document revision
     *
     * @param nodeId the ID of the node to add the document to
     * @param deviceId the ID of the device adding the document
     * @param revision the revision to be added
     * @return the new document added as a new revision
     */
    Document addRevision(long nodeId, long deviceId, Revision revision);

    /**
     * Set the given node's path. This can be for a path that's gone missing or
     * to move it.
     *
     * If it throws an {@link DocumentLockedException} a conflict needs to be
     * resolved
     *
     * @param nodeId node to relocate
     * @param newPath The new path to set, if it's a folder the children will be
     * added underneath
     * @param ts the timestamp when the relocation took place. Lock and
     * synchronisation are checked if this is provided.
     * @throws com.ralvanex.yam.model.dms.DocumentLockedException node is locked
     * by another device
     */
    void relocate(long nodeId, String newPath, Date ts) throws DocumentLockedException;

    /**
     * Unlock the document. Your device must be the lock holder and have a
     * working copy
     *
     * @param nodeId the ID of the node to unlock
     */
    void unlock(long nodeId);

    /**
     * Touch the working copy for a node with the timestamp given, this will be
     * used when a download is made and the upload queue is empty.
     *
     * @param nodeId the node locked to the working copy. Do nothing if there's
     * no such working copy/
     * @param deviceId the ID of the device
     * @param ts the timestamp of the revision
     */
    void touchWorkingCopy(long nodeId, long deviceId, Date ts);

    /**
     * Add the given NodeEvent to the database without checking if it's allowed.
     *
     * IMPORTANT: This is typically only used from the pull device to insert a
     * change coming from the push device. Locks and synchronisation is NOT
     * checked in the pulling device's database as it will be checked by the
     * pushing device.
     *
     * @param nodeEvent the event to add
     * @return the added event
     */
    <T extends NodeEvent> T addNodeEvent(T nodeEvent);

    /**
     * Revert a a nodes current revision to the given revision.
     *
     * @param revisionHash the hash of the revision to revert.
     * @return the updated document.
     */
    Document revertToRevision(String revisionHash);

}
