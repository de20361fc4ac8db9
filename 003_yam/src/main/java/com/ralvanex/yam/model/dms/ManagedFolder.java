package com.ralvanex.yam.model.dms;

import com.ralvanex.yam.model.user.User;

import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;

/**
 * {@link Folder} extension to distinguish folders that are managed
 * by the system.
 */
@Entity
@DiscriminatorValue("MANAGEDFOL")
public class ManagedFolder extends Folder
{
    /**
     * Unlike the other constructors, this does not call setReadOnly(true). newFolder() creates
     * instances through it.
     */
    public ManagedFolder()
    {
    }

    /**
     * All managed folders are read only.
     * 
     * @param parent
     * @param title
     * @param createdBy
     */
    public ManagedFolder(Folder parent, String title, User createdBy)
    {
        super(parent, title, createdBy); 
        setReadOnly(true);
    }
    
    /**
     * All managed folders are read only.
     * 
     * @param title
     * @param createdBy
     */
    public ManagedFolder(String title, User createdBy)
    {
        super(title, createdBy);
        setReadOnly(true);
    }

    @Override
    public Folder newFolder()
    {
        try
        {
            //TODO: Find a better way to create instances of subclasses calling
            //non-argument constructors
            return getClass().newInstance();
        }
        catch (IllegalAccessException | InstantiationException ex)
        {
            throw new RuntimeException(ex);
        }
    }
}
