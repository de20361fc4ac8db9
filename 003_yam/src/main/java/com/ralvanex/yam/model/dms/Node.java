/*
 * Abstract single-table entity for the DMS tree, holding title, notes, parent folder, change and
 * access times, storage and event lists, and the trashed, removed and read-only flags. Most of the
 * is...able methods check the flags and the parent link before asking the subclass's security
 * policy. The operations validate their rule, change fields and then stamp both times through
 * changed(). Path helpers walk the parent links up to the root, which has no parent. The public
 * getters and setters go through the _persistence_get_/_persistence_set_ accessors, which load
 * attributes a fetch group left out and report each change to the EclipseLink listener.
 */
package com.ralvanex.yam.model.dms;

import com.ralvanex.util.formatting.Displayable;
import com.ralvanex.util.model.Activatable;
import com.ralvanex.yam.model.Base;
import com.ralvanex.yam.model.dms.security.NodeSecurityPolicy;
import com.ralvanex.yam.model.dms.storage.NodeStorage;
import com.ralvanex.yam.model.dms.storage.StorageProvider;
import com.ralvanex.yam.model.user.User;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import javax.persistence.CascadeType;
import javax.persistence.Entity;
import javax.persistence.Inheritance;
import javax.persistence.InheritanceType;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;
import javax.persistence.Transient;
import javax.validation.constraints.NotNull;

import lombok.NonNull;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Validate;
import org.eclipse.persistence.internal.descriptors.PersistenceObject;
import org.eclipse.persistence.internal.weaving.PersistenceWeaved;
import org.eclipse.persistence.internal.weaving.PersistenceWeavedChangeTracking;
import org.eclipse.persistence.internal.weaving.PersistenceWeavedFetchGroups;

/**
 * A folder or a document of the DMS tree, and the rules for trashing, removing, moving, copying and
 * renaming it: each rule combines the node's state (read-only, trashed, removed) with its security
 * policy.
 * <p>
 * Woven as EclipseLink 2.7 weaves a subclass of a woven class, because the woven Folder calls it.
 */
@Entity
@Table(name = "DMSNODE")
@Inheritance(strategy = InheritanceType.SINGLE_TABLE)
public abstract class Node extends Base implements Displayable, Activatable, PersistenceWeaved, PersistenceObject,
        PersistenceWeavedFetchGroups, PersistenceWeavedChangeTracking {

    static final long serialVersionUID = 1L;

    /**
     * setTitle does not check this; only rename refuses a blank title.
     */
    @NotNull
    protected String title;

    protected String notes;

    /**
     * Null only for the root of the tree; the trash, remove and move rules refuse a node without a
     * parent.
     */
    @ManyToOne
    protected Folder parent;

    /**
     * Both times start at construction and are reset together by changed().
     */
    @Temporal(TemporalType.TIMESTAMP)
    protected Date changedOn = new Date();

    @Temporal(TemporalType.TIMESTAMP)
    protected Date accessedOn = new Date();

    /**
     * Cascades every operation to the NodeStorage rows, which point back through their node field.
     */
    @OneToMany(mappedBy = "node", cascade = CascadeType.ALL)
    protected List<NodeStorage> storage = new ArrayList<>();

    protected boolean trashed;

    /**
     * A removed node fails every rule below except isReadable. Nothing here clears the flag again,
     * apart from copyBasicFields or _persistence_set.
     */
    protected boolean removed;

    /**
     * Blocks every rule except isReadable and isCopyable.
     */
    protected boolean readOnly;

    @OneToMany(mappedBy = "node", cascade = CascadeType.ALL)
    protected List<NodeEvent> events = new ArrayList<>();

    /**
     * Migrators switch the policies off; every check then gets the allow-all policy.
     */
    @Transient
    private boolean securityPolicyDisabled;

    protected Node() {
    }

    /**
     * Sets the id through the woven setter, with its fetch check.
     */
    protected Node(Long id) {
        setId(id);
    }

    /**
     * Woven copy constructor, called by the woven subclasses' own.
     */
    public Node(PersistenceObject original) {
        // Base's copy constructor copies nothing, so no field is taken from the original.
        super(original);
    }

    /**
     * T is inferred from the caller's target type; the rules below use only the NodeSecurityPolicy
     * methods.
     */
    public abstract <T extends NodeSecurityPolicy> T getSecurityPolicy();

    public abstract <T extends NodeSecurityPolicy> T getSecurityPolicy(Enum id);

    public abstract Node copy(User user, Folder parent, User copiedBy);

    public abstract User getCreatedBy();

    public abstract Date getCreatedOn();

    public abstract User getModifiedBy();

    public abstract Date getModifiedOn();

    public abstract String getMimeType();

    public abstract Long getSize();

    public abstract Long getUsedSize();

    public String getTitle() {
        return _persistence_get_title();
    }

    /**
     * Writes the title without the rename rule and without calling changed().
     */
    public void setTitle(String title) {
        _persistence_set_title(title);
    }

    public String getNotes() {
        return _persistence_get_notes();
    }

    public void setNotes(String notes) {
        _persistence_set_notes(notes);
    }

    public Folder getParent() {
        return _persistence_get_parent();
    }

    /**
     * Sets this side only; move also updates the old and new folders' child lists.
     */
    public void setParent(Folder parent) {
        _persistence_set_parent(parent);
    }

    public Date getChangedOn() {
        return _persistence_get_changedOn();
    }

    public Date getAccessedOn() {
        return _persistence_get_accessedOn();
    }

    public List<NodeStorage> getStorage() {
        return _persistence_get_storage();
    }

    public List<NodeEvent> getEvents() {
        return _persistence_get_events();
    }

    public boolean isTrashed() {
        return _persistence_get_trashed();
    }

    public boolean isRemoved() {
        return _persistence_get_removed();
    }

    public boolean isReadOnly() {
        return _persistence_get_readOnly();
    }

    /**
     * No rule check and no change stamp, unlike the operations.
     */
    public void setReadOnly(boolean readOnly) {
        _persistence_set_readOnly(readOnly);
    }

    /**
     * Trashed nodes are inactive.
     */
    @Override
    public boolean isActive() {
        // isMovableTo and isCopyableTo use this on the target folder to refuse trashed targets.
        return !isTrashed();
    }

    @Override
    public String getDisplayValue() {
        return getTitle();
    }

    /**
     * The runtime class name, e.g. "Folder".
     */
    public String getTypeDisplayValue() {
        return getClass().getSimpleName();
    }

    /**
     * Null when the size is unknown. FileUtils rounds down to whole units, so 1536 bytes shows as
     * "1 KB".
     */
    public String getSizeDisplayValue() {
        Long size = getSize();
        return size != null ? FileUtils.byteCountToDisplaySize(size) : null;
    }

    public String getUsedSizeDisplayValue() {
        Long size = getUsedSize();
        return size != null ? FileUtils.byteCountToDisplaySize(size) : null;
    }

    public boolean isSecurityPolicyEnabled() {
        return !securityPolicyDisabled;
    }

    public boolean isSecurityPolicyDisabled() {
        return securityPolicyDisabled;
    }

    /**
     * There is no method to switch the policy back on. The flag is not persisted, so a node loaded
     * anew starts with the policy enabled.
     */
    public void disableSecurityPolicy() {
        securityPolicyDisabled = true;
    }

    /**
     * The folders above this node, the root first and the parent last.
     */
    public List<Folder> getParentPath() {
        List<Folder> ret = new ArrayList<>();
        for (Folder f = getParent(); f != null; f = f.getParent()) {
            // Prepending each ancestor puts the root first: a node in 2024, in Invoices, in Home
            // gives [Home, Invoices, 2024].
            ret.add(0, f);
        }
        return ret;
    }

    public String getTitlePath() {
        return getTitlePath(true);
    }

    /**
     * The titles from the root down, separated by '/', e.g. "Home/Invoices/2024".
     */
    public String getTitlePath(boolean includeSelf) {
        // A root with includeSelf false has no titles and gives the empty string.
        List<String> titles = new ArrayList<>();
        for (Folder f : getParentPath()) {
            titles.add(f.getTitle());
        }
        if (includeSelf) {
            titles.add(getTitle());
        }
        return StringUtils.join(titles, "/");
    }

    /**
     * The ids from the root down, each followed by '/', e.g. "/-1/5/12/". The path of a folder is
     * contained in the paths of all the nodes below it.
     */
    public String getIdPath(boolean includeSelf) {
        // The '/' after every id keeps a folder's path from matching folders with longer ids:
        // "/-1/5/" is not contained in "/-1/51/12/". A root without itself gives just "/".
        StringBuilder sb = new StringBuilder("/");
        for (Folder f : getParentPath()) {
            sb.append(f.getId()).append('/');
        }
        if (includeSelf) {
            sb.append(getId()).append('/');
        }
        return sb.toString();
    }

    /**
     * The distinct parents of the nodes, in order; nodes without a parent add none.
     */
    public static Set<Folder> getAllParents(Collection<? extends Node> nodes) {
        // LinkedHashSet drops repeats by Folder equality (class and id) and keeps the first-seen
        // order.
        Set<Folder> ret = new LinkedHashSet<>();
        for (Node n : nodes) {
            if (n.getParent() != null) {
                ret.add(n.getParent());
            }
        }
        return ret;
    }

    /**
     * The storage of this node on the provider, or null when the node is not stored there.
     */
    public <T extends NodeStorage> T getNodeStorage(StorageProvider provider) {
        // The first entry whose provider equals the given one wins; the cast is unchecked, so a
        // wrong T fails at the caller.
        for (NodeStorage ns : getStorage()) {
            if (ns.getProvider().equals(provider)) {
                return (T) ns;
            }
        }
        return null;
    }

    /*
     Rules
     */
    public boolean isReadable(User user) {
        // Only the policy decides; a trashed, removed or read-only node can still be readable.
        return getSecurityPolicy().isReadable(user, this);
    }

    public boolean isNotesEditable(User user) {
        return !isReadOnly() && !isRemoved() && getSecurityPolicy().isNotesEditable(user, this);
    }

    public boolean isRenamable(User user) {
        return !isReadOnly() && !isRemoved() && getSecurityPolicy().isRenamable(user, this);
    }

    public boolean isRenamable(User user, String newTitle) {
        // A blank title such as "  " is refused; the current title is not.
        return isRenamable(user) && StringUtils.isNotBlank(newTitle);
    }

    /**
     * Only a node in the tree (not the root) that is not trashed yet.
     */
    public boolean isTrashable(User user) {
        // A trashed node cannot be trashed again, and the root, having no parent, never can.
        return !isReadOnly() && !isTrashed() && !isRemoved() && getParent() != null
                && getSecurityPolicy().isTrashable(user, this);
    }

    public boolean isUntrashable(User user) {
        // Only a trashed node that is still present and writable qualifies.
        return !isReadOnly() && isTrashed() && !isRemoved() && getSecurityPolicy().isUntrashable(user, this);
    }

    /**
     * Trashed or not: removing a folder removes its children too.
     */
    public boolean isRemovable(User user) {
        return !isReadOnly() && !isRemoved() && getParent() != null && getSecurityPolicy().isRemovable(user, this);
    }

    public boolean isMovable(User user) {
        // Unlike isTrashable, this does not check the trashed flag, so a trashed node may move.
        return !isReadOnly() && !isRemoved() && getParent() != null && getSecurityPolicy().isMovable(user, this);
    }

    /**
     * Into another folder that is neither trashed nor removed.
     */
    public boolean isMovableTo(@NonNull User user, @NonNull Folder newParent) {
        // Lombok's @NonNull adds null checks that throw NullPointerException. Moving into the
        // current parent is refused, and so is a trashed folder, which is inactive.
        return isMovable(user) && !newParent.equals(getParent()) && newParent.isActive() && !newParent.isRemoved();
    }

    public boolean isCopyable(User user) {
        // Read-only and trashed nodes may still be copied if they are readable and the policy
        // agrees.
        return !isRemoved() && isReadable(user) && getSecurityPolicy().isCopyable(user, this);
    }

    /**
     * Into a folder that is neither trashed nor removed (its own folder too).
     */
    public boolean isCopyableTo(User user, Folder newParent) {
        // A null newParent throws NullPointerException only when isCopyable is true, since &&
        // stops early.
        return isCopyable(user) && newParent.isActive() && !newParent.isRemoved();
    }

    /*
     Operations: each checks its rule first and throws IllegalArgumentException when it fails.
     */
    public void rename(User user, String newTitle) {
        // The message is built with String.format; a node prints as its class name and id, e.g.
        // "Folder id=5".
        Validate.isTrue(isRenamable(user, newTitle), "%s cannot be renamed to '%s' by %s", this, newTitle, user);
        setTitle(newTitle);
        // changed() runs only after the rule passes and the title is set, so a refused rename
        // changes nothing.
        changed();
    }

    public void trash(User user) {
        Validate.isTrue(isTrashable(user), "%s cannot be trashed by %s", this, user);
        // There is no public setter for the flag, so the woven one is called directly and the
        // change reaches the listener.
        _persistence_set_trashed(true);
        changed();
    }

    public void untrash(User user) {
        Validate.isTrue(isUntrashable(user), "%s cannot be untrashed by %s", this, user);
        _persistence_set_trashed(false);
        changed();
    }

    public void remove(User user) {
        Validate.isTrue(isRemovable(user), "%s cannot be removed by %s", this, user);
        // This method flags only this node. untrash cannot undo it, since every rule needs the
        // node not removed.
        _persistence_set_removed(true);
        changed();
    }

    public void move(User user, Folder newParent) {
        Validate.isTrue(isMovableTo(user, newParent), "%s cannot be moved to %s by %s", this, newParent, user);
        // getParent() must still return the old folder here, so setParent comes after the child
        // lists are updated.
        getParent().removeChild(this);
        newParent.addChild(this);
        setParent(newParent);
        // Goes through the hook so a subclass can react to the new place; here it only stamps the
        // times.
        parentUpdated();
    }

    /**
     * Marks the node as changed (and so accessed) now; storage synchronisation picks it up.
     */
    protected void changed() {
        // One Date serves both fields, so changedOn and accessedOn are equal after any operation.
        Date now = new Date();
        _persistence_set_changedOn(now);
        _persistence_set_accessedOn(now);
    }

    /**
     * Called once the node is under a new parent: the node's place has changed.
     */
    protected void parentUpdated() {
        // A subclass may override this; the base version only stamps the change and access times.
        changed();
    }

    /**
     * Copies the state of another instance of the same node (title, notes, dates, flags); parent,
     * storage and events stay.
     */
    protected void copyBasicFields(Node newState) {
        // Each value goes through the woven setter, so the listener sees every field whose
        // reference differs. The id, parent, storage and events are left as they are.
        _persistence_set_title(newState._persistence_get_title());
        _persistence_set_notes(newState._persistence_get_notes());
        _persistence_set_changedOn(newState._persistence_get_changedOn());
        _persistence_set_accessedOn(newState._persistence_get_accessedOn());
        _persistence_set_trashed(newState._persistence_get_trashed());
        _persistence_set_removed(newState._persistence_get_removed());
        _persistence_set_readOnly(newState._persistence_get_readOnly());
    }

    // EclipseLink weaving support: lazy fetch checks and change tracking

    @Override
    public Object _persistence_post_clone() {
        // Base's version already clears these four fields.
        super._persistence_post_clone();
        _persistence_listener = null;
        _persistence_fetchGroup = null;
        _persistence_session = null;
        _persistence_primaryKey = null;
        return this;
    }

    @Override
    public Object _persistence_get(String name) {
        // Names not matched here fall through to Base, which knows only "id" and otherwise returns
        // null.
        if (name == "title") {
            return title;
        }
        if (name == "notes") {
            return notes;
        }
        if (name == "parent") {
            return parent;
        }
        if (name == "changedOn") {
            return changedOn;
        }
        if (name == "accessedOn") {
            return accessedOn;
        }
        if (name == "storage") {
            return storage;
        }
        // Boolean fields come back boxed.
        if (name == "trashed") {
            return trashed;
        }
        if (name == "removed") {
            return removed;
        }
        if (name == "readOnly") {
            return readOnly;
        }
        if (name == "events") {
            return events;
        }
        return super._persistence_get(name);
    }

    @Override
    public void _persistence_set(String name, Object value) {
        if (name == "title") {
            title = (String) value;
            return;
        }
        if (name == "notes") {
            notes = (String) value;
            return;
        }
        if (name == "parent") {
            parent = (Folder) value;
            return;
        }
        if (name == "changedOn") {
            changedOn = (Date) value;
            return;
        }
        if (name == "accessedOn") {
            accessedOn = (Date) value;
            return;
        }
        if (name == "storage") {
            // A raw List, stored as given, without copying or checking its elements.
            storage = (List) value;
            return;
        }
        if (name == "trashed") {
            // The value is unboxed, so null for a flag throws NullPointerException.
            trashed = (Boolean) value;
            return;
        }
        if (name == "removed") {
            removed = (Boolean) value;
            return;
        }
        if (name == "readOnly") {
            readOnly = (Boolean) value;
            return;
        }
        if (name == "events") {
            events = (List) value;
            return;
        }
        super._persistence_set(name, value);
    }

    public String _persistence_get_title() {
        _persistence_checkFetched("title");
        return title;
    }

    public void _persistence_set_title(String title) {
        _persistence_checkFetchedForSet("title");
        // Fires only when the references differ: a new Date with the same time is reported, while
        // the same String instance is not.
        _persistence_propertyChange("title", this.title, title);
        this.title = title;
    }

    public String _persistence_get_notes() {
        _persistence_checkFetched("notes");
        return notes;
    }

    public void _persistence_set_notes(String notes) {
        _persistence_checkFetchedForSet("notes");
        _persistence_propertyChange("notes", this.notes, notes);
        this.notes = notes;
    }

    public Folder _persistence_get_parent() {
        _persistence_checkFetched("parent");
        return parent;
    }

    public void _persistence_set_parent(Folder parent) {
        _persistence_checkFetchedForSet("parent");
        _persistence_propertyChange("parent", this.parent, parent);
        this.parent = parent;
    }

    public Date _persistence_get_changedOn() {
        _persistence_checkFetched("changedOn");
        return changedOn;
    }

    public void _persistence_set_changedOn(Date changedOn) {
        _persistence_checkFetchedForSet("changedOn");
        _persistence_propertyChange("changedOn", this.changedOn, changedOn);
        this.changedOn = changedOn;
    }

    public Date _persistence_get_accessedOn() {
        _persistence_checkFetched("accessedOn");
        return accessedOn;
    }

    public void _persistence_set_accessedOn(Date accessedOn) {
        _persistence_checkFetchedForSet("accessedOn");
        _persistence_propertyChange("accessedOn", this.accessedOn, accessedOn);
        this.accessedOn = accessedOn;
    }

    public List _persistence_get_storage() {
        _persistence_checkFetched("storage");
        return storage;
    }

    public void _persistence_set_storage(List storage) {
        _persistence_checkFetchedForSet("storage");
        _persistence_propertyChange("storage", this.storage, storage);
        this.storage = storage;
    }

    public boolean _persistence_get_trashed() {
        _persistence_checkFetched("trashed");
        return trashed;
    }

    public void _persistence_set_trashed(boolean trashed) {
        _persistence_checkFetchedForSet("trashed");
        // The booleans are boxed to the cached Boolean instances, so setting the same value
        // reports nothing.
        _persistence_propertyChange("trashed", this.trashed, trashed);
        this.trashed = trashed;
    }

    public boolean _persistence_get_removed() {
        _persistence_checkFetched("removed");
        return removed;
    }

    public void _persistence_set_removed(boolean removed) {
        _persistence_checkFetchedForSet("removed");
        _persistence_propertyChange("removed", this.removed, removed);
        this.removed = removed;
    }

    public boolean _persistence_get_readOnly() {
        _persistence_checkFetched("readOnly");
        return readOnly;
    }

    public void _persistence_set_readOnly(boolean readOnly) {
        _persistence_checkFetchedForSet("readOnly");
        _persistence_propertyChange("readOnly", this.readOnly, readOnly);
        this.readOnly = readOnly;
    }

    public List _persistence_get_events() {
        _persistence_checkFetched("events");
        return events;
    }

    public void _persistence_set_events(List events) {
        _persistence_checkFetchedForSet("events");
        _persistence_propertyChange("events", this.events, events);
        this.events = events;
    }
}
