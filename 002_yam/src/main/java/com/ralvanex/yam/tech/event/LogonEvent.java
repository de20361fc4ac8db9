package com.ralvanex.yam.tech.event;

/**
 * CDI event that gets fired when the user logs on the application.
 *
 */
public class LogonEvent {

}
