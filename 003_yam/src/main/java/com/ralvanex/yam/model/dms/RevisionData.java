package com.ralvanex.yam.model.dms;

import com.ralvanex.yam.model.Base;

import java.io.Serializable;

import javax.persistence.Basic;
import javax.persistence.Cacheable;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.Lob;
import javax.persistence.Table;

import lombok.AccessLevel;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.extern.slf4j.Slf4j;

/**
 * Natural revision data placeholder.
 * <p>
 * Contains the content for a revision. This needs to be separated from the
 * {@link Revision}, so if we have revisions of blobs of many megabytes, they
 * are not retrieved for listing purposes.
 */
@Slf4j
@NoArgsConstructor(access = AccessLevel.PROTECTED)
@Entity
@Table(name = "DMSREVISIONDATA")
@Cacheable(false)
public class RevisionData extends Base implements Serializable
{

    /**
     * The binary data for the document. Not read eagerly.
     */
    @Lob
    @Column
    @Basic(fetch = FetchType.LAZY)
    @Getter(AccessLevel.PUBLIC)
    private byte[] bytes;

    /**
     * Keeps the caller's array itself, not a copy, so later changes to it show in the entity. LAZY
     * on a basic attribute is only a hint that providers may ignore.
     */
    public RevisionData(byte[] bytes)
    {
        this.bytes = bytes;
    }
}
