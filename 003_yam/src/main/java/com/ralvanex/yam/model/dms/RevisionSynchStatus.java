package com.ralvanex.yam.model.dms;

import com.ralvanex.util.formatting.Displayable;

/**
 * The current status of a {@link Revision} synch.
 * <p>
 * A synch status depends on the mirrors of a {@link Revision} yielding the
 * same status or an error on any of them:
 *
 * @see Revision#getSynchStatus()
 */
public enum RevisionSynchStatus implements Displayable
{

    /**
     * Initial state
     */
    PENDING_UPLOAD("Pending upload"),
    /**
     * The bytes are being uploaded.
     */
    UPLOADING("Uploading"),
    /**
     * All mirrors in states matching this synch status.
     */
    UPLOADED("Uploaded"),
    /**
     * The bytes were uploaded, waiting to be copied to the mirrors.
     */
    PENDING_COPY("Pending copy"),
    /**
     * The rev is not current and nobody is reading from it.
     */
    REMOVED("Removed");
    //****************************************************
    
    private String displayValue;

    /**
     * Each constant carries a fixed user-facing label returned by getDisplayValue. Reordering
     * constants changes their ordinal values, which matters wherever those are stored or compared.
     */
    private RevisionSynchStatus(String displayValue)
    {
        this.displayValue = displayValue;
    }

    @Override
    public String getDisplayValue()
    {
        return displayValue;
    }
}
