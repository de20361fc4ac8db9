/*
 * Callback receiving the user name and password entered on the logon form.
 */
package com.ralvanex.yam.ui.jfx.user;

public interface LogonControllerListener {

    void credentialsTyped(String userName, char[] password);
    
}
