/*
 * Callback notified when an action starts running.
 */
package com.ralvanex.yam.ui.jfx.dms.action;

public interface NodeActionListener {

    void actionStarted();

}
