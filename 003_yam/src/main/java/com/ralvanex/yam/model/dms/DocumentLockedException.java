package com.ralvanex.yam.model.dms;

/**
 * The document is locked by another user
 */
public class DocumentLockedException extends RuntimeException
{
    /**
     * Unchecked, unlike DocumenNotEditableException, so callers need not declare it.
     */
    public DocumentLockedException(String message)
    {
        super(message);
    }
}
