/*
 * Stateless EJB that manages a tree of folders and documents, with their revisions, mirrors and
 * working copies, through one JPA EntityManager. Most mutating methods look up or lock the
 * entities, apply the change through the entity's own method with the logged-in user, flush, and
 * then hand the affected nodes to the event publisher. The publisher is therefore called only
 * after pending SQL has been sent. Methods meant for callers outside the transaction return copies
 * built by JPAUtils.copy with a CopyGroup from cgProducer. The overloads that take a Folder, Node
 * or Document work on the objects they are given.
 */
package com.ralvanex.yam.service.dms;

import com.ralvanex.util.jpa.JPAUtils;
import com.ralvanex.util.logging.Logged;
import com.ralvanex.yam.domain.copy.CopyGroupProducer;
import com.ralvanex.yam.model.dms.Document;
import com.ralvanex.yam.model.dms.DocumentLockedException;
import com.ralvanex.yam.model.dms.Folder;
import com.ralvanex.yam.model.dms.FolderId;
import com.ralvanex.yam.model.dms.Node;
import com.ralvanex.yam.model.dms.NodeEvent;
import com.ralvanex.yam.model.dms.Revision;
import com.ralvanex.yam.model.dms.mirror.Mirror;
import com.ralvanex.yam.model.user.User;
import com.ralvanex.yam.service.dms.push.DmsEventPublisher;
import com.ralvanex.yam.service.tracking.Tracked;
import com.ralvanex.yam.service.user.UserServiceLocal;
import com.ralvanex.yam.tech.Yam;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.ejb.EJB;
import javax.ejb.LocalBean;
import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.inject.Inject;
import javax.persistence.EntityManager;
import javax.persistence.LockModeType;
import javax.validation.Validator;

import lombok.NonNull;

import org.apache.commons.lang3.Validate;
import org.eclipse.persistence.sessions.CopyGroup;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Logged
@Tracked
@Stateless
@LocalBean
public class DmsServiceImpl implements DmsServiceLocal, DmsService {
    private static final Logger log = LoggerFactory.getLogger(DmsServiceImpl.class);
	
	/**
	 * Every lookup, lock, persist and flush below goes through this persistence context.
	 */
	@Inject
	@Yam
	protected EntityManager em;		
	/**
	 * Source of the acting user; getUser turns a null answer into an exception.
	 */
	@EJB
	private UserServiceLocal userService;
	
	/**
	 * Told about added, modified, moved, trashed, untrashed and removed nodes, each time after a
	 * flush.
	 */
	@Inject
	@YamDms
	private DmsEventPublisher eventPublisher;
	
	@Inject
	private Validator validator;
        
    /**
     * Supplies the CopyGroup that decides how much of the entity graph JPAUtils.copy takes along.
     */
    @Inject
    private CopyGroupProducer cgProducer;

	//**********************************************************************
	//
	// single instance lookup
	// 		* these do not have a transactional context and will lookup detached copies of entities
	//
	//**********************************************************************	
	
	@TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
	@SuppressWarnings({"unchecked"})
    public Node findNode(long id) {
    	// With NOT_SUPPORTED no transaction is open, and find gives null for an unknown id.
    	Node n = em.find(Node.class, id);
        return JPAUtils.copy(em, cgProducer.newNode(), n);
		
    }	
	

	@TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
	@SuppressWarnings({"unchecked"})
	public List<Node> findNodes(List<Long> ids) {
		List<Node> ret = new ArrayList<Node>();
		for (Long id : ids) {
			// An id with no node adds null, so the result stays aligned with the order of ids.
			Node n = em.find(Node.class, id);			
			ret.add(n);
		}
        return JPAUtils.copy(em, cgProducer.newNode(), ret);
    }	
	
	
	/**
	 * Adds a new folder under an existing folder.
	 * @param parentId id of the folder that will be the parent of the new folder
	 * @param title title for the new Folder
	 * @return detached copy of the new Folder
	 */
	@Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
	public Folder addFolder(long parentId, @NonNull String title) {
		// findLocal throws for an unknown id, and an id that names a document fails at the cast.
		Folder parent = (Folder) findLocal(parentId);
		Validate.notNull(parent, "no folder for id %s", parentId);
		Folder ret = parent.addFolder(title, getUser());
		// Flushing first means the insert has reached the database before listeners hear of the
		// folder.
		em.flush();		 
		eventPublisher.nodesAdded(ret);
		
        return JPAUtils.copy(em, cgProducer.newNode(), ret);
	}
	
	@Override
	public void addFolder(long parentId, Folder folder) {
    	 Folder parent = (Folder) findLocal(parentId);
	     Validate.notNull(parent, "no folder for id %s", parentId);    	 
    	 addFolder(parent, folder);
	}
	
    @Override
	public void addFolder(Folder parent, Folder folder) {
        log.debug("addFolder {}, parent managed: {}", folder.getTitle(), em.contains(parent));
        folder.setCreatedBy(getUser());
        parent.addFolder(getUser(), folder);
        // A managed parent carries the new child into the persistence context. A detached one does
        // not, so only then is the folder persisted directly.
        if (!em.contains(parent)) {
        	em.persist(folder);
        }
        em.flush();
        log.debug("addFolder added {} Id: ", folder.getTitle(), folder.getId());
		eventPublisher.nodesAdded(folder);		
    }	
	
	

	    // add a document by specifying the folder we are adding it to 
    @Override
    public void addDocument(Folder folder, Document document) {
        // The folder is used as given; nothing here merges or locks it.
        folder.addDocument(getUser(), document);
        em.flush();		         
		eventPublisher.nodesAdded(document);		

    }
        
	@Override
	@TransactionAttribute(TransactionAttributeType.REQUIRED)
	public Document addDocument(Folder folder, byte[] data, String name) {
		Document ret;
		try {
			ret = folder.addDocument(data, name, getUser());
		} catch (IOException e) {
			// Wrapping in an unchecked exception makes the container roll back the REQUIRED
			// transaction.
			throw new RuntimeException(e);
		}
        em.flush();	
		eventPublisher.nodesAdded(ret);		
		
		// Returns the managed document, not a copy.
		return ret;
	}

    /**
     * Adds a document to the specified folder and mirror.
     *
     * @param folderId the parent folder id
     * @param mirrorId the mirror id
     * @param document the document - should have a single revision
     * @return detached copy of the added document
     */
    @Override
    public <T extends Document> Document addDocument(long folderId, long mirrorId, T document) {
        return addDocuments(folderId, mirrorId, Collections.singletonList(document)).get(0);
    }
    
    public <T extends Document> T addDocumentAndWorkingCopy(long folderId, long mirrorId, T document, String workingCopyPath) {
        // Passing a path list makes addDocuments also lock the document and create a working copy.
        return addDocuments(folderId, mirrorId, Collections.singletonList(document), Collections.singletonList(workingCopyPath)).get(0);
    }    
    

    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public <T extends Document> List<T> addDocuments(long folderId, long mirrorId, List<T> documents) {
        // A null path list means no document is locked and no working copy is made.
        return addDocuments(folderId, mirrorId, documents, null);
    }
    
    @SuppressWarnings("unchecked")
    private <T extends Document> List<T> addDocuments(long folderId, long mirrorId, List<T> documents, List<String> workingCopyPaths) {
        long ts = System.currentTimeMillis();
        log.debug("Adding {} documents to {}", documents.size(), folderId);
        // The parent folder is taken with a pessimistic write lock, so concurrent adds to the same
        // folder wait for each other until the transaction ends.
        Folder parent = (Folder) findLocal(folderId, true, true);
        List<T> ret = new ArrayList<T>();
        List<T> added = new ArrayList<T>();
        getUser(); // fails early if no user is logged in
        for (int i = 0; i < documents.size(); i++) {
            long tsd = System.currentTimeMillis();
            T document = documents.get(i);
            // should be a new document with just one revision
            Validate.notNull(document.getHeadRevision(), "Document does not contain a revision");
            Validate.isTrue(document.getRevisions().size() == 1, " Document contains more than one revision");
            
            // The revision id decides the branch: a known revision is only linked to the mirror,
            // while an unknown one creates the whole document.
            Revision receivedRevision = document.getHeadRevision();
            // lockRevision returns null for an unknown id. Otherwise the row is write-locked, so a
            // second caller with the same revision waits and then takes the "already existed"
            // path.
            Revision managedRevision = lockRevision(receivedRevision.getId());
            if (managedRevision != null) {
                log.debug("Revision already existed {} will add mirror", managedRevision);
                managedRevision.addMirror(em.find(Mirror.class, mirrorId));
                em.flush();
                em.lock(managedRevision, LockModeType.NONE);
                // The result uses the stored document that owns the revision. It is not put in
                // added, so no nodesAdded event is sent for it.
                document = (T) managedRevision.getDocument();
            } else {
                log.debug("Revision did not exist {} will create", receivedRevision);
                Mirror mirror = em.find(Mirror.class, mirrorId);
                Validate.notNull(mirror, "Could not find mirror " + mirrorId);
                receivedRevision.setAddedBy(getUser());
                parent.addDocument(getUser(), document, mirror);
                if (workingCopyPaths != null) {
                    // Paths are read by the same index as documents, so both lists must have the
                    // same length.
                    String wcp = workingCopyPaths.get(i);
                    // The document is locked for the user before createWorkingCopy is called.
                    document.lock(getUser());
                    log.debug("document getUser() {} getLockedBy {}  ", getUser(), document.getLockedBy());
                    document.createWorkingCopy(getUser(), mirror, wcp);
                }
                added.add(document);
                em.flush();
            }
            // ret keeps input order and holds both existing and new documents; e.g. for [A, B]
            // where only B's revision existed, ret has A and B's stored document, but added has
            // only A.
            ret.add(document);
            tsd = System.currentTimeMillis() - tsd;
            log.debug("addDocuments took {} ms for {}", tsd, document);
        }
        
        log.debug("flushing");
        long flushTs = System.currentTimeMillis();
        em.flush();
        log.debug("flushing took {} ms.", System.currentTimeMillis() - flushTs);
        long tsCopy = System.currentTimeMillis();
        CopyGroup cg = cgProducer.newNode();
        System.out.println("CopyGroup is: " + cg);
        
        // From here ret holds copies, while added still holds the managed entities given to the
        // publisher.
        ret = JPAUtils.copy(em, cg, ret);
        tsCopy = System.currentTimeMillis() - tsCopy;
        log.debug("Copy took {} ms.", tsCopy);
         
        log.debug("sending jms messages");
        long tsJms = System.currentTimeMillis();
        eventPublisher.nodesAdded(added);
        tsJms = System.currentTimeMillis() -tsJms;
        log.debug("Jms delivery {} ms.", tsJms);
        log.debug("addDocument took {} ms.", System.currentTimeMillis() - ts );
        return ret;
    }

	@Override
	@TransactionAttribute(TransactionAttributeType.REQUIRED)
	public void addRevision(Document document, @NonNull Revision revision) throws DocumentLockedException {	
		addRevision(document, null, revision);
	}	
	
	@TransactionAttribute(TransactionAttributeType.REQUIRED)
	public void addRevision(Document document, Mirror mirror, @NonNull Revision revision) throws DocumentLockedException {		
		// Writers to one document are serialized before the new revision is attached.
		em.lock(document, LockModeType.PESSIMISTIC_WRITE);
		// An addedBy already set by the caller is kept.
		if (revision.getAddedBy() == null)
			revision.setAddedBy(getUser());
		// mirror is null when called through the two-argument overload.
		document.addRevision(revision, mirror);
        em.flush();		 
        em.lock(document, LockModeType.NONE);
		eventPublisher.nodesModified(document);		
	}	

	@TransactionAttribute(TransactionAttributeType.REQUIRED)
	public Document addRevision(long documentId, long mirrorId, @NonNull Revision revision) throws DocumentLockedException {
		// findLocal already takes the write lock, and the document must exist.
		Document document = (Document) findLocal(documentId, true, true);
		// An unknown mirror id gives null, which is passed on as is.
		Mirror mirror = em.find(Mirror.class, mirrorId);
		addRevision(document, mirror, revision);
		return JPAUtils.copy(em, cgProducer.newNode(), document);
	}	

	//**********************************************************************
	//
	// modification
	//
	//**********************************************************************

	public void notes(long nodeId, @NonNull String notes) {	
		// findLocal throws if the id is unknown; the flush precedes the event.
		Node node = findLocal(nodeId);
		node.setNotes(notes);
        em.flush();		                 	
        eventPublisher.nodesModified(node);
	}		

	
	public void rename(long nodeId, @NonNull String name) {	
		Node node = findLocal(nodeId);
		rename(node, name);	
	}		
	
	
	@Override
	public void rename(Node node, @NonNull String name) {	
		// The node itself applies the new name with the acting user; then flush and event follow.
		node.rename(getUser(), name);
        em.flush();		                 	
        eventPublisher.nodesModified(node);
	}		
	
	public Document lock(long documentId) throws DocumentLockedException {
		User user = getUser();
		// The pessimistic write lock keeps two callers from running doc.lock on the same document
		// at once.
		Document doc = (Document) findLocal(documentId, true, true); 
		doc.lock(user);
		em.lock(doc, LockModeType.NONE);
		eventPublisher.nodesModified(doc);
		return JPAUtils.copy(em, cgProducer.newNode(), doc);
	}

	@TransactionAttribute(TransactionAttributeType.REQUIRED)
	public void touchWorkingCopy(long documentId, long mirrorId, @NonNull Date modifiedOn) {
		Mirror mirror = em.find(Mirror.class, mirrorId);
		User user = getUser();
		Document d = (Document) findLocal(documentId, true, true); 
		// Throws IllegalArgumentException unless this user has work in progress on the document
		// for this mirror.
		Validate.isTrue(d.isWorkInProgress(user, mirror), 
                                "Work not in progress for document %s user %s mirror %s", 
                                 d.getTitle(), user, mirror);
		d.setWorkingCopyModifiedOn(modifiedOn);		
        em.flush();		                 			
        eventPublisher.nodesModified(d);
	}	

    public void createWorkingCopy(String headRevisionId, long mirrorId, String workingCopyPath) throws DocumentLockedException {
    	// The document is reached through its revision and write-locked before the working copy is
    	// created.
    	Revision r = em.find(Revision.class, headRevisionId);    	
		Validate.notNull(r, "Revision not found %s", headRevisionId);
		Document d = r.getDocument();
		em.lock(d, LockModeType.PESSIMISTIC_WRITE);
		Mirror mirror = em.find(Mirror.class, mirrorId);
		d.createWorkingCopy(getUser(), mirror, workingCopyPath);
		em.flush();
        eventPublisher.nodesModified(d);
    }

	public void relocate(long documentId, String workingCopyPath, Date lastModified) throws DocumentLockedException {

	}	
	
	public void unlock(long documentId) {
		// Loads and write-locks in one call; an unknown id gives null from find.
		Document doc = em.find(Document.class, documentId, LockModeType.PESSIMISTIC_WRITE);
		doc.unlock();
		em.lock(doc, LockModeType.NONE);
		eventPublisher.nodesModified(doc);		
	}
	
	
	@Override
	public void trash(long... nodeIds) {
		List<Node> trashedNodes = new ArrayList<>();
		// Every node goes through the same user. There is one flush and one event for the whole
		// batch, and an unknown id throws before either.
		for (Long id : nodeIds) {
			Node node = findLocal(id);
			node.trash(getUser());
			trashedNodes.add(node);
		}
		em.flush();
		eventPublisher.nodesTrashed(trashedNodes);
	}

	@Override
	public void untrash(long... nodeIds) {
		List<Node> untrashedNodes = new ArrayList<>();
		for (Long id : nodeIds) {
			Node node = findLocal(id);
			node.untrash(getUser());
			untrashedNodes.add(node);
		}
		em.flush();
		
		log.debug("Sending event for {}", untrashedNodes);
		eventPublisher.nodesUntrashed(untrashedNodes);
	}
	

	public void remove(long... nodeIds) {
		List<Node> removedNodes = new ArrayList<>();
		for (Long id : nodeIds) {
			Node node = findLocal(id);
			node.remove(getUser());
			removedNodes.add(node);
		}
		em.flush();
		eventPublisher.nodesRemoved(removedNodes);
	}	

	@Override
	public void removeLocal(long... nodeIds) {
		remove(nodeIds);
	}	
	
	public void move(long newParentId, long... nodeIds) {
		// All ids are resolved before any node is moved, so an unknown id stops the call before
		// anything changes.
		Folder newParent = (Folder) findLocal(newParentId);
		Node[] nodes = new Node[nodeIds.length];
		for (int i = 0; i < nodeIds.length; i++) {
			nodes[i] = findLocal(nodeIds[i]);	
		}
		move(newParent, nodes);
	}	
	
	@Override
	public void move(Folder newParent, Node... nodes) {
		move(newParent, Arrays.asList(nodes));
	}
	
	@Override
	public void move(Folder newParent, List<Node> nodes) {
		// Each old parent is recorded before node.move replaces it, so the event can report where
		// every node came from.
		Map<Node, Folder> movedNodes = new HashMap<>();
		for (Node node : nodes) {
			Folder oldParent = node.getParent();
			node.move(getUser(), newParent);
			movedNodes.put(node, oldParent);
		}
		em.flush();
		eventPublisher.nodesMoved(newParent, movedNodes);
	}
	
	@Override
	public void copy(long parentId, long... nodeIds) {
		Folder parent = (Folder) findLocal(parentId);
		List<Node> copies = new ArrayList<>();
		for (Long id : nodeIds) {
			Node node = findLocal(id);
			Node copy = node.copy(getUser(), parent, getUser());
			// Each copy is persisted on its own; one flush and one nodesAdded event cover all
			// copies.
			em.persist(copy);
			copies.add(copy);
		}
		em.flush();
		eventPublisher.nodesAdded(copies);
	}
	
	@Override
	public Folder getRoot() {
		// The root sits at the fixed id from FolderId.ROOT; null means it was never created.
		return em.find(Folder.class, FolderId.ROOT.getId());
	}	
	
	@Override
	public Folder createRoot(String name) {
		// Only one root may exist. The new root is persisted without a flush or event.
		if (getRoot() != null) {
			throw new IllegalStateException("Root folder already exists");
		}
		Folder f = Folder.newRoot(name, getUser());
		em.persist(f);
		return f;
	}	
	
	@Override
	public Revision findRevisionLocal(@NonNull String revisionId) {		
		// Returns the managed entity, or null for an unknown id; no copy is made.
		return em.find(Revision.class, revisionId);
	}	

	@Override
	public Node findNodeLocal(long nodeId) {
		return em.find(Node.class, nodeId);
	}

    @SuppressWarnings({"unchecked"})
	public Revision findRevision(@NonNull String revisionId) {
		Revision r = em.find(Revision.class, revisionId);
		// The copy takes the revision without its children.
		CopyGroup cg = cgProducer.newRevisionNoChildren();
        return JPAUtils.copy(em, cg, r);
		
	}
	
	private Node findLocal(long id) {
		// The first find only proves the node exists and reveals its concrete class; the node is
		// then found again through that class.
		Node node = em.find(Node.class, id);
		Validate.notNull(node, "Could not find node for id %s", id);
		node = em.find(node.getClass(), id);
		return node;
	}

	private Node findLocal(long id, boolean lock, boolean mustExist) {
		log.info("Trying to find node {} lock={} mustExist={}", id, lock, mustExist);
		Node node = em.find(Node.class, id);
		// With mustExist false, an unknown id returns null instead of throwing.
		if (mustExist)
			Validate.notNull(node, "Could not find node for id %s", id);
		else if (node == null)
			return null;
		LockModeType lockModeType = lock ? LockModeType.PESSIMISTIC_WRITE : LockModeType.NONE;
		if (lock) {
			log.debug("Trying to lock node " + node+ " id=" + id );
		}
		// The second find, by concrete class, is where PESSIMISTIC_WRITE is applied when lock is
		// true.
		node = em.find(node.getClass(), id, lockModeType);
		if (lock) {
			log.debug("Node locked " + node+ " id=" + id );
		}
		return node;
	}	
	
	private User getUser() {
		User user = userService.getLoggedInUser();
		Validate.notNull(user, "Could not retrieve logged in user from user service");
		return user;
	}
	
	private Revision lockRevision(@NonNull String revisionId) {		
		log.debug("Trying to lock revision " + revisionId);
		// Null when the revision does not exist; otherwise the row stays write-locked until the
		// transaction ends.
		Revision r = em.find(Revision.class, revisionId, LockModeType.PESSIMISTIC_WRITE);
		if (r != null) {
			log.debug("Revision locked " + revisionId);
		}
		return r;
	}

    @Override
    public List<Node> copy(Folder parent, Node... nodes) {
    	List<Node> copies = new ArrayList<>();
        for (Node node : nodes) {
                // loads the parent before copying
                node.getParent();
                Node copy = node.copy(getUser(), parent, getUser());
                em.persist(copy);
                copies.add(copy);
        }
        em.flush();
        eventPublisher.nodesAdded(copies);
        return copies;
    }

    @Override
    public <T extends NodeEvent> T addNodeEvent(T nodeEvent) {
        // merge returns the managed instance, which replaces the argument. The contains check
        // keeps the node's event list from holding it twice.
        nodeEvent = em.merge(nodeEvent);
        if (!nodeEvent.getNode().getEvents().contains(nodeEvent)) {
            nodeEvent.getNode().getEvents().add(nodeEvent);
        }
        eventPublisher.nodesModified(nodeEvent.getNode());
        return nodeEvent;
    }

    public Document revertToRevision(String revisionId) {
        Revision r = em.find(Revision.class, revisionId);
        // Lock, revert and unlock happen inside one write-locked call, so no other user holds the
        // document's lock afterwards.
        em.lock(r.getDocument(), LockModeType.PESSIMISTIC_WRITE);
        r.getDocument().lock(getUser());
        r.getDocument().revertToRevision(r, getUser());
        r.getDocument().unlock();
        em.lock(r.getDocument(), LockModeType.NONE);
        eventPublisher.nodesModified(r.getDocument());
        return JPAUtils.copy(em, cgProducer.newNode(), r.getDocument());
    }

    @Override
    public void setQuota(Folder folder, Long quota) {
        // No flush here, so for a managed folder the new quota is written at flush or commit.
        folder.setQuota(quota);
        eventPublisher.nodesModified(folder);
    }
	
}
