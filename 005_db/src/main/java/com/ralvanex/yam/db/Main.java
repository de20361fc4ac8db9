/*
 * Command-line entry point. It picks a migration by the version string in the first argument, runs
 * it and logs the elapsed time. Any failure is logged with its constraint details and then
 * rethrown.
 */
package com.ralvanex.yam.db;

import com.ralvanex.util.logging.slf4j.ConstraintLogger;
import com.ralvanex.yam.db.v1_3_0.TemplateMigrator_v1_3_0;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Main {
    
    private static final Logger log = LoggerFactory.getLogger(Main.class);

    public static void main(String... args) throws Exception {
        try {
            log.debug("Migration commencing");
            long ts = System.currentTimeMillis();
            // An empty args array throws ArrayIndexOutOfBoundsException here. The catch below logs
            // and rethrows it like any other failure.
            switch (args[0]) {
                case "1.3.0":
                    new TemplateMigrator_v1_3_0().migrate();
                    log.debug("Migration completed time={} ms", System.currentTimeMillis()-ts);
                    break;
                default:
                    throw new IllegalArgumentException("Version " + args[0] + " not supported");
            }
        } catch (Exception e) {
            log.error("Migration failed");
            ConstraintLogger.logConstraints(log, e);
            // Rethrowing lets the failure escape main, so the JVM ends with an uncaught exception
            // instead of finishing normally.
            throw e;
        }
    }
}
