package com.ralvanex.yam.model.dms.event;

/**
 * Marker for Yam events whose delivery onto the EventBus topics can be compressed, i.e. only one event of the
 * same id and event class needs to be delivered.
 */
public interface Compressable {

}
