package com.ralvanex.yam.model.dms.storage;

import com.ralvanex.yam.model.Base;
import com.ralvanex.yam.model.dms.Node;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Inheritance;
import javax.persistence.InheritanceType;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;
import javax.validation.constraints.NotNull;

import lombok.AccessLevel;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.NonNull;

import org.apache.commons.lang3.StringUtils;

/**
 * The synchronisation state of one node on one storage provider.
 * <p>
 * A synch runs from {@link #startSynch()} to {@link #completeSynch(Date)} or
 * {@link #failSynch(Throwable)}; while it runs, {@link #continueSynch()} beats. A synch whose beat
 * stops is considered dead and is restarted. The node is synched once the node change recorded by
 * the last completed synch is not older than the node's last change.
 *
 * @param <T> the provider type
 */
@Entity
@Table(name = "DMSNODESTORAGE")
@Inheritance(strategy = InheritanceType.SINGLE_TABLE)
@Getter
@NoArgsConstructor(access = AccessLevel.PROTECTED)
public abstract class NodeStorage<T extends StorageProvider> extends Base {

    static final long serialVersionUID = 1L;

    private static final int MAX_ERROR_LENGTH = 4000;

    @NotNull
    @ManyToOne(targetEntity = Node.class)
    private Node node;

    @NotNull
    @ManyToOne(targetEntity = StorageProvider.class)
    private StorageProvider provider;

    /**
     * Start of the running synch, null when none runs.
     */
    @Temporal(TemporalType.TIMESTAMP)
    private Date synchStart;

    /**
     * Last sign of life of the running synch.
     */
    @Temporal(TemporalType.TIMESTAMP)
    private Date synchBeat;

    /**
     * When the last synch completed.
     */
    @Temporal(TemporalType.TIMESTAMP)
    private Date synchedOn;

    /**
     * The node's change date that the last completed synch stored.
     */
    @Temporal(TemporalType.TIMESTAMP)
    private Date synchedChange;

    @Column(length = MAX_ERROR_LENGTH)
    private String synchError;

    /**
     * Failed or restarted synchs since the last completed one.
     */
    private int synchRetries;

    protected NodeStorage(@NonNull T provider, @NonNull Node node) {
        this.provider = provider;
        this.node = node;
    }

    public T getProvider() {
        return (T) provider;
    }

    public void startSynch() {
        Date now = new Date();
        synchStart = now;
        synchBeat = now;
        synchError = null;
    }

    /**
     * Starts again after a synch that stopped beating.
     */
    public void restartSynch() {
        synchRetries++;
        startSynch();
    }

    public void continueSynch() {
        synchBeat = new Date();
    }

    public void completeSynch(Date nodeChangedOn) {
        synchedChange = nodeChangedOn;
        synchedOn = new Date();
        synchStart = null;
        synchBeat = null;
        synchError = null;
        synchRetries = 0;
    }

    public void failSynch(Throwable cause) {
        synchStart = null;
        synchBeat = null;
        synchError = StringUtils.abbreviate(String.valueOf(cause), MAX_ERROR_LENGTH);
        synchRetries++;
    }

    public boolean isSynching() {
        return synchStart != null;
    }

    public boolean isSynched() {
        return synchedChange != null && (node.getChangedOn() == null || !node.getChangedOn().after(synchedChange));
    }

    /**
     * Milliseconds since the last beat; Long.MAX_VALUE when no synch has beaten.
     */
    public long getTimeSinceLastSynchBeat() {
        return synchBeat != null ? System.currentTimeMillis() - synchBeat.getTime() : Long.MAX_VALUE;
    }
}
