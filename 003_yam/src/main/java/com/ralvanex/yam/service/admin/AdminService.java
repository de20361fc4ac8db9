package com.ralvanex.yam.service.admin;

import javax.ejb.Local;

/**
 * Local business interface, so it is reached only from within the same application.
 */
@Local
public interface AdminService {

    /**
     * Flush the entire database cache.
     */
    void flushDatabaseCache();

}
