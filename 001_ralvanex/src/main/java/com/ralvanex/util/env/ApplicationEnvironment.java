package com.ralvanex.util.env;

/**
 * The environment an application instance runs in.
 */
public enum ApplicationEnvironment {
    LOCAL,
    DEVELOPMENT,
    TEST,
    PROD
}
