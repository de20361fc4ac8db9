/*
 * Drives the client's DMS templates screen against the deployed server. The `@BeforeAll` logs the
 * client on and shows the screen. Eight ordered tests then share the working folder that test 1
 * creates and opens, and later tests reuse the documents earlier ones left in it (a2.txt, sub,
 * v.txt), so they only pass in order. A UI step selects rows by title on the FX thread, clicks the
 * action's toolbar button once it is visible and enabled, and polls the table with waitFor until
 * the change shows. Text dialogs are answered by a daemon thread that answer starts before the
 * click. Server state is checked directly through the DmsService and RevisionStorageService beans.
 */
package com.ralvanex.yam.it;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralvanex.jfx.Fx;
import com.ralvanex.jfx.JfxUtils;
import com.ralvanex.util.cdi.Cdi;
import com.ralvanex.yam.model.dms.Document;
import com.ralvanex.yam.model.dms.Folder;
import com.ralvanex.yam.model.dms.FolderId;
import com.ralvanex.yam.model.dms.Node;
import com.ralvanex.yam.model.dms.Revision;
import com.ralvanex.yam.model.dms.RevisionSynchStatus;
import com.ralvanex.yam.service.dms.DmsService;
import com.ralvanex.yam.service.dms.servlet.DmsServletService;
import com.ralvanex.yam.service.dms.RevisionStorageService;
import com.ralvanex.yam.ui.jfx.dms.DmsExplorer;
import com.ralvanex.yam.ui.jfx.dms.action.NodeAction;
import com.ralvanex.yam.ui.jfx.dms.action.spi.*;
import com.ralvanex.yam.ui.jfx.template.DmsTemplateController;
import com.ralvanex.yam.ui.jfx.user.UserContext;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

import javafx.application.Platform;
import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonBar;
import javafx.scene.control.DialogPane;
import javafx.scene.control.TableView;
import javafx.scene.control.TextInputControl;
import javafx.scene.control.ToggleButton;
import javafx.stage.Stage;
import javafx.stage.Window;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestInstance;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * The DMS jobs as the client's DMS templates screen runs them: the explorer's toolbar actions
 * fired on table selections, dialogs answered, and every change seen through the DmsEvents the
 * server pushes (the explorer reloads nothing itself). Works in a new folder under the templates
 * folder.
 */
@TestInstance(TestInstance.Lifecycle.PER_CLASS)
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class DmsExplorerIT {

    /**
     * Assigned inside the FX lambda of openTemplatesScreen; its table is only read through Fx.run
     * or Fx.call.
     */
    private DmsExplorer explorer;
    private DmsService dms;
    private RevisionStorageService storage;
    /**
     * Set at the end of test 1; while it is null, removeWorkFolder does nothing.
     */
    private Folder work;
    /**
     * Temporary directory for the files write creates; writing a name again overwrites that file.
     */
    private File dir;

    @BeforeAll
    void openTemplatesScreen() throws Exception {
        DeployedServer.logOnClient();
        Fx.run(() -> {
            // The controller of the loaded FXML hands out the explorer, so the screen is built as
            // the client builds it rather than from a bare DmsExplorer.
            FXMLLoader screen = JfxUtils.load("/yam/template/DmsTemplates.fxml");
            explorer = ((DmsTemplateController) screen.getController()).getTemplateDmsExplorer();
            Stage stage = new Stage();
            stage.setScene(new Scene((Parent) screen.getRoot(), 1400, 700));
            stage.show();
        });
        // These beans come from the client container that logOnClient booted, so they call the
        // server with the administrator's auto log on.
        dms = Cdi.get(DmsService.class);
        storage = Cdi.get(RevisionStorageService.class);
        dir = Files.createTempDirectory("dms-it").toFile();
    }

    @AfterAll
    void removeWorkFolder() {
        // The folder is trashed before it is removed, the same order test 6 uses for a document.
        if (work != null) {
            dms.trash(work.getId());
            dms.remove(work.getId());
        }
    }

    @Test
    @Order(1)
    void browseNewFolderAndOpenIt() throws Exception {
        // The folder the screen opened with; the null case below falls back to the root folder.
        Folder folder = Fx.call(() -> explorer.getFolder());
        if (folder == null) {
            // no templates folder -100 without the migration tool's run: the root folder then
            folder = (Folder) dms.findNode(FolderId.ROOT.getId());
            Folder root = folder;
            // Copied into a local because folder is reassigned above and so cannot be captured by
            // the lambda.
            Fx.run(() -> explorer.setFolder(root));
        }
        long id = folder.getId();
        List<String> shown = Fx.call(() -> titles());
        List<String> server = new ArrayList<>();
        ((Folder) dms.findNode(id)).getChildNodes(Cdi.get(UserContext.class).getUser(), false).forEach(n -> server.add(n.getTitle()));
        // Both containsAll checks together compare the titles as sets, so row order and duplicates
        // do not matter.
        assertTrue(shown.containsAll(server) && server.containsAll(shown), shown + " vs " + server);

        String name = DeployedServer.uniqueName("it-");
        // With no titles, select only clears the selection.
        select();
        // Started before the click so the polling thread is already waiting when the new-folder
        // dialog opens.
        answer(name);
        fire(NewFolderAction.class);
        waitFor("new folder row", () -> row(name) != null);
        select(name);
        fire(OpenFolderAction.class);
        // The folder shown in the table is the model's value; opening succeeded once its title is
        // the new name.
        waitFor("folder opened", () -> explorer.getTableModel().get().getTitle().equals(name));
        work = Fx.call(() -> explorer.getTableModel().get());
    }

    @Test
    @Order(2)
    void uploadFilesAndDirectoryThenAddVersionAndServletRoundTrip() throws Exception {
        File a = write("a.txt", "alpha");
        File sub = new File(dir, "sub");
        sub.mkdir();
        write("sub/c.txt", "gamma");
        // Upload is called on the bean with a file and a directory, which the toolbar cannot be
        // handed. The directory should arrive as a folder holding c.txt.
        Fx.run(() -> Cdi.get(UploadAction.class).upload(work, List.of(a, sub)));
        waitFor("uploaded rows", () -> row("a.txt") != null && row("sub") != null);
        long subId = Fx.call(() -> row("sub")).getId();
        // The table lists only the working folder's children, so the document inside sub is
        // checked on the server.
        waitFor("document in sub", () -> !((Folder) dms.findNode(subId)).getChildDocuments().isEmpty());
        assertEquals("c.txt", ((Folder) dms.findNode(subId)).getChildDocuments().get(0).getTitle());

        long id = Fx.call(() -> row("a.txt")).getId();
        // A second revision is added through storage rather than the screen; the row shows head
        // number 2 once the change is pushed.
        storage.addRevision(id, new Revision(write("a.txt", "alpha two"), Cdi.get(UserContext.class).getUser()));
        waitFor("version 2", () -> ((Document) row("a.txt")).getHeadRevisionNumber() == 2);
        Revision head = ((Document) dms.findNode(id)).getHeadRevision();
        // Polls up to 100 × 200 ms, about 20 s, for the head revision to reach UPLOADED. It then
        // goes on to the download either way.
        for (int i = 0; i < 100 && ((Document) dms.findNode(id)).getHeadRevision().getSynchStatus() != RevisionSynchStatus.UPLOADED; i++) {
            Thread.sleep(200);
        }
        File down = new File(dir, "down.txt");
        // Reads the head revision back over the servlet; the progress callback ignores its
        // argument.
        Cdi.get(DmsServletService.class).downloadRevision(head.getId(), down, p -> {
        });
        assertEquals("alpha two", Files.readString(down.toPath()));
    }

    @Test
    @Order(3)
    void renameAndNotes() throws Exception {
        select("a.txt");
        answer("a2.txt");
        fire(RenameAction.class);
        waitFor("renamed", () -> row("a2.txt") != null);
        select("a2.txt");
        answer("some notes");
        fire(EditNotesAction.class);
        // The equals is called on the literal so a row whose notes are still null yields false
        // instead of throwing.
        waitFor("notes", () -> "some notes".equals(row("a2.txt").getNotes()));
    }

    @Test
    @Order(4)
    void lockRefusesASecondLockThenUnlock() throws Exception {
        select("a2.txt");
        fire(LockAction.class);
        waitFor("locked", () -> ((Document) row("a2.txt")).isLocked());
        // Selected again by title after the lock before the toolbar state is read.
        select("a2.txt");
        assertTrue(Fx.call(() -> button(LockAction.class).isDisabled()), "a locked document cannot be locked again");
        fire(UnlockAction.class);
        waitFor("unlocked", () -> !((Document) row("a2.txt")).isLocked());

        Document doc = (Document) Fx.call(() -> row("a2.txt"));
        File notADirectory = write("plain.txt", "a file, not a folder");
        // Checking out into a plain file must fail with an IOException. The next line checks that
        // the lock it took is gone again.
        assertThrows(IOException.class, () -> storage.checkout(doc, notADirectory, p -> {
        }));
        assertFalse(((Document) dms.findNode(doc.getId())).isLocked(), "a failed checkout releases its lock");
    }

    @Test
    @Order(5)
    void copyAndCutPaste() throws Exception {
        // Read before the paste, since sub's id is needed inside the later conditions.
        long sub = Fx.call(() -> row("sub")).getId();
        select("a2.txt");
        fire(CopyAction.class);
        select("sub");
        fire(PasteAction.class);
        // The copy keeps the title a2.txt inside sub, which so far held only c.txt.
        waitFor("copied", () -> ((Folder) dms.findNode(sub)).getChildDocuments().stream().anyMatch(d -> d.getTitle().equals("a2.txt")));
        select("a2.txt");
        fire(CutAction.class);
        select("sub");
        fire(PasteAction.class);
        // After cut and paste, a2.txt leaves the working folder. Sub then holds 3 documents:
        // c.txt, the copy and the moved one.
        waitFor("moved", () -> row("a2.txt") == null && ((Folder) dms.findNode(sub)).getChildDocuments().size() == 3);
    }

    @Test
    @Order(6)
    void trashShowDeletedUntrashAndRemove() throws Exception {
        File b = write("b.txt", "beta");
        Fx.run(() -> Cdi.get(UploadAction.class).upload(work, List.of(b)));
        waitFor("b row", () -> row("b.txt") != null);
        long id = Fx.call(() -> row("b.txt")).getId();
        // Show-deleted is switched on so trashed rows stay in the table and isTrashed can be
        // observed; it is switched back off near the end.
        Fx.run(() -> ((ToggleButton) explorer.lookup("#showDeletedButton")).fire());
        select("b.txt");
        fire(TrashAction.class);
        waitFor("shown as deleted", () -> row("b.txt") != null && row("b.txt").isTrashed());
        select("b.txt");
        fire(UntrashAction.class);
        waitFor("untrashed", () -> !row("b.txt").isTrashed());
        select("b.txt");
        fire(TrashAction.class);
        waitFor("trashed again", () -> row("b.txt").isTrashed());
        select("b.txt");
        // Even with show-deleted on, the removed row leaves the table, while the server still
        // finds the node, flagged removed.
        fire(RemoveAction.class);
        waitFor("removed", () -> row("b.txt") == null);
        assertTrue(dms.findNode(id).isRemoved());
        Fx.run(() -> ((ToggleButton) explorer.lookup("#showDeletedButton")).fire());
        // With show-deleted off again, no trashed row may remain.
        waitFor("trashed hidden", () -> table().getItems().stream().noneMatch(Node::isTrashed));
    }

    @Test
    @Order(7)
    void versionsListAndRevert() throws Exception {
        File v = write("v.txt", "version one");
        Fx.run(() -> Cdi.get(UploadAction.class).upload(work, List.of(v)));
        waitFor("v row", () -> row("v.txt") != null);
        long id = Fx.call(() -> row("v.txt")).getId();
        storage.addRevision(id, new Revision(write("v.txt", "version two"), Cdi.get(UserContext.class).getUser()));
        waitFor("version 2", () -> ((Document) row("v.txt")).getHeadRevisionNumber() == 2);
        select("v.txt");
        // Takes a new answer number so an answer thread still polling from an earlier step stops;
        // the revisions dialog has no text to type.
        answerNone();
        // Queued with Platform.runLater so this thread goes straight on to poll for the dialog
        // instead of waiting on an FX call.
        Platform.runLater(() -> button(ViewRevisionsAction.class).fire());
        TableView<Revision> revisions = null;
        // Up to 100 × 200 ms for a showing dialog that contains #revisionTable.
        for (int i = 0; i < 100 && revisions == null; i++) {
            Thread.sleep(200);
            revisions = Fx.call(() -> (TableView<Revision>) dialogs().stream().map(d -> d.lookup("#revisionTable")).filter(t -> t != null).findFirst().orElse(null));
        }
        TableView<Revision> table = revisions;
        waitFor("versions listed", () -> table.getItems().size() == 2);
        assertEquals(Set.of(1, 2), Fx.call(() -> table.getItems().stream().map(Revision::getNumber).collect(Collectors.toSet())));
        Fx.run(() -> {
            // Reverting to revision 1 adds revision 3, whose content must be "version one", as
            // checked at the end.
            table.getSelectionModel().select(table.getItems().stream().filter(r -> r.getNumber() == 1).findFirst().get());
            ((Button) table.getScene().getRoot().lookup("#revert")).fire();
        });
        waitFor("reverted", () -> ((Document) row("v.txt")).getHeadRevisionNumber() == 3);
        // Closes every dialog still showing, so none stays open for the next test.
        Fx.run(() -> dialogs().forEach(d -> ((Stage) d.getScene().getWindow()).close()));
        File got = storage.getRevision(((Document) dms.findNode(id)).getHeadRevision(), p -> {
        });
        assertEquals("version one", Files.readString(got.toPath()));
    }

    @Test
    @Order(8)
    void liveUpdateOfAChangeMadeElsewhere() throws Exception {
        long id = Fx.call(() -> row("v.txt")).getId();
        // The rename bypasses the explorer, so the row can only change through the change the
        // server pushes.
        dms.rename(id, "renamed-elsewhere.txt");
        waitFor("pushed rename", () -> row("renamed-elsewhere.txt") != null);
    }

    private File write(String name, String content) throws Exception {
        File f = new File(dir, name);
        Files.writeString(f.toPath(), content);
        return f;
    }

    @SuppressWarnings("unchecked")
    private TableView<Node> table() {
        // The first node with the style class table-view under the explorer is taken as the node
        // table.
        return (TableView<Node>) explorer.lookup(".table-view");
    }

    private List<String> titles() {
        List<String> ret = new ArrayList<>();
        table().getItems().forEach(n -> ret.add(n.getTitle()));
        return ret;
    }

    private Node row(String title) {
        // Null when no row has the title; with duplicate titles the first row wins.
        return table().getItems().stream().filter(n -> title.equals(n.getTitle())).findFirst().orElse(null);
    }

    private void select(String... titles) throws Exception {
        Fx.run(() -> {
            // Clears first so only the given rows end up selected; each lookup and selection must
            // happen on the FX thread.
            table().getSelectionModel().clearSelection();
            for (String t : titles) {
                table().getSelectionModel().select(row(t));
            }
        });
    }

    private Button button(Class<? extends NodeAction> action) {
        // The first component the explorer registered for the action, cast to a Button.
        return (Button) explorer.findActionComponents(action).get(0).getComponent();
    }

    /**
     * Clicks the action's toolbar button, which must be shown and enabled.
     */
    private void fire(Class<? extends NodeAction> action) throws Exception {
        // Actions are refused while their button is hidden or disabled, so the click waits for
        // both.
        waitFor(action.getSimpleName() + " available", () -> button(action).isVisible() && !button(action).isDisabled());
        Fx.run(() -> button(action).fire());
    }

    private void waitFor(String what, Callable<Boolean> condition) throws Exception {
        // Up to 150 × 200 ms, about 30 s. The condition runs on the FX thread through Fx.call, so
        // it may read the table; null or false both mean not yet.
        for (int i = 0; i < 150; i++) {
            if (Boolean.TRUE.equals(Fx.call(condition))) {
                return;
            }
            Thread.sleep(200);
        }
        throw new AssertionError("timed out waiting for " + what);
    }

    private static List<DialogPane> dialogs() {
        List<DialogPane> ret = new ArrayList<>();
        // A copy of Window.getWindows() is iterated because windows can open or close meanwhile;
        // only showing windows whose root is a DialogPane count.
        for (Window w : new ArrayList<>(Window.getWindows())) {
            if (w.isShowing() && w.getScene() != null && w.getScene().getRoot() instanceof DialogPane) {
                ret.add((DialogPane) w.getScene().getRoot());
            }
        }
        return ret;
    }

    /**
     * Generation counter: each answer or answerNone takes the next number, and an answer thread
     * keeps polling only while its number is the current one.
     */
    private static final AtomicInteger ANSWER = new AtomicInteger();

    private static void answerNone() {
        ANSWER.incrementAndGet();
    }

    /**
     * Answers the next dialog: types the text into its field and presses OK.
     */
    private static void answer(String text) {
        int mine = ANSWER.incrementAndGet();
        Thread t = new Thread(() -> {
            try {
                // Polls up to 100 × 200 ms, about 20 s, and stops early once a newer answer or
                // answerNone takes over.
                for (int i = 0; i < 100 && ANSWER.get() == mine; i++) {
                    Thread.sleep(200);
                    boolean done = Fx.call(() -> {
                        for (DialogPane dp : dialogs()) {
                            // The first showing dialog with a text input gets the text. Its
                            // OK_DONE button is pressed if it has one, and the dialog counts as
                            // answered either way.
                            if (dp.lookup(".text-input") instanceof TextInputControl) {
                                ((TextInputControl) dp.lookup(".text-input")).setText(text);
                                dp.getButtonTypes().stream().filter(bt -> bt.getButtonData() == ButtonBar.ButtonData.OK_DONE)
                                        .findFirst().ifPresent(bt -> ((Button) dp.lookupButton(bt)).fire());
                                return true;
                            }
                        }
                        return false;
                    });
                    if (done) {
                        return;
                    }
                }
            } catch (Exception e) {
                // This ends only the background thread; the test sees the failure through its own
                // waitFor timing out.
                throw new IllegalStateException(e);
            }
        });
        // Daemon, so a thread still waiting for a dialog does not keep the JVM alive.
        t.setDaemon(true);
        t.start();
    }
}
