/*
 * Persistent document node, stored as a Node subtype under the discriminator value "DOC", that
 * keeps an ordered list of revisions, an optional user lock and an optional working copy held on a
 * Mirror. Revisions enter only through addRevision, which checks the lock and permissions, numbers
 * each new revision and takes its file name as the document title. Creator, modification time,
 * size and mime type come from the first or head revision. Editing goes lock, then
 * createWorkingCopy, then touchWorkingCopy or relocateWorkingCopy, then discardWorkingCopy and
 * unlock. Security checks go through getSecurityPolicy, which subclasses shape by overriding the
 * getCustomSecurityPolicy hooks.
 */
package com.ralvanex.yam.model.dms;

import com.ralvanex.util.lang.Nvl;
import com.ralvanex.yam.model.dms.mirror.Mirror;
import com.ralvanex.yam.model.dms.security.DocumentSecurityPolicy;
import com.ralvanex.yam.model.user.User;

import java.io.File;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import javax.persistence.CascadeType;
import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;
import javax.validation.constraints.Size;

import lombok.AccessLevel;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.NonNull;
import lombok.Setter;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Validate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Entity
@DiscriminatorValue("DOC")
@Getter
@Setter
@NoArgsConstructor(access = AccessLevel.PROTECTED)
public class Document extends Node {

    private static final Logger log = LoggerFactory.getLogger(Document.class);

    /**
     * Declares no methods of its own, so every check it answers comes from the default methods of
     * DocumentSecurityPolicy; one shared instance is kept below.
     */
    public static class AllowAllDocumentSecurityPolicy implements DocumentSecurityPolicy<Document> {
    }

    private static final AllowAllDocumentSecurityPolicy ALLOW_ALL_SECURITY_POLICY = new AllowAllDocumentSecurityPolicy();

    /**
     * A non-null value is the whole lock state: isLocked, isLockedBy and the lock checks in
     * addRevision read only this field.
     */
    @ManyToOne()
    @JoinColumn(name = "LOCKEDBY_ID")
    private User lockedBy;

    @Temporal(TemporalType.TIMESTAMP)
    private Date lockedOn;

    @ManyToOne()
    private Mirror workingCopyMirror;

    /**
     * A non-null path alone marks work in progress; isWorkInProgress does not look at
     * workingCopyMirror.
     */
    private String workingCopyPath;

    /**
     * Last known change time of the working copy, compared with the head revision's modifiedOn to
     * detect unsaved edits.
     */
    @Temporal(value = TemporalType.TIMESTAMP)
    private Date workingCopyModifiedOn;

    /**
     * Owned by this document and cascaded on every operation; the setter is disabled so changes go
     * through addRevision, which numbers entries 1, 2, 3 and so on.
     */
    @OneToMany(mappedBy = "document", cascade = CascadeType.ALL)
    @Size(min=1 )
    @Setter(AccessLevel.NONE)
    private List<Revision> revisions = new ArrayList<>();

    public Document(Long id) {
        super(id);
    }

    /**
     * Routes the first revision through addRevision, so the lock and permission checks run and the
     * title is set from the revision's file name.
     */
    public Document(@NonNull Revision firstRevision) {
        addRevision(firstRevision);
    }

    
    /**
     * Subclass hook for a document-wide policy; null means none, and getSecurityPolicy then uses
     * the shared policy declared above.
     */
    protected DocumentSecurityPolicy getCustomSecurityPolicy() {
        return null;
    }
    
    
    /**
     * Subclass hook for a policy tied to a specific enum id; null makes getSecurityPolicy(Enum)
     * fall back to the document-wide policy.
     */
    protected DocumentSecurityPolicy getCustomSecurityPolicy(Enum id) {
        return null;
    }

    
    /**
     * Resolves custom policy, else the shared default; when isSecurityPolicyEnabled is false the
     * shared default is returned whatever the hook gives.
     */
    @Override
    public final DocumentSecurityPolicy getSecurityPolicy() {
        DocumentSecurityPolicy custom = getCustomSecurityPolicy();
        DocumentSecurityPolicy effectieve = custom != null ? custom : ALLOW_ALL_SECURITY_POLICY;
        return isSecurityPolicyEnabled() ? effectieve : ALLOW_ALL_SECURITY_POLICY;
    }

    /**
     * Tries the id-specific hook first, then the document-wide resolution, which may itself return
     * a custom policy.
     */
    @Override
    public final DocumentSecurityPolicy getSecurityPolicy(Enum id) {
        DocumentSecurityPolicy custom = getCustomSecurityPolicy(id);
        DocumentSecurityPolicy effectieve = custom != null ? custom : getSecurityPolicy();
        return isSecurityPolicyEnabled() ? effectieve : ALLOW_ALL_SECURITY_POLICY;
    }

    public int getIndexInParent() {
        // indexOf uses equals, so -1 comes back when the parent's documents list does not hold
        // this document.
        return getParent().getDocuments().indexOf(this);
    }

    /**
     * Only the head revision is copied, so the new document starts with a single revision numbered
     * 1 however many the original has.
     */
    @Override
    public Document copy(User user, Folder parent, User addedBy) {
        Revision revisionCopy = getHeadRevision().copy(addedBy);
        Document d = newCopyDocument();
        d.addRevision(revisionCopy);
        d.setTitle(getTitle());
        d.setParent(parent);
        // Sets both ends of the parent link: the child's parent field and the parent's child
        // collection.
        parent.addChild(d);
        // Copying into the same folder renames the copy, e.g. "report.pdf" becomes "report
        // (copy).pdf" and "notes" with no extension becomes "notes (copy)".
        if (parent.equals(getParent())) {
            String extension = getExtension();
            if(!StringUtils.isBlank(extension)) {
                extension = "." + extension;
            }
            d.setTitle(d.getBaseName() + " (copy)" + extension);
        }
        
        return d;
    }
    
    protected Document newCopyDocument() {
        try {
            // Reflection keeps the runtime subclass of the original, so a copy of a subclass
            // document is that subclass too; any reflective failure is rethrown as an unchecked
            // RuntimeException.
            return this.getClass().newInstance();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public boolean isTrashable(User user) {
        // A document with a registered working copy cannot be trashed until the working copy is
        // discarded.
        return super.isTrashable(user) && !isWorkInProgress();
    }

    
    public String getBaseName() {
        // Split by FilenameUtils at the last dot, e.g. "report.final.pdf" gives base name
        // "report.final" and extension "pdf".
        return FilenameUtils.getBaseName(getTitle());
    }

    public String getExtension() {
        return FilenameUtils.getExtension(getTitle());
    }

    
    @Override
    public boolean isRenamable(User user, String title) {
        // Checks the extension of the proposed new title, not the current one.
        String ext = FilenameUtils.getExtension(title);
        return super.isRenamable(user) && isValidExtension(ext);
    }
    
    /**
     * Null means no restriction, since matchesExtension accepts any extension for a null list;
     * subclasses override this to restrict.
     */
    public List<String> getValidExtensions() {
        return null;
    }

    public List<String> getPreferredExtensions() {
        return null;
    }

    public boolean isValidExtension(String ext) {
        return matchesExtension(getValidExtensions(), ext);
    }
    
    static boolean matchesExtension(List<String> extensionList, String ext) {
        // A null list allows everything, but an empty list matches nothing.
        if (extensionList == null) {
            return true;
        }
        // Both sides pass through Nvl.nvl and are lower-cased, so a list ["PDF"] matches extension
        // "pdf".
        String ext2 = Nvl.nvl(ext).toLowerCase();
        return extensionList.stream().filter(e -> Nvl.nvl(e).toLowerCase().equals(ext2)).findAny().isPresent();
    }

    @Override
    public String getMimeType() {
        Revision head = getHeadRevision();
        // With no revisions, Validate.notNull throws a NullPointerException whose message lists
        // the revisions.
        Validate.notNull( head, "No head revision found for %s. revisions: %s", this, revisions);
        return head.getMimeType();
    }

    @Override
    public String getTypeDisplayValue() {
        // A plain Document shows only its mime type; a subclass named Invoice would show e.g.
        // "Invoice application/pdf".
        return getClass().equals(Document.class) ? getMimeType() : getClass().getSimpleName() + " " + getMimeType();
    }

    @Override
    public boolean isRemovable(User user) {
        return super.isRemovable(user) && !isWorkInProgress();
    }

    @Override
    public boolean isMovableTo(@NonNull User user, @NonNull Folder newParent) {
        return super.isMovableTo(user, newParent) && newParent.isCanAddDocument(user, this);
    }

    @Override
    public boolean isCopyableTo(User user, Folder newParent) {
        return super.isCopyableTo(user, newParent) && newParent.isCanAddDocument(user, this);
    }

    @Override
    public final User getCreatedBy() {
        // Creation data comes from revision number 1.
        Revision current = getFirstRevision();
        return current != null ? current.getAddedBy() : null;
    }

    @Override
    public final Date getCreatedOn() {
        Revision current = getFirstRevision();
        return current != null ? current.getCreatedOn() : null;
    }

    @Override
    public final User getModifiedBy() {
        Revision current = getHeadRevision();
        return current != null ? current.getAddedBy() : null;
    }

    /**
     * Returns the later of the head revision's modifiedOn and the node's changedOn, with ties
     * going to the revision: revision 10:00 and changedOn 09:00 give 10:00, while changedOn 11:00
     * gives 11:00.
     */
    @Override
    public final Date getModifiedOn() {
        Revision current = getHeadRevision();
        Date revModifiedOn = current != null ? current.getModifiedOn() : null;
        Date nodeModifedOn = changedOn;
        if (revModifiedOn != null && !nodeModifedOn.after(revModifiedOn)) {
            return revModifiedOn;
        }
        return nodeModifedOn;
    }

    @Override
    public Long getSize() {
        // Size counts the head revision only, while getUsedSize sums all revisions: sizes 100, 200
        // and 300 give 300 here and 600 there.
        return getHeadRevision() != null ? getHeadRevision().getFileSize() : null;
    }

    @Override
    public Long getUsedSize() {
        Long ret = 0l;
        for (Revision r : getRevisions()) {
            ret += r.getFileSize();
        }
        return ret;
    }

    public final boolean isUploaded() {
        Revision current = getHeadRevision();
        // False when the document has no revisions.
        return current != null ? current.isUploaded() : false;
    }

    public RevisionSynchStatus getSynchStatus() {
        Revision head = getHeadRevision();
        Validate.notNull( head, "No head revision found for %s. revisions: %s", this, revisions);
        return head.getSynchStatus();
    }

    public double getUploadProgress() {
        return getHeadRevision().getUploadProgress().floatValue();
    }

    public List<Revision> getRevisions() {
        // Sorts the backing list in place by revision number on every call and returns that same
        // list, so callers see and can change the live collection.
        Collections.sort(revisions, (a, b) -> a.getNumber().compareTo(b.getNumber()));
        return revisions;
    }

    public final Revision getFirstRevision() {
        return this.getRevisions().get(0);
    }

    public final Revision getHeadRevision() {
        // The last entry after sorting has the highest number; null only when the list is empty.
        return !revisions.isEmpty() ? this.getRevisions().get(revisions.size() - 1) : null;
    }

    public boolean isCanAddRevision(@NonNull User user, Revision r) {
        // A null revision skips the quota and extension checks, which lets callers ask only
        // whether this user may add revisions at all.
        return (!isLocked() || isLockedBy(user) )
                && getSecurityPolicy().isCanAddRevision(user, this)
                && (r == null || getParent() == null || getParent().isCanIncreaseQuota(r))
                && (r == null || isValidExtension(r.getExtension()));
    }

    public final Revision addRevision(@NonNull Revision r) throws DocumentLockedException {
        return addRevision(r, null);
    }

    /**
     * Throws DocumentLockedException when locked by a user other than the revision's author, and
     * IllegalArgumentException from Validate.isTrue when isCanAddRevision is false.
     */
    public final Revision addRevision(@NonNull Revision r, Mirror mirror) throws DocumentLockedException {
        if (isLocked() && !r.getAddedBy().equals(lockedBy)) {
            throwDocumentLockedException();
        }
        Validate.isTrue(isCanAddRevision(r.getAddedBy(), r));
        // A revision already held (by equals) is swapped for the stored instance with the same id
        // and is neither renumbered nor added again; the mirror and the revisionAdded hook still
        // apply to it.
        if (revisions.contains(r)) {
            for (Revision revision : revisions) {
                if (revision.getId().equals(r.getId())) {
                    r = revision;
                    break;
                }
            }
        } else {
            r.setDocument(this);
            // Numbers stay contiguous: with two revisions stored the new one gets number 3.
            r.setNumber(revisions.size() + 1);
            revisions.add(r);
            // Every new revision renames the document to that revision's file name.
            setTitle(r.getFileName());
            changed();
        }
        if (mirror != null) {
            r.addMirror(mirror);
        }
        revisionAdded(r, mirror);
        return r;
    }

    /**
     * No-op hook called after each addRevision, including for a revision already present.
     */
    protected void revisionAdded(Revision r, Mirror m) {
    }

    /**
     * No-op hook for subclasses; no method in this class calls it.
     */
    protected void revisionUploaded(Revision r) {
    }

    public int getHeadRevisionNumber() {
        return getHeadRevision().getNumber();
    }

    public boolean isRevertableTo(@NonNull User user, Revision r) {
        // Uses the general add check with a null revision, so quota and extension limits are not
        // consulted.
        return isCanAddRevision(user, null);
    }
    
     /**
     * Reverts to a new head revision with the content form a previous revision
     *
     */
    public Revision revertToRevision(@NonNull  Revision revision, @NonNull  User addedBy) {
        // The old revision's copy becomes a new head rather than deleting later ones: reverting
        // head 5 to revision 2 adds revision 6 built from revision 2.
        Revision r = revision.copy(addedBy);
        Validate.isTrue(isRevertableTo(addedBy, r), "%s Cannot revert %s to previous revision", addedBy, revision );
        addRevision(r);
        return r;
    }

    public boolean isLockable(@NonNull User user) {
        // readOnly is inherited from Node; a read-only or already locked document is never
        // lockable.
        return !readOnly && !isLocked() && getSecurityPolicy().isLockable(user, this);
    }

    public void lock(User user) throws DocumentLockedException {
        // When the lock is refused, DocumentLockedException is thrown if someone holds the lock,
        // otherwise IllegalStateException.
        if(!isLockable(user)) {
            if (lockedBy != null) {
                throwDocumentLockedException();
            }
            throw new IllegalStateException("Document " + getTitle() + " not lockable by " + user);
        }
        if (lockedBy != null) {
            throwDocumentLockedException();
        }
        if (user == null) {
            Validate.notNull(user, "user must be specified when locking files ");
        } else {
            log.debug( "Locking document {} without a mirror", this);
        }
        lockedBy = user;
        lockedOn = new Date();
    }

    public boolean isLocked() {
        return lockedBy != null;
    }

    public boolean isLockedBy(@NonNull User user) {
        return isLocked() && user.equals(lockedBy);
    }

    private void throwDocumentLockedException() throws DocumentLockedException {
        // Message shows the holder's user name and the lock time in the locale's short date and
        // time style (DateFormat style 3).
        throw new DocumentLockedException(getTitle() + " currently locked by " + lockedBy.getUserName() + " on " + DateFormat.getDateTimeInstance(3, 3).format(lockedOn));
    }

    public boolean isValidLock(@NonNull User user) {
        return isLockedBy(user);
    }

    

    public boolean isUnlockable(@NonNull User user, @NonNull Mirror mirror) {
        // The holder can unlock when no working copy exists or it sits on the given mirror.
        return isLockedBy(user)
                && (workingCopyMirror == null || Objects.equals(workingCopyMirror, mirror))
                ;
    }

    public boolean isForceUnlockable(@NonNull User user, @NonNull Mirror mirror) {
        // Depends only on an existing lock and the policy's force-unlock decision.
        return isLocked() && getSecurityPolicy().isForceUnLockable(user, this);
    }

    public void unlock() {
        // Throws IllegalArgumentException when not locked; clears the working-copy mirror and
        // path, while discardWorkingCopy is the step that also removes this document from the
        // mirror's working-copy list.
        Validate.isTrue(isLocked(), "%s is not locked", this);
        lockedBy = null;
        lockedOn = null;
        workingCopyMirror = null;
        workingCopyPath = null;
    }

    /*
     Mirror methods
     */
    public void createWorkingCopy(@NonNull User user, @NonNull Mirror mirror, @NonNull String workingCopyPath) {
        // Requires the document to be locked by this user first, no existing working copy, and
        // edit permission from the policy.
        Validate.isTrue(lockedBy.equals(user));
        Validate.isTrue(!isWorkInProgress(), "Work already in progress. Working copy at %s %s", workingCopyMirror, workingCopyPath);
        Validate.isTrue(getSecurityPolicy().isEditable(user, this), "Document not editable by user %s", user);
        this.workingCopyMirror = mirror;
        // Registers on both sides: the document points to the mirror and the mirror's working-copy
        // list holds the document.
        mirror.getWorkingCopies().add(this);
        this.workingCopyPath = workingCopyPath;
        // Starting from the head's modifiedOn keeps isWorkingCopyModified false until a later
        // change is reported.
        this.workingCopyModifiedOn = getHeadRevision().getModifiedOn();
    }
    
    /**
     * Records a change notification; only the lock holder on the registered mirror may report it.
     */
    public void touchWorkingCopy(@NonNull User user, @NonNull Mirror mirror, @NonNull String workingCopyPath, @NonNull Date modifiedOn  ) {
        Validate.isTrue( isWorkInProgress(), "Work not in progress");
        Validate.isTrue( lockedBy.equals(user), "document locked by %s but change notification from %s", lockedBy, user);
        Validate.isTrue( mirror.equals(workingCopyMirror), "working copy at %s but change notification from %s", workingCopyMirror, mirror);
        this.workingCopyModifiedOn = modifiedOn;
    }    
    
    /**
     * Same checks as touchWorkingCopy, but also records the working copy's new path.
     */
    public void relocateWorkingCopy(@NonNull User user, @NonNull Mirror mirror, @NonNull String workingCopyPath, @NonNull Date lastModified  ) {
        Validate.isTrue( isWorkInProgress(), "Work not in progress");
        Validate.isTrue( lockedBy.equals(user), "document locked by %s but change notification from %s", lockedBy, user);
        Validate.isTrue( mirror.equals(workingCopyMirror), "working copy at %s but change notification from %s", workingCopyMirror, mirror);
        this.workingCopyModifiedOn = lastModified;
        this.workingCopyPath = workingCopyPath;
    }
    
    /**
     * Undoes createWorkingCopy on both sides but leaves the lock in place.
     */
    public void discardWorkingCopy() {
        Validate.isTrue(isWorkInProgress(), "Working not in progress");
        workingCopyMirror.getWorkingCopies().remove(this);
        workingCopyMirror = null;
        workingCopyPath = null;
        workingCopyModifiedOn = null;
    }

    public boolean isWorkInProgress() {
        return workingCopyPath != null;
    }

    public boolean isWorkInProgress(@NonNull User user, @NonNull Mirror mirror) {
        return isWorkInProgress() && isWorkable(user, mirror);
    }

    /**
     * Needs an active lock and the working copy's mirror to equal the given one.
     */
    public boolean isWorkingCopyAt(@NonNull Mirror mirror) {
        return isLocked() && Objects.equals(workingCopyMirror, mirror);
    }

    /**
     * True for the lock holder with edit permission, when no working copy exists or it lies on
     * this mirror.
     */
    public boolean isWorkable(@NonNull User user, @NonNull Mirror mirror) {
        return isLockedBy(user)
                && (workingCopyMirror == null || Objects.equals(workingCopyMirror, mirror))
                && getSecurityPolicy().isEditable(user, this);
    }

    public boolean isWorkingCopyFileLost(@NonNull User user, @NonNull Mirror mirror) {
        // Throws IllegalStateException when no working copy is registered, before any file access.
        Validate.validState(workingCopyPath != null, "No working copy registered against this document");
        return !getWorkingCopyFile(user, mirror).exists();
    }

    public boolean isWorkingCopyFileAvailable(@NonNull User user, @NonNull Mirror mirror) {
        return isWorkable(user, mirror) && getWorkingCopyFile(user, mirror) != null && getWorkingCopyFile(user, mirror).exists();
    }

    /**
     * Returns null when no working copy exists; otherwise IllegalStateException unless the user
     * holds the lock and the mirror matches, and the stored path is used as-is as a local file.
     */
    public File getWorkingCopyFile(@NonNull User user, @NonNull Mirror mirror) {
        if (workingCopyPath == null) {
            return null;
        }
        Validate.validState(isValidLock(user), "document locked by %s , not by %s", lockedBy, user);
        Validate.validState(mirror.equals(workingCopyMirror), "working copy at %s, not at %s", workingCopyMirror, mirror);
        return new File(getWorkingCopyPath());
    }
    
    /**
     * Variant without lock or mirror checks.
     */
    public File getWorkingCopyFile() {
        if (getWorkingCopyPath() == null) {
            return null;
        }
        return new File(getWorkingCopyPath());
    }    
    

    /**
     * True first if the recorded timestamp is past the head; otherwise, when this user may work on
     * this mirror, the file's disk time is compared with the head.
     */
    public boolean isWorkingCopyModified(@NonNull User user, @NonNull Mirror mirror) {
        if(isWorkInProgress()) {
            if(isWorkingCopyModified()) {
                return true;
            }
            if(isWorkInProgress(user, mirror)) {
                return isWorkingCopyFileAfterHead(user, mirror);
            }}
        return false;
    }
    
    
    public boolean isWorkingCopyModified() {
        // E.g. head modified at 10:00 and working copy touched at 10:05 gives true.
        return isWorkInProgress() && workingCopyModifiedOn.after(getHeadRevision().getModifiedOn());
    }    

       
    public boolean isWorkingCopyFileAfterHead(@NonNull User user, @NonNull Mirror mirror) {
        File f = getWorkingCopyFile(user, mirror);
        if (f != null && f.exists()) {
            // Compares File.lastModified milliseconds with the head revision's modifiedOn in
            // milliseconds.
            return f.lastModified() > getHeadRevision().getModifiedOn().getTime();
        }
        return false;
    }

    public boolean isWorkingCopyFileAfterModifiedOn(@NonNull User user, @NonNull Mirror mirror) {
        File f = getWorkingCopyFile(user, mirror);
        if (f != null && f.exists()) {
            // Detects disk changes newer than the last recorded timestamp, i.e. not yet reported
            // through touchWorkingCopy.
            if (f.lastModified() > workingCopyModifiedOn.getTime()) {
                return true;
            }
        }
        return false;
    }

    public boolean isWorkingCopyAutoSave(User user, Mirror mirror) {
        // Default is false; subclasses may override.
        return false;
    }

    public void checkEditable(@NonNull User user, @NonNull Mirror mirror) throws DocumenNotEditableException {
        // Fails if another user holds the lock or the working copy lives on another mirror; an
        // unlocked document with no working copy passes.
        if (isLocked() && !getLockedBy().equals(user)) {
            throw new DocumenNotEditableException("Document " + this + " is locked by different user (" + getLockedBy()+ ")");
        }
        if (getWorkingCopyMirror() != null && !mirror.equals(getWorkingCopyMirror())) {
            throw new DocumenNotEditableException("Document " + getTitle() + " can not be edited. Working copy located on " +  getWorkingCopyMirror());
        }
    }
    
    @Override
    protected void copyBasicFields(Node newState) {
        // The cast throws ClassCastException for a non-Document; the revisions list reference
        // itself is taken over, not its elements one by one.
        Document newStateDocument = ((Document) newState);
        revisions = newStateDocument.revisions;
        lockedBy = newStateDocument.lockedBy;
        lockedOn = newStateDocument.lockedOn;
        workingCopyMirror = newStateDocument.workingCopyMirror;
        workingCopyPath = newStateDocument.workingCopyPath;
        workingCopyModifiedOn = newStateDocument.workingCopyModifiedOn;
        super.copyBasicFields(newState);
    }    
}
