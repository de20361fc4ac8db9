/*
 * Checks refusals of DmsService through the transport-only container of DeployedServer.service.
 * The tests have no fixed order, but each adds its own documents through add, which logs on as the
 * administrator first. The credentials are process-wide, so whichever logon ran last applies to
 * every call. The `@BeforeAll` creates a second user in group USER, fetches the administrator's
 * User, a LOCAL mirror for a made-up device and a working folder.
 */
package com.ralvanex.yam.it;

import static com.ralvanex.yam.it.DeployedServer.ADMIN;
import static com.ralvanex.yam.it.DeployedServer.ADMIN_PASSWORD;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralvanex.yam.model.dms.Document;
import com.ralvanex.yam.model.dms.DocumentLockedException;
import com.ralvanex.yam.model.dms.Folder;
import com.ralvanex.yam.model.dms.FolderId;
import com.ralvanex.yam.model.dms.Node;
import com.ralvanex.yam.model.dms.Revision;
import com.ralvanex.yam.model.dms.mirror.DeviceInfo;
import com.ralvanex.yam.model.dms.mirror.MirrorType;
import com.ralvanex.yam.model.user.User;
import com.ralvanex.yam.service.dms.DmsService;
import com.ralvanex.yam.service.dms.mirror.MirrorService;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestInstance;

/**
 * The refusals DmsService makes (a used name, a full quota, a document locked by someone else)
 * and the unlock of another user's lock, through the client's transport. Works in a new folder
 * under the root folder, removed at the end.
 */
@TestInstance(TestInstance.Lifecycle.PER_CLASS)
class DmsRefusalsIT {

    private DmsService dms;
    /**
     * Mirror id passed to addDocument and addRevision.
     */
    private long mirrorId;
    private Folder work;
    private User admin;
    private User other;

    @BeforeAll
    void workFolder() throws Exception {
        other = DeployedServer.newUser(DeployedServer.uniqueName("dmsother"), "Secret-1", "USER");
        // newUser leaves the administrator's credentials in place, so this login returns the
        // administrator.
        admin = DeployedServer.userService().login().getUser();
        dms = DeployedServer.service(DmsService.class);
        // a device of its own, so no client's local mirror lookup finds this test's mirror
        DeviceInfo device = new DeviceInfo("it", "127.0.0.1", "00-00-00-00-00-01", null, "it", "/nonexistent/dms-refusals-it");
        mirrorId = DeployedServer.service(MirrorService.class).getLocalMirror(device, MirrorType.LOCAL).getId();
        work = dms.addFolder(FolderId.ROOT.getId(), DeployedServer.uniqueName("refusals-"));
    }

    @AfterAll
    void removeWorkFolder() {
        // A test may end logged on as the other user, and the removal must run as the
        // administrator.
        DeployedServer.logon(ADMIN, ADMIN_PASSWORD);
        dms.remove(work.getId());
    }

    @Test
    void aCopyIntoItsOwnFolderTakesANewName() throws Exception {
        Document doc = add(work.getId(), "name.txt", "name");
        // Copying into the document's own folder must add exactly one "name (copy).txt" and leave
        // exactly one "name.txt".
        dms.copy(work.getId(), doc.getId());
        assertEquals(1, titles(work.getId()).stream().filter("name (copy).txt"::equals).count(), titles(work.getId()).toString());
        assertEquals(1, titles(work.getId()).stream().filter("name.txt"::equals).count());
    }

    @Test
    void anAddOverTheQuotaIsRefused() throws Exception {
        Folder limited = dms.addFolder(work.getId(), "limited");
        // DmsService.setQuota is local to the server: the quota goes straight into the database
        assertEquals(1, DeployedServer.sqlUpdate("UPDATE dmsnode SET quota = ? WHERE id = ?", 10L, limited.getId()));
        add(limited.getId(), "six.txt", "123456");
        IllegalArgumentException e = assertThrows(IllegalArgumentException.class, () -> add(limited.getId(), "five.txt", "12345"));
        // The refusal is checked through the text "quota=false" in the exception message.
        assertTrue(e.getMessage().contains("quota=false"), e.getMessage());
        // Only the first document may be left in the limited folder.
        assertEquals("[six.txt]", titles(limited.getId()).toString());
    }

    @Test
    void aDocumentLockedByAnotherUserIsRefused() throws Exception {
        long id = add(work.getId(), "locked.txt", "locked").getId();
        dms.lock(id);
        // From here on every call runs as the other user until the administrator logs on again
        // below.
        DeployedServer.logon(other.getUserName(), "Secret-1");
        DocumentLockedException e = assertThrows(DocumentLockedException.class, () -> dms.lock(id));
        assertTrue(e.getMessage().contains("locked by " + ADMIN), e.getMessage());
        Revision r = new Revision("locked two".getBytes(StandardCharsets.UTF_8), "locked.txt", other);
        // A new revision from the other user is refused as well.
        assertThrows(DocumentLockedException.class, () -> dms.addRevision(id, mirrorId, r));
        DeployedServer.logon(ADMIN, ADMIN_PASSWORD);
        Document doc = (Document) dms.findNode(id);
        // Still one revision and still locked by the administrator, so the refused calls changed
        // nothing.
        assertEquals(1, doc.getHeadRevisionNumber());
        assertEquals(ADMIN, doc.getLockedBy().getUserName());
        dms.unlock(id);
    }

    @Test
    void anotherUsersLockIsForceUnlocked() throws Exception {
        long id = add(work.getId(), "forced.txt", "forced").getId();
        DeployedServer.logon(other.getUserName(), "Secret-1");
        // The other user takes the lock; the administrator then unlocks it.
        assertEquals(other.getUserName(), dms.lock(id).getLockedBy().getUserName());
        DeployedServer.logon(ADMIN, ADMIN_PASSWORD);
        dms.unlock(id);
        assertFalse(((Document) dms.findNode(id)).isLocked());
        // The database row must hold no locking user at all, not just a service view without one.
        assertNull(DeployedServer.sqlValue("SELECT lockedby_id FROM dmsnode WHERE id = ?", id));
    }

    /**
     * Adds a document as the administrator.
     */
    private Document add(long folderId, String name, String content) throws Exception {
        DeployedServer.logon(ADMIN, ADMIN_PASSWORD);
        // The document is built from the content bytes with the administrator as author, on the
        // test's mirror.
        return dms.addDocument(folderId, mirrorId, new Document(new Revision(content.getBytes(StandardCharsets.UTF_8), name, admin)));
    }

    private List<String> titles(long folderId) {
        // Titles of the folder's child documents only, in the order the server returns them.
        return ((Folder) dms.findNode(folderId)).getChildDocuments(null, false).stream().map(Node::getTitle).collect(Collectors.toList());
    }
}
