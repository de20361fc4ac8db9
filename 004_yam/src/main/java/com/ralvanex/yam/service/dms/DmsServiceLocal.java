/*
 * Local EJB view of the document-management service. Besides id-based calls, it takes and returns
 * Folder, Node, Document and Revision entities that the implementation uses without merging or
 * copying.
 */
package com.ralvanex.yam.service.dms;

import com.ralvanex.yam.model.dms.Document;
import com.ralvanex.yam.model.dms.Folder;
import com.ralvanex.yam.model.dms.Node;
import com.ralvanex.yam.model.dms.NodeEvent;
import com.ralvanex.yam.model.dms.Revision;

import java.util.List;

import javax.ejb.Local;

@Local
public interface DmsServiceLocal {

	Folder getRoot();
	void trash(long...nodeIds);
	void untrash(long... nodeIds);
	Folder createRoot(String name);
        
	Document addDocument(Folder folder, byte[] data, String name);
	void addDocument(Folder folder, Document document);
	
	
	/**
	 * Implemented as a plain em.find, so the result is managed and null for an unknown id.
	 */
	Revision findRevisionLocal(String revisionId);
	Node findNodeLocal(long nodeId);
	
	Folder addFolder(long parentId, String title);
	void addFolder(long parentId, Folder folder);
	void addFolder(Folder parent, Folder folder);
	
	<T extends Document> Document addDocument(long folderId, long mirrorId, T document);
	
	void copy(long parentId, long...nodeIds);
	void move(Folder newParent, Node... nodes);
	void move(Folder newParent, List<Node> nodes);
	void rename(Node node, String name);
	/**
	 * Delegates to remove: every node is removed, then one flush and one event follow.
	 */
	void removeLocal(long... nodeIds);

	List<Node> copy(Folder parent, Node... nodes);
	
	void addRevision(Document document, Revision revision);
	
	<T extends NodeEvent> T addNodeEvent(T nodeEvent);
	
	void setQuota(Folder root, Long quota);

	
}
