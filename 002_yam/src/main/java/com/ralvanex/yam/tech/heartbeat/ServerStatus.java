/*
 * Immutable flag telling whether the server answered, set once when constructed.
 */
package com.ralvanex.yam.tech.heartbeat;

public class ServerStatus {

    private final boolean reachable;

    public ServerStatus(boolean reachable) {
        this.reachable = reachable;
    }

    public boolean isReachable() {
        return reachable;
    }
}
