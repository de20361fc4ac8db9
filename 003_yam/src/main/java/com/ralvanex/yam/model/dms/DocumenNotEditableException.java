/*
 * Checked exception that carries only a message, so callers must declare or catch it.
 */
package com.ralvanex.yam.model.dms;

public class DocumenNotEditableException extends Exception
{
    public DocumenNotEditableException(String message)
    {
        super(message);
    }
}
