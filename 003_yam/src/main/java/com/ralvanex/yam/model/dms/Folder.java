/*
 * Models a folder in a persisted tree of folders and documents and decides whether children may be
 * added, moved or copied into it, using a read-only flag, a security policy and quotas inherited
 * along the parent path. Children are attached through addFolder and addDocument, which validate
 * first, then set the child's parent and append it to the persistent list. Child listings drop
 * removed nodes, then unreadable and trashed ones on request; the no-argument variants take the
 * user and trash setting from the transient loggedInUser and includeTrashedChildren fields. Sizes,
 * events and lookups are gathered by walking the subtree, and every field read or write goes
 * through the _persistence_ accessors, which load lazy attributes and report changes to
 * EclipseLink.
 */
package com.ralvanex.yam.model.dms;

import com.ralvanex.util.io.RalvanexFileUtils;
import com.ralvanex.util.lang.Nvl;
import com.ralvanex.util.model.ActivePredicate;
import com.ralvanex.yam.model.dms.mirror.Mirror;
import com.ralvanex.yam.model.dms.security.FolderSecurityPolicy;
import com.ralvanex.yam.model.user.User;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;
import javax.persistence.Transient;
import javax.validation.constraints.AssertTrue;
import javax.validation.constraints.NotNull;

import lombok.AccessLevel;
import lombok.Getter;
import lombok.NonNull;
import lombok.Setter;
import lombok.experimental.Accessors;
import lombok.extern.slf4j.Slf4j;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang3.Validate;
import org.eclipse.persistence.internal.descriptors.PersistenceObject;
import org.eclipse.persistence.internal.weaving.PersistenceWeaved;
import org.eclipse.persistence.internal.weaving.PersistenceWeavedChangeTracking;
import org.eclipse.persistence.internal.weaving.PersistenceWeavedFetchGroups;

/**
 * Rows of this entity carry the discriminator FOL, and the EclipseLink interfaces let the provider
 * track changes and fetch groups on each instance.
 */
@Entity
@Slf4j
@DiscriminatorValue("FOL")
public  class Folder extends Node implements PersistenceWeaved, PersistenceObject, PersistenceWeavedFetchGroups,
        PersistenceWeavedChangeTracking {
    
    /**
     * Required creator under bean validation; copy replaces it with the copying user.
     */
    @ManyToOne @Getter
    @NotNull
    private User createdBy;    

    @ManyToOne
    User modifiedBy;
    
    /**
     * Defaults to the moment the object is constructed, so a new folder passes the NotNull check
     * without setting it.
     */
    @Temporal(TemporalType.TIMESTAMP)
    @Getter @NotNull 
    Date createdOn = new Date();
    
    @Temporal(TemporalType.TIMESTAMP)
    @Getter
    Date modifiedOn;

    /**
     * Subfolders are mapped by their parent field, and CascadeType.ALL carries persist and remove
     * operations down to them; code reads the list through _persistence_get_folders so a lazy list
     * is loaded first.
     */
    @Accessors(prefix = "") @Getter(value = AccessLevel.PROTECTED)
    @OneToMany(mappedBy = "parent", cascade = CascadeType.ALL)
    private List<Folder> folders = new ArrayList<Folder>();

    @Accessors(prefix = "") @Getter(value = AccessLevel.PROTECTED)
    @OneToMany(mappedBy = "parent", cascade = { CascadeType.ALL })
    private List<Document> documents = new ArrayList<Document>();

    /**
     * Limit compared against getUsedSize; null gives this folder no limit of its own, though
     * ancestors' quotas still apply through getEffectiveRemainingQuota.
     */
    @Getter 
    @Setter
    private Long quota;

    /**
     * Not persisted; used by the no-argument child getters, where the default true keeps trashed
     * children in the result.
     */
    @Transient
    @Getter @Setter
    private boolean includeTrashedChildren = true;
    
    /**
     * Not persisted; while null, the no-argument child getters skip the readability filter and
     * return every non-removed child.
     */
    @Transient
    @Getter @Setter
    private transient User loggedInUser = null;

    /**
     * Fallback policy returned when security policies are disabled or no custom policy is
     * supplied.
     */
    private static final AllowAllFolderSecurityPolicy ALLOW_ALL_SECURITY_POLICY = new AllowAllFolderSecurityPolicy();
    
    static final long serialVersionUID = 4471734722761102229L;
    
    /**
     * Declares no members of its own, so its answers come entirely from what FolderSecurityPolicy
     * itself provides.
     */
    public static class AllowAllFolderSecurityPolicy implements FolderSecurityPolicy<Folder> {};

    /**
     * Sets only the id, so createdBy stays null and the folder fails the NotNull check until a
     * creator is set.
     */
    public Folder(Long id) {
        super(id);
    }

    protected Folder(@NonNull String title, @NonNull User createdBy) {
        setTitle(title);
        this.createdBy = createdBy;
    }
    
    /**
     * Only assigns the parent field; the folder is not put into the parent's list and no add
     * checks run, unlike parent.addFolder.
     */
    public Folder(Folder parent, @NonNull String title, @NonNull User createdBy) {
        setTitle(title);
        this.parent = parent;
        this.createdBy = createdBy;
    }

    /**
     * A null id is accepted; a non-null one must be negative, so -1 passes while 5 makes Validate
     * throw IllegalArgumentException.
     */
    public Folder(Long id, @NonNull String title, @NonNull User createdBy) {
        super(id);
        if (id != null) {
            Validate.isTrue(id < 0, "Custom ids must be less than zero");    
        }
        
        setTitle(title);
        this.createdBy = createdBy;
    }

    /**
     * Subclass hook; returning null falls back to the allow-all policy.
     */
    protected FolderSecurityPolicy getCustomSecurityPolicy() {
        return null;
    }
    
    /**
     * Per-operation hook keyed by an enum; returning null falls back to getSecurityPolicy().
     */
    protected FolderSecurityPolicy getCustomSecurityPolicy(Enum id) {
        return null;
    }

    /**
     * Picks the custom policy if one exists, else allow-all, but disabled security overrides both
     * with allow-all; being final, it can only be customised through the hooks.
     */
    @Override
    public final FolderSecurityPolicy getSecurityPolicy() {
        FolderSecurityPolicy custom = getCustomSecurityPolicy();
        FolderSecurityPolicy effectieve = custom != null ? custom : ALLOW_ALL_SECURITY_POLICY;
        return isSecurityPolicyEnabled() ? effectieve : ALLOW_ALL_SECURITY_POLICY;
    }
    
    /**
     * Lookup order is the enum-specific policy, then the general result of getSecurityPolicy();
     * with no policy for the id but a general custom one, the general one is returned.
     */
    @Override
    public final FolderSecurityPolicy getSecurityPolicy(Enum id) {
        FolderSecurityPolicy custom = getCustomSecurityPolicy(id);
        FolderSecurityPolicy effectieve = custom != null ? custom : getSecurityPolicy();
        return isSecurityPolicyEnabled() ? effectieve : ALLOW_ALL_SECURITY_POLICY;
    }

    /**
     * Goes through the id constructor, so a non-null FolderId.ROOT id has to be negative or
     * construction throws.
     */
    public static Folder newRoot(String title, @NonNull User user) {
        return new Folder(FolderId.ROOT.getId(), title, user);
    }

    /**
     * assertParentNotNull uses this to let the root exist without a parent.
     */
    public final boolean isRoot() {
        return getId() == FolderId.ROOT.getId();
    }

    /**
     * Needs a parent; gives -1 when this folder's parent field is set but it was never added to
     * the parent's list.
     */
    public int getIndexInParent() {
        return _persistence_get_parent().getFolders().indexOf(this);
    }

    /**
     * isCanAddFolder on the target also refuses the folder itself and any of its descendants,
     * since it checks whether the moving folder is on the target's parent path.
     */
    @Override
    public boolean isMovableTo(@NonNull User user, @NonNull Folder newParent) {
        boolean superMovable = super.isMovableTo(user, newParent);
        boolean parentCanAddFolder = newParent.isCanAddFolder(user, this); //When moving check if parent can add :-)
        boolean movable = superMovable && parentCanAddFolder;
        // Each outcome is logged with both partial results, so a refusal shows which check failed.
        if (!movable) {
            log.warn("Folder {} not movable to {} by {}. superMovable={} parentCanAddFolder={}", this, newParent, user, superMovable, parentCanAddFolder);
        } else {
            log.debug("Folder {} movable to {} by {}. ", this, newParent, user);
        }
        return movable;
    }
    
    @Override
    public boolean isCopyableTo(User user, Folder newParent) {
        // Same two-part rule as moving: Node's own check plus the target's isCanAddFolder.
        return super.isCopyableTo(user, newParent) && newParent.isCanAddFolder(user, this);
    }

    /**
     * Copies are shallow per level: the new folder gets only the title and copiedBy as creator,
     * and each child copies itself recursively; refusal throws IllegalArgumentException.
     */
    @Override
    public Folder copy(User user, Folder parent, User copiedBy) {
        if (isCopyableTo(user, parent)) {
            Folder copy = newCopyFolder();
            copy.setTitle(_persistence_get_title());
            copy._persistence_set_createdBy(copiedBy);
            // Attaching before copying children means each child is added under a folder whose
            // parent path is already set, so ancestor quotas and path checks apply to them;
            // addFolder may still throw here.
            copy = parent.addFolder(copiedBy, copy);
            // Children are listed for user with trash excluded, so only non-removed, readable,
            // active children are copied.
            for (Node n : getChildNodes(user, false)) {
                n.copy(user, copy, copiedBy);
            }
            return copy;
        } else {
            throw new IllegalArgumentException("Can not copy " + this + " to " + parent);
        }
    }

    /**
     * A method to create new folder instances while copying this folder, always
     * return the same type but might be overriden by subclasses.
     *
     * @return a new folder
     */
    protected Folder newCopyFolder() {
        try {
            // Needs an accessible no-argument constructor on the runtime class; any reflection
            // failure is rethrown wrapped in RuntimeException.
            return (Folder) getClass().newInstance();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public boolean isCanCreateFolder(User user) {
        // The policy sees a null folder here because nothing exists yet, and quota is not checked.
        return !_persistence_get_readOnly() && this.<FolderSecurityPolicy>getSecurityPolicy().isCanAddFolder(user, null, this);
    }

    public boolean isCanAddFolder(User user, Folder folder) {
        // Checks run in order and stop at the first false: read-only, self, ancestor (prevents
        // cycles), quota by the folder's used size, then policy; folder must be non-null because
        // equals is called on it.
        return !_persistence_get_readOnly() && !folder.equals(this) && !getParentPath().contains(folder) && isCanIncreaseQuota(folder) && this.<FolderSecurityPolicy>getSecurityPolicy().isCanAddFolder(user, folder, this);
    }

   /**
    * Factory used by addFolder and the upload dry run; subclasses override it to choose the type
    * of child folders.
    */
   public Folder newFolder() {
        return new Folder();
    }

    public final Folder addFolder(@NonNull String title, @NonNull User createdBy) {
        return addFolder(null, title, createdBy);
    }

    public final Folder addFolder(Long id, @NonNull String title, @NonNull User createdBy) {
        // Creating through newFolder lets a subclass decide the child's type before the validated
        // add, with createdBy also acting as the user for the checks.
        Folder folder = newFolder();
        folder.setId(id);
        folder.setTitle(title);
        folder._persistence_set_createdBy(createdBy);
        return addFolder(createdBy, folder);
    }

    public Folder addFolder(User user, Folder folder) {
        // Validate throws IllegalArgumentException with this message when the add is refused;
        // nothing is changed in that case.
        Validate.isTrue(isCanAddFolder(user, folder), "Folder %s cannot be added by %s to %s", folder, user, this);
        folder.setParent(this);
        _persistence_get_folders().add(folder);
        return folder;
    }

    @Override
    public void remove(User user) {
        // The node itself is removed before its children; children come from the no-argument
        // getters, so the set visited depends on loggedInUser and includeTrashedChildren and
        // excludes already removed nodes.
        super.remove(user);
        getChildDocuments().stream().forEach(doc -> doc.remove(user));
        getChildFolders().stream().forEach(fol -> fol.remove(user));
    }

    public boolean isCanAddDocument(User user) {
        // Variant for a document not yet created: the policy gets a null document and no quota
        // check is made.
        return !_persistence_get_readOnly() && this.<FolderSecurityPolicy>getSecurityPolicy().isCanAddDocument(user, null, this);
    }

    public boolean isCanAddDocument(User user, Document document) {
        // Quota is checked last, so it is only computed when read-only and policy checks pass.
        return !_persistence_get_readOnly() && this.<FolderSecurityPolicy>getSecurityPolicy().isCanAddDocument(user, document, this) && isCanIncreaseQuota(document);
    }
    
    public List<String> getValidExtensionsForNewDocuments(){
        // Asks a fresh newDocument() instance, so a subclass overriding newDocument decides which
        // extensions are allowed.
        return newDocument().getValidExtensions();
    }
    
    public List<String> getPreferredExtensionsForNewDocuments(){
        return newDocument().getPreferredExtensions();        
    }
    
    public boolean isValidExtensionForNewDocument(String ext){
        return Document.matchesExtension(getValidExtensionsForNewDocuments(), ext);
    }
    public boolean isPreferredExtensionForNewDocument(String ext){
        return Document.matchesExtension(getPreferredExtensionsForNewDocuments(), ext);
    }
    
    /**
     * The file is ignored here; overrides can choose the document type from it, and
     * getAddFileValidationErrors passes each file in.
     */
    public Document newDocument(File file) {
        return newDocument();
    }

    public Document newDocument(){
        return new Document();
    }    
    /**
     * Wraps the bytes in a first Revision before creating the document; an IOException from the
     * revision propagates to the caller.
     */
    public Document addDocument(@NonNull byte[] data, @NonNull String name, @NonNull User user) throws IOException {
        Revision r = new Revision(data, name, user);
        return addDocument(user, r);
    }

    public <T extends Document> void addDocument(@NonNull User user, @NonNull Document document, @NonNull Mirror mirror) {
        // The head revision and the mirror are linked both ways, queuing the revision for upload,
        // before the validated add.
        document.getHeadRevision().getMirrors().add(mirror);
        mirror.getRevisionsPendingUpload().add(document.getHeadRevision());
        addDocument(user, document);
    }

    private Document addDocument(User user, Revision firstRevision) {
        Document document = newDocument();
        try {
            // The document was just created with no revisions, so a lock exception is unexpected
            // and is rethrown as RuntimeException.
            document.addRevision(firstRevision);
        } catch (DocumentLockedException e) {
            log.error("Unexpected DocumentLockedException when adding first revision to document", e);
            throw new RuntimeException(e);
        }

        addDocument(user, document);
        return document;
    }

    public void addDocument(User user, Document doc) {
        // The message arguments repeat each partial check, so a refusal reports whether read-only,
        // policy or quota failed.
        Validate.isTrue(isCanAddDocument(user, doc), "Document %s cannot be added by %s to %s. readOnly=%s, policy=%s, quota=%s",
                        doc, user, this, 
                        _persistence_get_readOnly(),
                        this.<FolderSecurityPolicy>getSecurityPolicy().isCanAddDocument(user, doc, this),
                        isCanIncreaseQuota(doc));
        // Parent is set before parentUpdated and the documentAdded hook run, so both see the
        // document already attached.
        doc.setParent(this);
        _persistence_get_documents().add(doc);
        doc.parentUpdated();
        documentAdded(doc);
    }

    /**
     * Empty hook run after each successful addDocument; subclasses override it to react to new
     * documents.
     */
    protected void documentAdded(Document doc) {
    }

    public List<Folder> getChildFolders() {
        return getChildFolders(loggedInUser, includeTrashedChildren);
    }

    /**
     * Filters in order: non-removed, readable for a non-null user, then active unless
     * includeTrashed; the unmodifiable result means changes must go through addFolder or addChild.
     */
    public  List<Folder> getChildFolders(User user, boolean includeTrashed) {
        List<Folder> ret = nonRemoved(_persistence_get_folders());
        
        if (user != null) {
            ret = readable(ret, user);
        }
        
        if (!includeTrashed) {
           ret = ActivePredicate.list(ret);
        }
        
        return Collections.unmodifiableList(ret);
    }

    /**
     * Checks all direct children first, then searches each child's subtree in list order, so a
     * direct child of type X wins over an X nested under an earlier sibling; returns null when
     * nothing matches, ignoring trashed folders and readability.
     */
    public <T extends Folder> T findChildFolderByType(Class<T> folderType) {
        T t = null;
        
        for (Folder f : getChildFolders(null, false)) {
            if (folderType.isInstance(f)) {
                return (T) f;
            }
        }
        
        for (Folder f : getChildFolders(null, false)) {
            t = f.findChildFolderByType(folderType);
            if (t != null) {
                return t;
            }                        
        }

        return t;
    }    
    
    public List<Document> getChildDocuments() {
        return getChildDocuments(loggedInUser, includeTrashedChildren);
    }
    
    public List<Document> getActiveChildDocuments() {
        return getChildDocuments(loggedInUser, false);
    }    

    /**
     * The active and readable filters are independent, so running them in the other order from
     * getChildFolders gives the same result.
     */
    public List<Document> getChildDocuments(User user, boolean includeTrashed) {
        List<Document> ret = nonRemoved(_persistence_get_documents());
        
        //honor includeTrashed
        if (!includeTrashed) {
            ret = ActivePredicate.list(ret);
        }        
        
        //only return readable documents for the passed user
        if (user != null) {
            ret = readable(ret, user);
        }
        
        return Collections.unmodifiableList(ret);
    }    
    
    /**
     * Uses the no-argument getters, so each folder visited filters with its own loggedInUser and
     * includeTrashedChildren values.
     */
    public <T extends Document> T findChildDocumentByType(Class<T> documentType) {
        T t = null;
        
        for (Document f : getChildDocuments()) {
            if (documentType.isInstance(f)) {
                return (T) f;
            }
        }
        
        for (Folder f : getChildFolders()) {
            t = f.findChildDocumentByType(documentType);
            if (t != null) {
                return t;
            }                        
        }

        return t;
    }

    public Document findLatestDocumentByExtension(String extension) {
        return findLatestDocumentByExtension(extension, false);
    }

    /**
     * Matches on a lowercased title suffix, so the extension should be lowercase: "pdf" matches
     * "Report.PDF", "PDF" matches nothing. Among matches the latest createdOn wins and ties keep
     * the first found; removed documents are never returned.
     */
    public Document findLatestDocumentByExtension(String extension, boolean includeDeleted) {
        Document ret = null;
        for (Document d : getChildDocuments(null, includeDeleted)) {
            if (d.getTitle().toLowerCase().endsWith(extension)) {
                if (ret == null || d.getCreatedOn().after(ret.getCreatedOn())) {
                    ret = d;
                }
            }
        }
        return ret;
    }

    /**
     * Folders come before documents in the combined list.
     */
    public List<Node> getChildNodes() {
        ArrayList<Node> all = new ArrayList(getChildFolders(loggedInUser, includeTrashedChildren));
        all.addAll(getChildDocuments(loggedInUser, includeTrashedChildren));
        return Collections.unmodifiableList(all);
    }
    
    public List<Node> getChildNodes(User user, boolean includeTrashed) {
        ArrayList<Node> all = new ArrayList(getChildFolders(user, includeTrashed));
        all.addAll(getChildDocuments(user, includeTrashed));
        return Collections.unmodifiableList(all);
    }    
    
    /**
     * Edits the raw list without checks and without setting the node's parent; callers in the
     * package keep both in step.
     */
    void addChild(Node node) {
        if (node instanceof Document) {
            _persistence_get_documents().add((Document) node);
        } else if (node instanceof Folder) {
            _persistence_get_folders().add((Folder) node);
        } else {
            throw new IllegalArgumentException("Unsupported node type " + node);
        }
    }

    /**
     * Removal matches by equals; a node not in the list is left as is.
     */
    void removeChild(Node node) {
        if (node instanceof Document) {
            _persistence_get_documents().remove((Document) node);
        } else if (node instanceof Folder) {
            _persistence_get_folders().remove((Folder) node);
        } else {
            throw new IllegalArgumentException("Unsupported node type " + node);
        }
    }

    /**
     * Returns an unmodifiable copy; the input list is not changed.
     */
    protected static <T extends Node> List<T> readable(List<T> nodes, User user) {
        List<T> ret = new ArrayList<T>();
        for (T node : nodes) {
            if (node.isReadable(user)) {
                ret.add(node);
            }
        }
        return Collections.unmodifiableList(ret);
    }

    /**
     * Same copy-and-filter shape as readable, dropping nodes whose isRemoved is true.
     */
    protected static <T extends Node> List<T> nonRemoved(List<T> nodes) {
        List<T> ret = new ArrayList<T>();
        for (T node : nodes) {
            if (!node.isRemoved()) {
                ret.add(node);
            }
        }
        return Collections.unmodifiableList(ret);
    }

    public Node find(long id) {
        return find(id, true);
    }
    
    /**
     * Checks this folder, then every non-removed direct child including trashed ones, then each
     * subfolder's subtree; the nested call find(id) always recurses, so false limits only the
     * first level. Returns null when nothing matches.
     */
    public Node find(long id, boolean recurseDown) {
        if (getId() != null && getId() == id) {
            return this;
        }
        
        for (Node node : getChildNodes(null, true)) {
            if (node.getId()!=null && node.getId() == id) {
                return node;
            }
        }
        
        for (Folder folder : getChildFolders(null, true)) {
            if (recurseDown) {
                Node node = folder.find(id);
                if (node != null) {
                    return node;
                }
            }
        }

        return null;
    }

    @Override
    public Long getSize() {
        // Sums non-removed documents; a document with null size is logged and counted as zero, and
        // every subfolder's size is added from the raw list.
        Long ret = 0l;
        //Documents
        for (Document document : (List<Document>) _persistence_get_documents()) {
            if (!document.isRemoved()) {
                Long size = document.getSize();
                if (size != null) {
                    ret += size;
                } else {
                    log.error("{} Could not get size of document {} ", this, document);
                }
            }
        }
        //Folders
        for (Folder folder : (List<Folder>) _persistence_get_folders()) {
            ret += folder.getSize();
        }
        return ret;
    }

    private boolean isDocumentsFetched() {
        try {
            // Reading size forces the lazy list to load; any exception is taken to mean the
            // documents cannot be fetched.
            _persistence_get_documents().size();
            return true;
        } catch (Exception e) {            
        }
        return false;
    }

    @Override
    public Long getUsedSize() {
        // Returns 0 when the documents cannot be fetched, and otherwise adds non-removed
        // documents' used size to each subfolder's total.
        Long ret = 0l;
        if (!isDocumentsFetched()){
            return ret;
        }
        //Documents
        for (Document document : (List<Document>) _persistence_get_documents()) {
            if (!document.isRemoved()) {
                ret += document.getUsedSize();
            }
        }
        //Folders
        for (Folder folder : (List<Folder>) _persistence_get_folders()) {
            ret += folder.getUsedSize();
        }
        return ret;

    }

    public Long getRemainingQuota() {
        // Null means no quota here; with quota 100 and used 30 the result is 70, and it goes
        // negative once usage exceeds the quota.
        if (_persistence_get_quota() == null) {
            return null;
        }
        if (isDocumentsFetched()) {
            return _persistence_get_quota() - getUsedSize();
        }        
        return null;
        
    }
    
    /**
     * Takes the smallest non-null remaining quota over this folder and its ancestors: own null,
     * parent 50 and grandparent 20 give 20; null only if none has a quota.
     */
    public Long getEffectiveRemainingQuota() {
        Long minQuota = getRemainingQuota();
        for (Folder f : getParentPath()) {
            Long frq = f.getRemainingQuota();
            if (frq != null) {
                if (minQuota == null || frq < minQuota) {
                    minQuota = frq;
                }
            }
        }
        return minQuota;
    }    
    
       public boolean isCanIncreaseQuota(Revision revision) {
        // A size equal to the remaining quota still fits: 70 against 70 is allowed, 71 is not.
        if (getEffectiveRemainingQuota() == null) {
            return true;
        }
        return revision.getFileSize() <= getEffectiveRemainingQuota();
    }    
    
    public boolean isCanIncreaseQuota(Node node) {
        // Uses the node's current used size, so the whole subtree of a moved or copied folder
        // counts against the target's limits.
        if (getEffectiveRemainingQuota() == null) {
            return true;
        }
        return node.getUsedSize() <= getEffectiveRemainingQuota();
    }

    @Override
    public String getMimeType() {
        // Folders have no MIME type.
        return null;
    }

    public boolean isAllDocumentsUploaded(boolean recursive) {
        // Walks the raw list, removed documents included, and reads each head revision; a document
        // without one would fail here.
        for (Document document : (List<Document>) _persistence_get_documents()) {
            if (!document.getHeadRevision().isUploaded()) {
                return false;
            }
        }
        
        if (recursive) {
            for (Folder folder : (List<Folder>) _persistence_get_folders()) {
                if (!folder.isAllDocumentsUploaded(recursive)) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Produces text such as "Folder id=7" followed by the title path from Node.
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(getClass().getSimpleName() + " id=");
        sb.append(getId());
        sb.append(" ");
        sb.append(super.getTitlePath());
        return sb.toString();
    }

    /**
     * Events are gathered as own events, then each subfolder's events recursively, then direct
     * documents' events, without sorting; removed children are included.
     */
    public List<NodeEvent> getEventsRecursively() {
        List<NodeEvent> events = new ArrayList();
        
        events.addAll(getEvents());

        for (Folder folder : (List<Folder>) _persistence_get_folders()) {
            events.addAll(folder.getEventsRecursively());
        }

        for (Document document : (List<Document>) _persistence_get_documents()) {
            events.addAll(document.getEvents());
        }        

        return events;
    }

    @Override
    protected void copyBasicFields(Node newState) {
        // newState must be a Folder or the cast throws ClassCastException; only quota and the
        // modification fields are copied here before Node copies its own.
        Folder newStateFolder = (Folder) newState;
        _persistence_set_quota(newStateFolder._persistence_get_quota());
        _persistence_set_modifiedBy(newStateFolder._persistence_get_modifiedBy());
        _persistence_set_modifiedOn(newStateFolder._persistence_get_modifiedOn());
        super.copyBasicFields(newStateFolder);
    }
    
    protected void childUpdateReceived() {
        log.debug("Folder childUpdateReceived");
    }

    /**
     * Dry-runs an upload of files and directories into folder, defaulting to this one, and returns
     * messages without changing the tree; an empty list means every file passed.
     */
    public List<String> getAddFileValidationErrors(@NonNull User user, Folder folder, List<File> files) {
        if (folder == null) {
            folder = this;
        }
    
        List<String> ret = new ArrayList();
        
        Long erq = folder.getEffectiveRemainingQuota();
        if (erq != null) {
            long totalSize = RalvanexFileUtils.getTotalSize(files);
            // The check is against the total of all given files. A total equal to the remaining
            // quota still fits. When it triggers, only this single error is returned.
            if (totalSize > erq) {
                ret.add("Insuficcient Quota");
                return ret;
            }
        }
        
        for (File f : files) {
            if (f.isDirectory()) {
                if (!folder.isCanCreateFolder(user)) {
                    ret.add("Folder " + f.getPath() + " cannot be created under " + folder.getTitle());
                } else {
                    // The dry-run folder has its parent set but is not added to the list, so the
                    // recursion sees the ancestors' quotas and policies while the tree stays
                    // unchanged.
                    Folder dryRun = folder.newFolder();
                    dryRun.setParent(folder);
                    // listFiles returns null when the directory cannot be read, which is reported
                    // as an error instead of recursing.
                    File[] children = f.listFiles();
                    if (children == null) {
                        ret.add("Folder " + f.getPath() + " cannot be read");
                    } else {
                        ret.addAll(getAddFileValidationErrors(user, dryRun, Arrays.asList(children)));
                    }
                }
            } else {
                String ext = FilenameUtils.getExtension(f.getName());
                if (!folder.isValidExtensionForNewDocument(ext)) {
                    ret.add("Document " + f.getPath() + " cannot be added to " + folder.getTitle() + " as its extension '" + Nvl.nvl(ext) + "' is not one of: " + folder.getValidExtensionsForNewDocuments());
                } else {
                    // The dry-run document comes from newDocument(f), so a subclass choosing its
                    // type from the file is checked with that type.
                    Document dryRun = folder.newDocument(f);                
                    if (!folder.isCanAddDocument(user, dryRun)) {
                        ret.add("Document " + f.getPath() + " cannot be added to " + folder.getTitle());
                    }
                }
            }
            
            // The loop stops once more than five errors exist; a nested directory can add several
            // at once, so the list can exceed six.
            if (ret.size() > 5) {
                break;
            }
        }
        
        return ret;
    }

    /**
     * Bean validation rule: every folder other than the root must have a parent.
     */
    @AssertTrue
    public boolean assertParentNotNull() {
        return _persistence_get_parent() != null || isRoot();
    }

    @Override
    public User getCreatedBy() {
        return _persistence_get_createdBy();
    }

    @Override
    public User getModifiedBy() {
        return _persistence_get_modifiedBy();
    }

    @Override
    public Date getCreatedOn() {
        return _persistence_get_createdOn();
    }

    @Override
    public Date getModifiedOn() {
        return _persistence_get_modifiedOn();
    }

    /**
     * Used by newFolder, the reflective newCopyFolder, _persistence_new and JPA itself.
     */
    public Folder() {
    }

    // Woven copy constructor: the woven subclasses' own call it.
    public Folder(PersistenceObject object) {
        super(object);
    }

    /**
     * Goes through the tracked setter so EclipseLink records the new creator.
     */
    public void setCreatedBy(User createdBy) {
        this._persistence_set_createdBy(createdBy);
    }

    /**
     * These accessors route through the _persistence_ getters so lazy lists are loaded before use.
     */
    protected List<Folder> getFolders() {
        return this._persistence_get_folders();
    }

    protected List<Document> getDocuments() {
        return this._persistence_get_documents();
    }

    public void setQuota(Long quota) {
        this._persistence_set_quota(quota);
    }

    public Long getQuota() {
        return this._persistence_get_quota();
    }

    // EclipseLink weaving support: lazy fetch checks and change tracking
    @Override
    public Object _persistence_post_clone() {
        // Clears the tracking state after cloning so the clone is not tied to the original's
        // listener, fetch group, session or primary key.
        super._persistence_post_clone();
        _persistence_listener = null;
        _persistence_fetchGroup = null;
        _persistence_session = null;
        _persistence_primaryKey = null;
        return this;
    }

    @Override
    public Object _persistence_new(PersistenceObject object) {
        // Returns a plain Folder whatever the argument or the runtime class.
        return new Folder();
    }

    @Override
    public Object _persistence_get(String s) {
        if (s == "modifiedOn") {
            return modifiedOn;
        }
        if (s == "folders") {
            return folders;
        }
        if (s == "createdBy") {
            return createdBy;
        }
        if (s == "documents") {
            return documents;
        }
        if (s == "quota") {
            return quota;
        }
        if (s == "modifiedBy") {
            return modifiedBy;
        }
        if (s == "createdOn") {
            return createdOn;
        }
        return super._persistence_get(s);
    }

    @Override
    public void _persistence_set(String s, Object o) {
        if (s == "modifiedOn") {
            modifiedOn = (Date) o;
            return;
        }
        if (s == "folders") {
            folders = (List) o;
            return;
        }
        if (s == "createdBy") {
            createdBy = (User) o;
            return;
        }
        if (s == "documents") {
            documents = (List) o;
            return;
        }
        if (s == "quota") {
            quota = (Long) o;
            return;
        }
        if (s == "modifiedBy") {
            modifiedBy = (User) o;
            return;
        }
        if (s == "createdOn") {
            createdOn = (Date) o;
            return;
        }
        super._persistence_set(s, o);
    }

    public Date _persistence_get_modifiedOn() {
        // Each getter below first has the attribute loaded if it is not yet fetched; each setter
        // checks the attribute is fetched, reports old and new values to change tracking, then
        // assigns.
        _persistence_checkFetched("modifiedOn");
        return modifiedOn;
    }

    public void _persistence_set_modifiedOn(Date modifiedOn) {
        _persistence_checkFetchedForSet("modifiedOn");
        _persistence_propertyChange("modifiedOn", this.modifiedOn, modifiedOn);
        this.modifiedOn = modifiedOn;
    }

    public List _persistence_get_folders() {
        _persistence_checkFetched("folders");
        return folders;
    }

    public void _persistence_set_folders(List folders) {
        _persistence_checkFetchedForSet("folders");
        _persistence_propertyChange("folders", this.folders, folders);
        this.folders = folders;
    }

    public User _persistence_get_createdBy() {
        _persistence_checkFetched("createdBy");
        return createdBy;
    }

    public void _persistence_set_createdBy(User createdBy) {
        _persistence_checkFetchedForSet("createdBy");
        _persistence_propertyChange("createdBy", this.createdBy, createdBy);
        this.createdBy = createdBy;
    }

    public List _persistence_get_documents() {
        _persistence_checkFetched("documents");
        return documents;
    }

    public void _persistence_set_documents(List documents) {
        _persistence_checkFetchedForSet("documents");
        _persistence_propertyChange("documents", this.documents, documents);
        this.documents = documents;
    }

    public Long _persistence_get_quota() {
        _persistence_checkFetched("quota");
        return quota;
    }

    public void _persistence_set_quota(Long quota) {
        // Setting null removes this folder's own limit from the quota calculations.
        _persistence_checkFetchedForSet("quota");
        _persistence_propertyChange("quota", this.quota, quota);
        this.quota = quota;
    }

    public User _persistence_get_modifiedBy() {
        _persistence_checkFetched("modifiedBy");
        return modifiedBy;
    }

    public void _persistence_set_modifiedBy(User modifiedBy) {
        _persistence_checkFetchedForSet("modifiedBy");
        _persistence_propertyChange("modifiedBy", this.modifiedBy, modifiedBy);
        this.modifiedBy = modifiedBy;
    }

    public Date _persistence_get_createdOn() {
        _persistence_checkFetched("createdOn");
        return createdOn;
    }

    public void _persistence_set_createdOn(Date createdOn) {
        _persistence_checkFetchedForSet("createdOn");
        _persistence_propertyChange("createdOn", this.createdOn, createdOn);
        this.createdOn = createdOn;
    }

}
