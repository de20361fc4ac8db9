/*
 * Fixed ids for the root and templates folders.
 */
package com.ralvanex.yam.model.dms;

/**
 * Well known folder ids
 */
public enum FolderId
{
    ROOT(-1L),
    /**
     * The int literal -100 widens to long when it is passed to the constructor.
     */
    TEMPLATES(-100);
    private final long id;

    private FolderId(long id)
    {
        this.id = id;
    }

    public long getId()
    {
        return id;
    }
}
