package com.ralvanex.yam.tech.event;

/**
 * CDI event that gets fired when the application exits.
 */
public class ApplicationExitEvent {

}
