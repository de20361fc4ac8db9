/*
 * Saves the head revision of each selected document, and the contents of each selected folder
 * recursively, into a directory the user picks. execute validates the chosen location, then calls
 * the Document overload for documents and the Folder overload for folders. Folders are mirrored as
 * subdirectories and recursed into. Each document is fetched by its own ApplicationTask.
 */
package com.ralvanex.yam.ui.jfx.dms.action.spi;

import com.ralvanex.jfx.JfxUtils;
import com.ralvanex.jfx.concurrent.ApplicationTask;
import com.ralvanex.util.plaf.RalvanexFilenameUtils;
import com.ralvanex.yam.model.dms.Document;
import com.ralvanex.yam.model.dms.Folder;
import com.ralvanex.yam.model.dms.Node;
import com.ralvanex.yam.model.dms.security.DmsSecurityPolicyId;
import com.ralvanex.yam.service.dms.RevisionStorageService;
import com.ralvanex.yam.ui.jfx.dms.action.BasicNodeAction;
import com.ralvanex.yam.ui.jfx.dms.action.NodeSelection;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import javafx.scene.control.Alert;
import javafx.scene.control.ButtonType;
import javafx.stage.DirectoryChooser;

import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DownloadAction extends BasicNodeAction {

    private static final Logger log = LoggerFactory.getLogger(DownloadAction.class);
    /**
     * Shared across executions of this action instance, which is what lets the setInitialDirectory
     * call in execute take effect the next time.
     */
    DirectoryChooser fc = new DirectoryChooser();

    @Inject
    RevisionStorageService storage;

    public DownloadAction() {
        super("Download", "download.png");
    }

    @Override
    public boolean isVisible(NodeSelection selection) {
        return !selection.isBackground();
    }

    @Override
    public boolean isDisabled(NodeSelection selection) {
        // Only the selected nodes themselves are checked here; the children of a selected folder
        // are fetched with the user's rights at download time.
        for (Node doc : selection.getSelectedNodes()) {
            if (!doc.isReadable(user)) {
                return true;
            }
            if (!doc.getSecurityPolicy(DmsSecurityPolicyId.FRONT_END).isReadable(user, doc)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void execute(NodeSelection selection, javafx.scene.Node jfxNode) {
        fc.setTitle("Choose download location");
        File f = fc.showDialog(JfxUtils.getStage(jfxNode));
        if (f == null) {
            return;
        }
        // A chosen file falls back to its parent directory; the loop below keeps asking until a
        // directory is chosen or the dialog is cancelled.
        if (f.isFile()) {
            log.debug("User chose file {}, using parent as directory", f);
            f = f.getParentFile();
        }
        while (!f.isDirectory()) {
            Alert alert = new Alert(Alert.AlertType.ERROR, "Please choose a directory, not a file", ButtonType.OK);
            alert.showAndWait();
            f = fc.showDialog(JfxUtils.getStage(jfxNode));
            if (f == null) {
                return;
            }
        }
        //remember the chosen directory for the next download dialog
        fc.setInitialDirectory(f);

        log.info("Selected Documents {}", selection.getSelectedDocuments());
        log.info("Selected Folders {}", selection.getSelectedFolders());
        for (Document d : selection.getSelectedDocuments()) {
            download(d, f);
        }
        for (Folder folder : selection.getSelectedFolders()) {
            download(folder, f);
        }
    }

    private void download(Folder f, File targetDir) {
        // The title is made safe for the file system first; an existing directory of that name is
        // reused, so files in it may be replaced.
        File target = new File(targetDir, RalvanexFilenameUtils.replaceIllegalCharacters(f.getTitle()));
        log.info("Downloading folder {} to {}", f, target);
        if (!target.exists()) {
            target.mkdirs();
        }
        // Documents are handled before subfolders, and the recursion follows the folder tree to
        // its full depth.
        for (Document d : f.getChildDocuments(user, true)) {
            download(d, target);
        }
        for (Folder d : f.getChildFolders(user, true)) {
            download(d, target);
        }
    }

    private void download(Document d, File targetDir) {
        final File target = new File(targetDir, RalvanexFilenameUtils.replaceIllegalCharacters(d.getTitle()));
        log.info("Downloading {} to {}", d, target);
        ApplicationTask at = new ApplicationTask() {
            @Override
            protected Object call() throws Exception {
                updateTitle("Downloading " + d.getTitle());
                // Only the head revision is downloaded; this task is passed to the storage service
                // together with it.
                File f = storage.getRevision(d.getHeadRevision(), this);
                // renameTo can fail, for example across file systems; Files.move then moves the
                // file anyway, and REPLACE_EXISTING overwrites an existing target.
                boolean success = f.renameTo(target);
                log.info("Got file at {} renaming to {} success = {}", f, target, success);
                if (!success) {
                    Files.move(f.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
                }
                // Grants the owner read and write permission on the saved copy; the boolean
                // results are ignored.
                target.setReadable(true);
                target.setWritable(true);
                return null;
            }
        };

        at.launch();
    }

}
