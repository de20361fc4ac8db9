package com.ralvanex.yam.tech.event;

/**
 * CDI event that gets fired when the Jvm starts up.
 *
 */
public class JvmStartupEvent {

}
