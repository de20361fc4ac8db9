package com.ralvanex.yam.tech.event;

/**
 * CDI event that gets fired when the whole JavaFx application finishes initializing.
 */
public class ApplicationInitializedEvent {

}
