/*
 * Each test starts from the tree made in tree(): Root holding Docs and Archive, and report.pdf in
 * Docs, all owned by owner, with other as a second user. Tests pair each isXxx check with its
 * action, expecting false from the check where the action throws IllegalArgumentException, or
 * DocumentLockedException and IllegalStateException for locks. The second argument of
 * getChildFolders and getChildDocuments includes trashed nodes when true, while removed nodes stay
 * hidden either way.
 */
package com.ralvanex.yam.model.dms;

import com.ralvanex.yam.model.dms.mirror.Mirror;
import com.ralvanex.yam.model.user.User;

import java.io.IOException;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import static com.ralvanex.yam.model.dms.FolderQuotaTest.user;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Trash, remove, move, copy and lock rules of nodes, folders and documents.
 */
class NodeRulesTest {

    private final User owner = user("owner");
    private final User other = user("other");
    private Folder root;
    private Folder docs;
    private Folder archive;
    private Document report;

    /**
     * Runs before every test, so a trash, move or lock done in one test never reaches the next.
     */
    @BeforeEach
    void tree() throws IOException {
        root = Folder.newRoot("Root", owner);
        docs = root.addFolder("Docs", owner);
        archive = root.addFolder("Archive", owner);
        report = docs.addDocument("v1".getBytes(), "report.pdf", owner);
    }

    /**
     * Lets assertions compare child lists by title, keeping their order.
     */
    private static List<String> titles(List<? extends Node> nodes) {
        return nodes.stream().map(Node::getTitle).collect(Collectors.toList());
    }

    @Test
    void trashAndUntrash() {
        // The root and a managed folder cannot be trashed, and a folder that is not in the trash
        // cannot be untrashed.
        assertFalse(root.isTrashable(owner));
        assertFalse(new ManagedFolder(root, "System", owner).isTrashable(owner));
        assertFalse(docs.isUntrashable(owner));

        docs.trash(owner);
        assertTrue(docs.isTrashed());
        assertFalse(docs.isTrashable(owner));
        assertThrows(IllegalArgumentException.class, () -> docs.trash(owner));
        // With false the trashed Docs is hidden; with true it is listed again in the order the
        // folders were added.
        assertEquals(List.of(archive), root.getChildFolders(null, false));
        assertEquals(List.of(docs, archive), root.getChildFolders(null, true));

        docs.untrash(owner);
        assertFalse(docs.isTrashed());
        assertThrows(IllegalArgumentException.class, () -> docs.untrash(owner));
    }

    @Test
    void removeReachesTheChildrenAndHidesTheNodes() {
        Folder sub = docs.addFolder("Sub", owner);
        assertFalse(root.isRemovable(owner));
        docs.trash(owner);
        // Removal is done after trashing; it spreads to Sub and report, hides Docs even when
        // trashed nodes are asked for, and afterwards Docs can be neither removed again nor
        // untrashed.
        docs.remove(owner);
        assertTrue(docs.isRemoved() && sub.isRemoved() && report.isRemoved());
        assertEquals(List.of(archive), root.getChildFolders(null, true));
        assertFalse(docs.isRemovable(owner));
        assertFalse(docs.isUntrashable(owner));
    }

    @Test
    void moveRules() {
        Folder sub = docs.addFolder("Sub", owner);
        // A folder cannot move into its own descendant, onto itself, or into the folder that
        // already holds it.
        assertFalse(docs.isMovableTo(owner, sub));
        assertFalse(docs.isMovableTo(owner, docs));
        assertFalse(sub.isMovableTo(owner, docs));
        assertThrows(IllegalArgumentException.class, () -> docs.move(owner, sub));

        Folder full = root.addFolder("Full", owner);
        // A zero quota leaves no room, so even the two bytes of report are refused.
        full.setQuota(0L);
        assertFalse(report.isMovableTo(owner, full));

        // A move changes the parent and both folders' child lists.
        report.move(owner, archive);
        assertSame(archive, report.getParent());
        assertEquals(List.of(report), archive.getChildDocuments(null, true));
        assertTrue(docs.getChildDocuments(null, true).isEmpty());

        sub.move(owner, archive);
        assertEquals(List.of(sub), archive.getChildFolders(null, true));
        // A trashed folder no longer accepts moves.
        archive.trash(owner);
        assertFalse(docs.isMovableTo(owner, archive));
    }

    @Test
    void copyRules() throws IOException {
        // A copy into the folder that already holds the name gets " (copy)" before the extension;
        // in Archive the name is free and stays as it is.
        assertEquals("report (copy).pdf", report.copy(owner, docs, owner).getTitle());
        assertEquals("report.pdf", report.copy(owner, archive, owner).getTitle());

        docs.addFolder("Sub", owner).addDocument("a".getBytes(), "a.pdf", owner);
        docs.addDocument("t".getBytes(), "trashed.pdf", owner).trash(owner);
        // The copy is deep (Sub and a.pdf come along) but leaves out the trashed document, records
        // the third argument as its creator, and lists the earlier copy after report.pdf.
        Folder copy = docs.copy(owner, archive, other);
        assertSame(other, copy.getCreatedBy());
        assertEquals(List.of("Sub"), titles(copy.getChildFolders(null, true)));
        assertEquals(List.of("a.pdf"), titles(copy.getChildFolders(null, true).get(0).getChildDocuments(null, true)));
        assertEquals(List.of("report.pdf", "report (copy).pdf"), titles(copy.getChildDocuments(null, true)));

        Folder sub = docs.getChildFolders(null, true).get(0);
        // A folder cannot be copied into its own subfolder.
        assertFalse(docs.isCopyableTo(owner, sub));
        assertThrows(IllegalArgumentException.class, () -> docs.copy(owner, sub, owner));
    }

    @Test
    void lockRules() throws Exception {
        // While owner holds the lock, other can neither lock nor add a revision; owner's revision
        // raises the head number from 1 to 2.
        report.lock(owner);
        assertTrue(report.isLockedBy(owner));
        assertFalse(report.isLockable(other));
        assertThrows(DocumentLockedException.class, () -> report.lock(other));
        assertThrows(DocumentLockedException.class, () -> report.addRevision(new Revision("v2".getBytes(), "report.pdf", other)));
        report.addRevision(new Revision("v2".getBytes(), "report.pdf", owner));
        assertEquals(2, report.getHeadRevisionNumber());

        Mirror mirror = new Mirror();
        assertFalse(report.isUnlockable(other, mirror));
        // The working copy ties the lock to this Mirror instance: only owner with that same mirror
        // may unlock, and the document cannot be trashed meanwhile.
        report.createWorkingCopy(owner, mirror, "/tmp/report.pdf");
        assertFalse(report.isTrashable(owner));
        assertFalse(report.isUnlockable(owner, new Mirror()));
        assertTrue(report.isUnlockable(owner, mirror));

        // Unlocking clears both the lock and the work in progress, and a second unlock is refused.
        report.unlock();
        assertFalse(report.isLocked() || report.isWorkInProgress());
        assertThrows(IllegalArgumentException.class, report::unlock);

        ManagedDocument managed = new ManagedDocument();
        // A managed document reports itself not lockable, and locking it throws
        // IllegalStateException rather than the usual IllegalArgumentException.
        assertFalse(managed.isLockable(owner));
        assertThrows(IllegalStateException.class, () -> managed.lock(owner));
    }
}
