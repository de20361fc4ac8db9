/*
 * Declares one callback for being told that a cache flush has happened.
 */
package com.ralvanex.yam.service.admin;

public interface AdminEvents {

    void cacheFlushed();

}
