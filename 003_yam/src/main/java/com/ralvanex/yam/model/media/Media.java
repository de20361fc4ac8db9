/*
 * Persists a binary content blob together with a timestamp that JPA lifecycle callbacks refresh on
 * every insert and update. The public getters and setters go through the _persistence_ accessors.
 * Those accessors run a fetch check and report the old and new value before writing the field. The
 * name-keyed _persistence_get and _persistence_set methods read and write the two fields directly.
 * The static helpers let callers treat a null Media as absent content.
 */
package com.ralvanex.yam.model.media;

import com.ralvanex.yam.model.Base;
import com.ralvanex.yam.model.search.ExpandSearch;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Basic;
import javax.persistence.Cacheable;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.Lob;
import javax.persistence.PrePersist;
import javax.persistence.PreUpdate;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;
import javax.validation.constraints.NotNull;

import org.eclipse.persistence.annotations.Cache;
import org.eclipse.persistence.internal.descriptors.PersistenceObject;
import org.eclipse.persistence.internal.weaving.PersistenceWeaved;
import org.eclipse.persistence.internal.weaving.PersistenceWeavedChangeTracking;
import org.eclipse.persistence.internal.weaving.PersistenceWeavedFetchGroups;

@ExpandSearch(false)
@Entity
@Cacheable
@Cache(size = 250)
public class Media extends Base implements Serializable, PersistenceWeaved, PersistenceObject,
        PersistenceWeavedFetchGroups, PersistenceWeavedChangeTracking {

    /**
     * Marked lazy so that loading a Media need not pull the large object up front; bean validation
     * rejects null.
     */
    @Basic(fetch = FetchType.LAZY)
    @Lob
    @Column(name = "CONTENT")
    @NotNull
    private byte[] content;
    /**
     * Stored as a full timestamp; updateLastModified normally sets it, not callers.
     */
    @Temporal(javax.persistence.TemporalType.TIMESTAMP)
    @NotNull
    private Date lastModified;
    static final long serialVersionUID = 4881310100423010588L;

    public Media() {
    }

    /**
     * Runs before both insert and update, so any value given to setLastModified is replaced by the
     * current time when the row is written.
     */
    @PrePersist
    @PreUpdate
    public void updateLastModified() {
        _persistence_set_lastModified(new Date());
    }

    /**
     * Returns the Media to store for the given content: with bytes b and a null mediaImage it
     * returns a new Media holding b, and with an existing one it updates that one in place and
     * returns it. Null content returns null, dropping the reference rather than clearing the
     * bytes.
     */
    public static Media setContent(Media mediaImage, byte[] content) {
        if (content != null) {
            if (mediaImage == null) {
                mediaImage = new Media();
            }
            mediaImage.setContent(content);
        } else {
            mediaImage = null;
        }
        return mediaImage;
    }

    /**
     * Null-safe read, so a missing Media yields null content.
     */
    public static byte[] getContent(Media mediaImage) {
        return mediaImage != null ? mediaImage.getContent() : null;
    }

    public byte[] getContent() {
        return _persistence_get_content();
    }

    public Date getLastModified() {
        return _persistence_get_lastModified();
    }

    public void setContent(byte[] content) {
        _persistence_set_content(content);
    }

    public void setLastModified(Date lastModified) {
        _persistence_set_lastModified(lastModified);
    }

    /**
     * After cloning, clears the listener, fetch group, session and primary key references so the
     * copy does not share the original's tracking state or identity.
     */
    @Override
    public Object _persistence_post_clone() {
        super._persistence_post_clone();
        _persistence_listener = null;
        _persistence_fetchGroup = null;
        _persistence_session = null;
        _persistence_primaryKey = null;
        return this;
    }

    @Override
    public Object _persistence_new(PersistenceObject object) {
        return new Media(object);
    }

    /**
     * Used by _persistence_new to build an instance from another persistence object through the
     * Base constructor.
     */
    public Media(PersistenceObject object) {
        super(object);
    }

    /**
     * Reads the fields directly without the fetch check; any other name is passed to Base.
     */
    @Override
    public Object _persistence_get(String name) {
        if (name == "lastModified") {
            return lastModified;
        }
        if (name == "content") {
            return content;
        }
        return super._persistence_get(name);
    }

    @Override
    public void _persistence_set(String name, Object value) {
        if (name == "lastModified") {
            lastModified = (Date) value;
            return;
        }
        if (name == "content") {
            content = (byte[]) value;
            return;
        }
        super._persistence_set(name, value);
    }

    public Date _persistence_get_lastModified() {
        _persistence_checkFetched("lastModified");
        return lastModified;
    }

    public void _persistence_set_lastModified(Date lastModified) {
        _persistence_checkFetchedForSet("lastModified");
        // The change is reported before the assignment, so the listener receives the previous
        // field value as old and the argument as new.
        _persistence_propertyChange("lastModified", this.lastModified, lastModified);
        this.lastModified = lastModified;
    }

    public byte[] _persistence_get_content() {
        _persistence_checkFetched("content");
        return content;
    }

    public void _persistence_set_content(byte[] content) {
        _persistence_checkFetchedForSet("content");
        _persistence_propertyChange("content", this.content, content);
        this.content = content;
    }
}
