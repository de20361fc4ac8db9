/*
 * Reads the yam.dms.mirror system property through JWSUtils and maps its value to a MirrorType by
 * exact constant name, returning LOCAL when the property is unset.
 */
package com.ralvanex.yam.service.dms.mirror.server;

import com.ralvanex.util.application.JWSUtils;
import com.ralvanex.yam.model.dms.mirror.MirrorType;

import javax.enterprise.context.ApplicationScoped;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Determines the network mirror mode from the {@code yam.dms.mirror} system property,
 * defaulting to {@link MirrorType#LOCAL}.
 */
@ApplicationScoped
public class MirrorServer {
    private static final Logger log = LoggerFactory.getLogger(MirrorServer.class);

    private static final String JVM_PARAM_ENVIRONMENT = "yam.dms.mirror";

    public static MirrorType getNetworkMirrorMode() {
        String val = JWSUtils.getSystemProperty(JVM_PARAM_ENVIRONMENT);
        if (val != null) {
            // A value that matches no constant makes valueOf throw IllegalArgumentException.
            return MirrorType.valueOf(val);
        }
        
        return MirrorType.LOCAL;
    }
}
