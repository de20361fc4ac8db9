package com.ralvanex.yam.model.dms;

import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;

/**
 * {@link Document} extension to distinguish documents that are managed
 * by the system.
 */
@Entity
@DiscriminatorValue("MANAGEDDOC")
public class ManagedDocument extends Document
{
    /**
     * All managed documents are read only.
     */
    public ManagedDocument()
    {
        // Every instance starts read-only. When JPA loads one, the stored readOnly value replaces
        // this.
        setReadOnly(true);
    }
}
