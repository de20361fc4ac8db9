/*
 * Wraps the server's SharedConfig as an event payload. The app config and heartbeat interval
 * accessors delegate to that same object, so the setters change the instance passed to the
 * constructor. A null config makes every delegating method throw.
 */
package com.ralvanex.yam.tech.heartbeat;

import com.ralvanex.util.config.AboutConfig;
import com.ralvanex.yam.model.server.SharedConfig;

/**
 * CDI event that is fired every time the HeartBeat method detects that the application has been redeployed.
 *
 */
public class ApplicationDeployment {

    private SharedConfig serverConfig;

    public ApplicationDeployment(SharedConfig serverConfig) {
        this.serverConfig = serverConfig;
    }

    public SharedConfig getServerConfig() {
        return serverConfig;
    }

    @Override
    public String toString() {
        // The text depends on SharedConfig's own toString.
        return "ApplicationDeployment(serverConfig=" + this.getServerConfig() + ")";
    }

    public AboutConfig getAppConfig() {
        return getServerConfig().getAppConfig();
    }

    public long getHeartBeatInterval() {
        return getServerConfig().getHeartBeatInterval();
    }

    /**
     * Writes through to the wrapped config rather than to a copy held here.
     */
    public void setAppConfig(AboutConfig appConfig) {
        getServerConfig().setAppConfig(appConfig);
    }

    public void setHeartBeatInterval(long heartBeatInterval) {
        getServerConfig().setHeartBeatInterval(heartBeatInterval);
    }
}
