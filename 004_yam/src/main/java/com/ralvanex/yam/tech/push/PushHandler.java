/*
 * Contract for a push handler whose PushSelector can be read and replaced.
 */
package com.ralvanex.yam.tech.push;

public interface PushHandler {

    public PushSelector getSelector();

    public void setSelector(PushSelector selector);

}
