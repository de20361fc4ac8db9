/* Stand-in for Docmosis (com.docmosis.SystemManager; commercial engine, not available): only the members yam calls. */
package com.docmosis;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Start-up and shut-down of the document engine. The stand-in needs no converter pool: it only records
 * the state and warns when LibreOffice (used for conversions other than ODT) is not on the PATH.
 */
public final class SystemManager {

    private static final Logger log = LoggerFactory.getLogger(SystemManager.class);

    private static volatile boolean initialized;

    private SystemManager() {
    }

    public static synchronized void initialise() {
        if (initialized) {
            log.warn("Document engine already initialised");
            return;
        }
        if (!onPath("soffice")) {
            log.warn("soffice (LibreOffice) not found on the PATH: only ODT output will work");
        }
        initialized = true;
        log.info("Document engine initialised");
    }

    public static boolean isInitialized() {
        return initialized;
    }

    public static synchronized void release() {
        initialized = false;
        log.info("Document engine released");
    }

    private static boolean onPath(String command) {
        String path = System.getenv("PATH");
        if (path == null) {
            return false;
        }
        for (String dir : path.split(java.io.File.pathSeparator)) {
            if (new java.io.File(dir, command).canExecute()) {
                return true;
            }
        }
        return false;
    }
}
