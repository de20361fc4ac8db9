/*
 * Declares one argument-less action, run once for each DMS event notification.
 */
package com.ralvanex.yam.service.dms.pushpull;

@FunctionalInterface
public interface DmsEventCallable {

    void call();

}
