/*
 * Serializable holder pairing the application's about configuration with a heartbeat interval,
 * with Lombok generating getters and setters for both fields.
 */
package com.ralvanex.yam.model.server;

import com.ralvanex.util.config.AboutConfig;

import java.io.Serializable;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class SharedConfig implements Serializable {

    private AboutConfig appConfig;
    private long heartBeatInterval;

    public SharedConfig(AboutConfig appConfig, long heartBeatInterval) {
        this.appConfig = appConfig;
        this.heartBeatInterval = heartBeatInterval;
    }
    
}
