/*
 * Declares read access to the shared configuration through one getter.
 */
package com.ralvanex.yam.service.server;

import com.ralvanex.yam.model.server.SharedConfig;

public interface SharedConfigService {

    SharedConfig getSharedConfig();
}
