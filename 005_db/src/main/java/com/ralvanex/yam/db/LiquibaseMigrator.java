package com.ralvanex.yam.db;

/**
 * Anchor of the Liquibase run of this tool: release migrators (AbstractReleaseMigrator) run their
 * migrators on the class loader that loaded this class.
 */
public final class LiquibaseMigrator {

    private LiquibaseMigrator() {
    }
}
