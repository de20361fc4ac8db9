/*
 * Serves the shared client configuration, built from the server's about config and heartbeat
 * interval. Calls to it are marked as user activity but are not recorded as requests.
 */
package com.ralvanex.yam.service.server;

import com.ralvanex.util.logging.Logged;
import com.ralvanex.util.logging.Mdc;
import com.ralvanex.yam.model.server.SharedConfig;
import com.ralvanex.yam.service.tracking.NotTracked;
import com.ralvanex.yam.service.tracking.Tracked;
import com.ralvanex.yam.tech.ServerConfig;

import javax.ejb.LocalBean;
import javax.ejb.Stateless;
import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Stateless
@LocalBean
@Logged
@Mdc(key = "task", value = "SharedConfigService")
@Tracked
public class SharedConfigServiceImpl implements SharedConfigService {

    private static final Logger log = LoggerFactory.getLogger(SharedConfigServiceImpl.class);
    
    @Inject
    private ServerConfig config;
    
    /**
     * With trackOnline set, TrackedInterceptor skips the request record and only marks the caller
     * online.
     */
    @NotTracked(trackOnline = true)
    public SharedConfig getSharedConfig() {
        // A new SharedConfig is built on each call, so it reflects the current ServerConfig
        // values.
        return new SharedConfig(config.getAboutConfig(), config.getHeartBeatInterval());        
    }    
}
