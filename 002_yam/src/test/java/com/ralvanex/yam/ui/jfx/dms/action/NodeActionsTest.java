/*
 * Builds a small DMS tree before each test: a root with Docs and Archive folders, and a report
 * document in Docs. It then checks node actions' visibility, enablement and text for selections in
 * that tree. Each action gets alice as its user, the test's clipboard and a revision storage with
 * a fresh Mirror, all set directly on its fields. The later tests also run actions through
 * NodeActions, whose menu item list follows the visible actions of each selection, and through
 * NodeActionComponent, which prepares a MenuItem for one action.
 */
package com.ralvanex.yam.ui.jfx.dms.action;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralvanex.jfx.Fx;
import com.ralvanex.yam.model.dms.Document;
import com.ralvanex.yam.model.dms.Folder;
import com.ralvanex.yam.model.dms.mirror.Mirror;
import com.ralvanex.yam.model.user.User;
import com.ralvanex.yam.service.dms.RevisionStorageService;
import com.ralvanex.yam.ui.jfx.dms.DmsClipboard;
import com.ralvanex.yam.ui.jfx.dms.action.spi.AddRevisionAction;
import com.ralvanex.yam.ui.jfx.dms.action.spi.CopyAction;
import com.ralvanex.yam.ui.jfx.dms.action.spi.CutAction;
import com.ralvanex.yam.ui.jfx.dms.action.spi.DownloadAction;
import com.ralvanex.yam.ui.jfx.dms.action.spi.EditAction;
import com.ralvanex.yam.ui.jfx.dms.action.spi.EditNotesAction;
import com.ralvanex.yam.ui.jfx.dms.action.spi.ForceUnlockAction;
import com.ralvanex.yam.ui.jfx.dms.action.spi.LockAction;
import com.ralvanex.yam.ui.jfx.dms.action.spi.LockAndEdit;
import com.ralvanex.yam.ui.jfx.dms.action.spi.NewFolderAction;
import com.ralvanex.yam.ui.jfx.dms.action.spi.OpenFolderAction;
import com.ralvanex.yam.ui.jfx.dms.action.spi.PasteAction;
import com.ralvanex.yam.ui.jfx.dms.action.spi.PrintAction;
import com.ralvanex.yam.ui.jfx.dms.action.spi.RemoveAction;
import com.ralvanex.yam.ui.jfx.dms.action.spi.RenameAction;
import com.ralvanex.yam.ui.jfx.dms.action.spi.SaveAction;
import com.ralvanex.yam.ui.jfx.dms.action.spi.SaveAndUnlockAction;
import com.ralvanex.yam.ui.jfx.dms.action.spi.TrashAction;
import com.ralvanex.yam.ui.jfx.dms.action.spi.UnlockAction;
import com.ralvanex.yam.ui.jfx.dms.action.spi.UntrashAction;
import com.ralvanex.yam.ui.jfx.dms.action.spi.UploadAction;
import com.ralvanex.yam.ui.jfx.dms.action.spi.ViewFileAction;
import com.ralvanex.yam.ui.jfx.dms.action.spi.ViewRevisionsAction;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.scene.Group;
import javafx.scene.control.MenuItem;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The enablement rules of the DMS node actions, on selections in a small folder tree, as the
 * explorer's toolbar and context menus apply them.
 */
class NodeActionsTest {

    /**
     * alice acts in every test, while bob only holds locks that block her.
     */
    private final User alice = user(1L, "alice");
    private final User bob = user(2L, "bob");
    /**
     * Shared by every action of a test, so what the test copies or cuts into it is seen by the
     * paste action.
     */
    private final DmsClipboard clipboard = new DmsClipboard();
    /** The local mirror that the revision storage holds once it is set up at log on. */
    private final RevisionStorageService localMirror = new RevisionStorageService() {
        // One Mirror per test instance, and getLocalMirror returns that same one on each call.
        private final Mirror mirror = new Mirror();

        @Override
        public Mirror getLocalMirror() {
            return mirror;
        }
    };
    /**
     * Rebuilt by tree before each test.
     */
    private Folder docs;
    private Folder archive;
    private Document report;
    private javafx.scene.Node source;

    @BeforeAll
    static void start() throws Exception {
        Fx.start();
    }

    @BeforeEach
    void tree() throws Exception {
        // Docs and Archive get ids 10 and 11, and the report gets id 20.
        Folder root = Folder.newRoot("Root", alice);
        docs = root.addFolder(10L, "Docs", alice);
        archive = root.addFolder(11L, "Archive", alice);
        report = docs.addDocument("hello".getBytes(), "report.txt", alice);
        report.setId(20L);
        // An empty Group is the source node of every selection.
        source = new Group();
    }

    private static User user(long id, String name) {
        User u = new User();
        u.setId(id);
        u.setUserName(name);
        return u;
    }

    /** The action as the explorer gets it, used by alice. */
    private <A extends BasicNodeAction> A action(A action) {
        // Set directly on the fields, as injection would set them.
        action.user = alice;
        action.clipboard = clipboard;
        action.revisionStorage = localMirror;
        return action;
    }

    private NodeSelection select(Folder context, com.ralvanex.yam.model.dms.Node node) {
        // A selection of one node within the given context folder; the tests pass null for a
        // folder selected at the root.
        return new NodeSelection(source, context, node);
    }

    @Test
    void documentActionsFollowLockAndTrashState() throws Exception {
        Fx.run(() -> {
            LockAction lock = action(new LockAction());
            TrashAction trash = action(new TrashAction());
            UntrashAction untrash = action(new UntrashAction());
            RemoveAction remove = action(new RemoveAction());

            NodeSelection sel = select(docs, report);
            // A fresh document that is neither locked nor trashed can be locked and trashed, and
            // neither untrash nor remove is shown.
            assertTrue(lock.isVisible(sel) && !lock.isDisabled(sel));
            assertTrue(trash.isVisible(sel) && !trash.isDisabled(sel));
            assertFalse(untrash.isVisible(sel) || remove.isVisible(sel));

            // Locked by another user, the lock action is disabled and its text names the holder.
            lock(report, bob);
            assertTrue(lock.isDisabled(select(docs, report)), "locked by bob");
            assertEquals("Locked by bob", lock.getText(select(docs, report)));

            report.unlock();
            report.trash(alice);
            // Once trashed, trash is hidden, and untrash and remove are shown and enabled.
            sel = select(docs, report);
            assertFalse(trash.isVisible(sel));
            assertTrue(untrash.isVisible(sel) && !untrash.isDisabled(sel));
            assertTrue(remove.isVisible(sel) && !remove.isDisabled(sel));
            NodeSelection mixed = new NodeSelection(source, docs, List.of(report, archive));
            assertTrue(remove.isVisible(mixed) && remove.isDisabled(mixed), "an untrashed node is not deleted permanently");
        });
    }

    /**
     * Turns any exception from lock into an IllegalStateException, so callers need no catch.
     */
    private static void lock(Document d, User u) {
        try {
            d.lock(u);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @Test
    void aFolderSelectedAtTheRootCanOnlyBeCopiedOrFilled() throws Exception {
        Fx.run(() -> {
            // With no context folder, Docs is selected at the root: it cannot be trashed or cut
            // but can be copied or given a new folder.
            NodeSelection sel = select(null, docs);
            assertFalse(action(new TrashAction()).isVisible(sel));
            assertFalse(action(new CutAction()).isVisible(sel));
            CopyAction copy = action(new CopyAction());
            assertTrue(copy.isVisible(sel) && !copy.isDisabled(sel));
            NewFolderAction newFolder = action(new NewFolderAction());
            assertTrue(newFolder.isVisible(sel) && !newFolder.isDisabled(sel));
            assertEquals("New folder under Docs", newFolder.getText(sel));
        });
    }

    @Test
    void pasteNeedsClipboardContentAndAValidTarget() throws Exception {
        Fx.run(() -> {
            PasteAction paste = action(new PasteAction());
            NodeSelection intoArchive = select(null, archive);
            // With nothing copied, paste is shown but disabled, and its text says why.
            assertTrue(paste.isVisible(intoArchive) && paste.isDisabled(intoArchive));
            assertEquals("Paste (Clipboard Empty)", paste.getText(intoArchive));

            // Copying the report enables paste into Archive, and the text names the document's
            // title and the target.
            clipboard.copy(report);
            assertFalse(paste.isDisabled(intoArchive));
            assertEquals("Paste " + report.getTitle() + " into Archive", paste.getText(intoArchive));

            clipboard.cut(report);
            // After a cut, the report's own folder Docs with no nodes selected is not a valid
            // target.
            NodeSelection backIntoDocs = new NodeSelection(source, docs, List.of());
            assertTrue(paste.isVisible(backIntoDocs) && paste.isDisabled(backIntoDocs));
            assertEquals("Paste (Invalid location)", paste.getText(backIntoDocs));
        });
    }

    @Test
    void nodeActionsShowTheVisibleActionsOfEachSelection() throws Exception {
        Fx.run(() -> {
            NodeActionGroup group = new NodeActionGroup();
            // The group holds lock, trash and untrash; NodeActions shows only those visible for
            // the current selection.
            group.getActions().addAll(List.of(action(new LockAction()), action(new TrashAction()), action(new UntrashAction())));
            NodeActions<MenuItem> actions = new NodeActions<>();
            // NodeActions reads its groups from a private field, which is set here by reflection.
            inject(actions, List.of(group));
            ObservableList<Object> menu = FXCollections.observableArrayList();
            // Items are built as MenuItem and kept in this list.
            actions.init(MenuItem.class, menu);

            actions.setNodeSelection(select(docs, report));
            // Untrash is hidden for a document not in the trash, so there are only two items, and
            // their texts end with a space.
            assertEquals(List.of("Lock ", "Delete "), texts(menu));
            assertFalse(((MenuItem) menu.get(0)).isDisable());

            lock(report, bob);
            actions.setNodeSelection(select(docs, report));
            // After bob's lock, the lock item stays in the menu but is disabled.
            assertTrue(((MenuItem) menu.get(0)).isDisable());

            report.unlock();
            report.trash(alice);
            actions.setNodeSelection(select(docs, report));
            // Trashing swaps Delete for Undelete while Lock stays listed.
            assertEquals(List.of("Lock ", "Undelete "), texts(menu));
        });
    }

    @Test
    void aFolderWithADocumentPreparesEveryActionAndOffersCutCopyAndDelete() throws Exception {
        Fx.run(() -> {
            // Two nodes in Docs: a new folder with id 12 and the report.
            NodeSelection mixed = new NodeSelection(source, docs, List.of(docs.addFolder(12L, "New Folder", alice), report));
            List<String> offered = new ArrayList<>();
            // Every action of NodeActionFactory, prepared by its component whatever the desktop
            // supports here.
            for (BasicNodeAction a : List.of(new OpenFolderAction(), new ViewFileAction(), new DownloadAction(), new PrintAction(),
                    new ViewRevisionsAction(), new LockAction(), new EditAction(), new LockAndEdit(), new SaveAction(),
                    new SaveAndUnlockAction(), new UnlockAction(), new ForceUnlockAction(), new NewFolderAction(), new UploadAction(),
                    new AddRevisionAction(), new RenameAction(), new EditNotesAction(), new CutAction(), new CopyAction(),
                    new PasteAction(), new TrashAction(), new UntrashAction(), new RemoveAction())) {
                // Each action is wrapped in a MenuItem and prepared for the selection, which
                // decides its visibility and text.
                NodeActionComponent<MenuItem> item = NodeActionComponent.newInstance(MenuItem.class, action(a));
                item.prepare(mixed);
                if (item.isVisible()) {
                    offered.add(item.getComponent().getText());
                }
            }
            // Other actions may also be offered; only these three, each counting the two items,
            // are required.
            assertTrue(offered.containsAll(List.of("Cut 2 items", "Copy 2 items", "Delete 2 items")), offered.toString());
        });
    }

    private static List<String> texts(List<Object> items) {
        // Reads each entry's text; the cast fails on anything but a MenuItem.
        return items.stream().map(i -> ((MenuItem) i).getText()).collect(Collectors.toList());
    }

    /** Sets the groups CDI injects from NodeActionFactory. */
    private static void inject(NodeActions<?> actions, List<NodeActionGroup> groups) {
        try {
            // getDeclaredField only sees fields declared on NodeActions itself, not on a
            // superclass.
            Field f = NodeActions.class.getDeclaredField("defaultNodeActions");
            f.setAccessible(true);
            f.set(actions, groups);
        } catch (ReflectiveOperationException e) {
            // Reflection failures become unchecked, so the test fails at once.
            throw new IllegalStateException(e);
        }
    }
}
