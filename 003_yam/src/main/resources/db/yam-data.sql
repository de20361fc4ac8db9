-- First data of a fresh yam database (PostgreSQL), loaded after yam-schema.sql:
--   psql -h localhost -U yam -d yam -f yam-data.sql
--
-- The administrator 'admin' (password 'admin', to be changed at the first logon) in the groups
-- ADMIN and USER. The server's JDBC realm reads the password as stored (plain text, digest none):
--   user-table YAMUSER, user-name-column USERNAME, password-column PASSWORD,
--   group-table YAMUSER_USERGROUP, group-name-column GROUPID.
INSERT INTO USERGROUP (id, description) VALUES ('ADMIN', 'Administrators');
INSERT INTO USERGROUP (id, description) VALUES ('USER', 'Users');

INSERT INTO YAMUSER (ID, USERNAME, PASSWORD, ACTIVE, ONLINE, CHANGEPASSWORD) VALUES (1, 'admin', 'admin', true, false, true);
INSERT INTO YAMUSER_USERGROUP (USERNAME, GROUPID) VALUES ('admin', 'ADMIN');
INSERT INTO YAMUSER_USERGROUP (USERNAME, GROUPID) VALUES ('admin', 'USER');

-- The DMS root folder (FolderId.ROOT), created by the administrator. Dates in milliseconds, as Java
-- keeps them: the storage sync compares the node's change date with the one it stored.
INSERT INTO DMSNODE (ID, DTYPE, TITLE, PARENT_ID, CREATEDBY_ID, CREATEDON, CHANGEDON, ACCESSEDON, READONLY, REMOVED, TRASHED)
    VALUES (-1, 'FOL', 'Documents', NULL, 1, date_trunc('milliseconds', now()), date_trunc('milliseconds', now()), date_trunc('milliseconds', now()), false, false, false);

-- Generated ids (EclipseLink table sequencing, 50 at a time) start after the ids used here.
UPDATE SEQUENCE SET SEQ_COUNT = 50 WHERE SEQ_NAME = 'SEQ_GEN';
