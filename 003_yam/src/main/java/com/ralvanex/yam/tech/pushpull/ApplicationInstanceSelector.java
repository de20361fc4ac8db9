/*
 * Builds a message selector matching only messages whose source-instance property differs from
 * this application instance's UUID.
 */
package com.ralvanex.yam.tech.pushpull;

import com.ralvanex.util.env.ApplicationInstanceUUID;

public enum ApplicationInstanceSelector {

    SOURCE_APPLICATION_INSTANCE;
    
    public static String sourceNotThisInstance() {
        return SOURCE_APPLICATION_INSTANCE.name() + " <> '" + ApplicationInstanceUUID.VALUE + "'";
    }
}
