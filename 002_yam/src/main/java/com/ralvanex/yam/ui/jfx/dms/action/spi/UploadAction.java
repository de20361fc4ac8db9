/*
 * Lets the user pick files from disk and adds them as new documents, recreating any chosen
 * directories as subfolders, under the selection's target folder. execute opens a file chooser
 * filtered by the folder's valid extensions and remembers the chosen directory in lastFolder. It
 * then passes the files to upload, which launches the task built by makeUploadTask. That task
 * validates the whole batch, counts files for progress, and walks the tree: it asks before
 * accepting non-preferred extensions, optionally downscales images per ClientConfig, stores each
 * level's documents in one call, then creates and descends into subfolders. Any exception ends in
 * the dialog shown by failed.
 */
package com.ralvanex.yam.ui.jfx.dms.action.spi;

import com.ralvanex.jfx.DialogUtils;
import com.ralvanex.jfx.JfxUtils;
import com.ralvanex.jfx.concurrent.ApplicationTask;
import com.ralvanex.util.image.ScaleImage;
import com.ralvanex.util.io.RalvanexFileUtils;
import com.ralvanex.util.lang.Nvl;
import com.ralvanex.util.lang.builder.DelimitedStringBuilder;
import com.ralvanex.yam.model.dms.Document;
import com.ralvanex.yam.model.dms.Folder;
import com.ralvanex.yam.model.dms.Revision;
import com.ralvanex.yam.model.dms.security.DmsSecurityPolicyId;
import com.ralvanex.yam.service.dms.DmsService;
import com.ralvanex.yam.service.dms.RevisionStorageService;
import com.ralvanex.yam.tech.ClientConfig;
import com.ralvanex.yam.ui.jfx.Main;
import com.ralvanex.yam.ui.jfx.dms.action.BasicNodeAction;
import com.ralvanex.yam.ui.jfx.dms.action.NodeSelection;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javafx.scene.Node;
import javafx.scene.control.ButtonType;
import javafx.stage.FileChooser;

import javax.inject.Inject;

import jfxtras.util.PlatformUtil;

import lombok.NonNull;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.imgscalr.Scalr;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UploadAction extends BasicNodeAction {

    private static final Logger log = LoggerFactory.getLogger(UploadAction.class);

    @Inject
    private DmsService service;

    @Inject
    private RevisionStorageService revisionStorage;

    @Inject
    private ClientConfig config;

    /**
     * Directory of the first file in the last accepted selection, used as the chooser's starting
     * directory on the next run; null until a selection is made or setLastFolder is called.
     */
    private File lastFolder;

    /**
     * When false, execute never overwrites lastFolder, so the chooser keeps opening wherever
     * setLastFolder last pointed.
     */
    private boolean updateLastFolder = true;

    public UploadAction() {
        super("Upload", "upload.png");
    }

    @Override
    public String getText(NodeSelection selection) {
        // The label names the target folder when there is one, e.g. "Upload to Invoices", and
        // falls back to plain "Upload" otherwise.
        Folder folder = selection.getTargetFolder();
        if (folder != null) {
            return "Upload to " + folder.getTitle();
        } else {
            return "Upload";
        }
    }
    
    @Override
    public boolean isDisabled(NodeSelection selection) {
        // Enabled only when a target folder exists, the folder's own check lets the user add a
        // document, and the front-end security policy agrees too; a missing folder disables the
        // action.
        Folder target = selection.getTargetFolder();
        return !(target != null
                && target.isCanAddDocument(user)
                && target.getSecurityPolicy(DmsSecurityPolicyId.FRONT_END).isCanAddDocument(user, null, target));
    }
    
    @Override
    public void execute(NodeSelection selection, Node jfxNode) {
        FileChooser fc = new FileChooser();
        fc.setTitle("Choose Files to upload ");
        if (lastFolder != null) {
            fc.setInitialDirectory(lastFolder);
        } 
        
        // The folder is used without a null check; isDisabled only enables the action when a
        // target folder exists.
        Folder folder = selection.getTargetFolder();
        List<String> validExtensions = folder.getValidExtensionsForNewDocuments();
        log.info("Valid extensions for new documents " + validExtensions);
        // A null list means no restriction, so no filter is installed and the chooser shows all
        // files.
        if (validExtensions != null) {
            log.info("Setting extesion filter for " + validExtensions);
            // The chooser matches patterns such as *.pdf, while the folder lists bare extensions.
            FileChooser.ExtensionFilter filter = new FileChooser.ExtensionFilter(validExtensions.toString(),
                    validExtensions.stream().flatMap(e -> Stream.of("*." + e.toLowerCase(), "*." + e.toUpperCase())).collect(Collectors.toList()));
            // Each extension yields a lower- and an upper-case pattern, so ["pdf", "Doc"] becomes
            // *.pdf, *.PDF, *.doc, *.DOC under one filter labelled with the list's text.
            fc.getExtensionFilters().add(filter);
            fc.setSelectedExtensionFilter(filter);
        } else {
            log.info("No extesion filter");
            fc.setSelectedExtensionFilter(null);
        }
        
        // Blocks until the dialog closes; a cancelled dialog returns null, which the next check
        // treats like an empty selection.
        List<File> files = fc.showOpenMultipleDialog(JfxUtils.getStage(jfxNode));
                
        if (files == null || files.isEmpty()) {
            log.debug("No files selected, returning");
            return;
        }
        
        // Only the first file's parent directory is recorded.
        if (updateLastFolder) {
            lastFolder = files.get(0).getParentFile();
        }        
        
        upload(folder, files);
    }

    /**
     * Launches the upload task in a background thread
     */
    public void upload(@NonNull final Folder initialFolder, final List<File> filesToUpload) {
        // Builds and starts the task in one step; makeUploadTask is the variant for callers that
        // need the task before it runs.
        makeUploadTask(initialFolder, filesToUpload).launch();
    }
    
    /**
     * @return Creates an upload task but does not launch it
     */
    public ApplicationTask makeUploadTask(@NonNull final Folder initialFolder, final List<File> filesToUpload) {
        log.info("Uploading to folder {} files: {}", initialFolder, filesToUpload);

        ApplicationTask at = new ApplicationTask() {
            // totalFiles is filled in call from the whole tree before processing; processedFiles
            // grows by one per stored document and per created folder, and the pair feeds
            // updateProgress.
            long totalFiles = 0;
            long processedFiles = 0;

            @Override
            public Object call() throws Exception {
                updateTitle("Adding documents");

                // Validation covers the top-level list before anything is stored, so one error
                // aborts the whole batch; errors are joined one per line as "- error" and the
                // thrown exception ends up in failed.
                List<String> valErrors = getAddFileValidationErrors(initialFolder, filesToUpload);
                if (!valErrors.isEmpty()) {
                    DelimitedStringBuilder sb = new DelimitedStringBuilder("\n");
                    valErrors.stream().forEach((ve) -> {
                        sb.append("- " + ve);
                    });
                    throw new RuntimeException(sb.toString());
                }

                updateMessage("Counting files");

                totalFiles = RalvanexFileUtils.getTotalFiles(filesToUpload);
                updateTitle("Adding " + totalFiles + " documents");
                process(initialFolder, filesToUpload);

                return null;
            }

            @Override
            protected void failed() {
                DialogUtils.showExceptionDialog(Main.getStage(),
                        super.getException(),
                        "Cannot add files or folders");

                log.warn("Exception adding documents", super.getException());
            }

            // Handles one directory level: files become Documents collected in documents,
            // directories are set aside in folders, the documents are stored in one call, and only
            // then is each set-aside directory created as a Folder and processed recursively with
            // that Folder as context.
            private void process(Folder context, List<File> files) throws IOException {
                updateMessage(context.getTitlePath(true));
                List<Document> documents = new ArrayList();
                List<File> folders = new ArrayList();

                for (File f : files) {
                    if (f.isFile()) {
                        String ext = FilenameUtils.getExtension(f.getName());
                        // For a non-preferred extension the confirmation dialog runs on the JavaFX
                        // thread through PlatformUtil.runAndWait while this worker waits; an empty
                        // result, Cancel or any exception skips the file without counting it, and
                        // any other button proceeds.
                        if (!context.isPreferredExtensionForNewDocument(ext)) {
                            String message = "Document " + f.getPath() + " has extension: '"
                                    + Nvl.nvl(ext) + "'\nThe preferred formats are: "
                                    + context.getPreferredExtensionsForNewDocuments()
                                    + "\n\nAre you sure you want to upload this file?";

                            updateMessage("Waiting on confirmation");
                            try {
                                Optional<ButtonType> ret = PlatformUtil.runAndWait(() -> {
                                    String title = "Confirm " + ext + " extension";
                                    return DialogUtils.showConfirmation(Main.getStage(), title, title, message);
                                });
                                if (!ret.isPresent() || ret.get() == ButtonType.CANCEL) {
                                    continue;
                                }
                            } catch (Exception ie) {
                                log.error("Exception in user confirmation for non preferred exception", ie);
                                continue;
                            }
                            updateMessage(context.getTitlePath(true));
                        }
                        // Built from the original file and replaced below only when resizing
                        // succeeds.
                        Revision r = new Revision(f, user);

                        // Resizing happens only when the config enables it and the Revision
                        // reports an image; the bounds come from the config, the output format
                        // from the lower-cased file extension.
                        if (config.isDmsUploadImageAutoResize() && r.isImage()) {

                            updateMessage("Resizing " + f.getName());
                            byte[] barr = FileUtils.readFileToByteArray(f);

                            try {
                                barr = ScaleImage.scale(barr,
                                        Scalr.Method.ULTRA_QUALITY, Scalr.Mode.AUTOMATIC,
                                        config.getDmsUploadImageAutoResizeWidth(),
                                        config.getDmsUploadImageAutoResizeHeight(),
                                        FilenameUtils.getExtension(f.getName()).toLowerCase());

                                // The scaled bytes are written to a temp file, and the revision is
                                // rebuilt from that file instead of the original.
                                File temp = RalvanexFileUtils.createTempFile(f.getName(), true);
                                FileUtils.writeByteArrayToFile(temp, barr);

                                log.info("Resized image for file {}, original size {} resized size {}",
                                        f, f.length(), temp.length());

                                r = new Revision(temp, user);
                            } catch (Exception ie) {
                                log.error("Could not resize image file "
                                        + f + " to maxWidth="
                                        + config.getDmsUploadImageAutoResizeWidth()
                                        + " maxHeight="
                                        + config.getDmsUploadImageAutoResizeHeight(),
                                        ie);
                            }
                        }
                        // The document is created from the original file f even when its revision
                        // content is a resized temp copy.
                        Document d = context.newDocument(f);

                        d.addRevision(r);
                        documents.add(d);
                        processedFiles++;
                        updateProgress(processedFiles, totalFiles);
                    } else {
                        folders.add(f);
                    }
                }

                // All documents of this level are stored in one call after the loop; an exception
                // here leaves the task, so the subfolders of this level are not processed.
                revisionStorage.addDocuments(context.getId(), documents);
                updateProgress(processedFiles, totalFiles);
                for (File f : folders) {
                    // Each subfolder counts as one processed item before its own contents, and the
                    // recursion uses the newly created Folder as context.
                    Folder newFolder = service.addFolder(context.getId(), f.getName());
                    processedFiles++;
                    updateProgress(processedFiles, totalFiles); //folder addition
                    process(newFolder, Arrays.asList(f.listFiles()));
                }

            }
        };

        return at;
    }

    public List<String> getAddFileValidationErrors(@NonNull Folder folder, List<File> files) {
        // Delegates to the folder's own check with null as the second argument; the upload task
        // calls this before storing anything.
        return folder.getAddFileValidationErrors(user, null, files);
    }

    /**
     * Scales one fixed image file with every Scalr.Method to fit 640x480 and prints the size of
     * each temp result, for comparing the methods side by side.
     */
    public static void main(String[] args) throws Exception {

        File f = new File("/home/user/Downloads/20150518_070708[1].jpg");
        for (Scalr.Method m : Scalr.Method.values()) {
            byte[] barr = ScaleImage.scale(FileUtils.readFileToByteArray(f),
                    m, Scalr.Mode.AUTOMATIC, 640, 480,
                    FilenameUtils.getExtension(f.getName()).toLowerCase());

            File temp = RalvanexFileUtils.createTempFile(m.name() + f.getName(), false);
            FileUtils.writeByteArrayToFile(temp, barr);
            System.out.println("Temp file at " + temp + " size=" + temp.length());

            System.out.println("temp is " + (temp.length()));

        }
    }

    /**
     * @return the lastFolder
     */
    public File getLastFolder() {
        return lastFolder;
    }

    /**
     * @param lastFolder the lastFolder to set
     */
    public void setLastFolder(File lastFolder) {
        this.lastFolder = lastFolder;
    }

    /**
     * @return the updateLastFolder
     */
    public boolean isUpdateLastFolder() {
        return updateLastFolder;
    }

    /**
     * @param updateLastFolder the updateLastFolder to set
     */
    public void setUpdateLastFolder(boolean updateLastFolder) {
        this.updateLastFolder = updateLastFolder;
    }
}
