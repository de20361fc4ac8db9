/*
 * Controls the templates screen: it shows the DMS templates folder in an explorer and offers a
 * LibreOffice download link while LibreOffice is missing. FXML calls initialize, which wraps the
 * VBox in a View and then runs refresh. refresh ties the download box to the libreOfficeInstalled
 * flag, checks the installation, and loads the TEMPLATES root folder into the explorer. Clicking
 * the download link opens the configured page and, on the first click only, starts a background
 * poll. That poll flips the flag once LibreOffice appears, which hides the download box.
 */
package com.ralvanex.yam.ui.jfx.template;

import com.ralvanex.jfx.JfxUtils;
import com.ralvanex.jfx.bind.View;
import com.ralvanex.jfx.concurrent.Background;
import com.ralvanex.jfx.concurrent.BackgroundDisable;
import com.ralvanex.jfx.layout.ControlledScreen;
import com.ralvanex.jfx.layout.ScreensController;
import com.ralvanex.jfx.message.JfxMessages;
import com.ralvanex.yam.model.dms.Folder;
import com.ralvanex.yam.model.dms.FolderId;
import com.ralvanex.yam.model.document.DocumentFormat;
import com.ralvanex.yam.service.dms.DmsService;
import com.ralvanex.yam.tech.ClientConfig;
import com.ralvanex.yam.tech.LibreOfficeUtils;
import com.ralvanex.yam.ui.jfx.dms.DmsExplorer;
import com.ralvanex.yam.ui.jfx.document.images.DocumentImages;
import com.ralvanex.yam.ui.jfx.main.ScreenDefinition;

import java.awt.Desktop;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.concurrent.Task;
import javafx.fxml.FXML;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;

import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DmsTemplateController implements ControlledScreen {

    private static final Logger log = LoggerFactory.getLogger(DmsTemplateController.class);
    private static final String SCREEN_TITLE = "Templates";
    public static final String SCREEN_NAME = "dmstemplates";
    /**
     * Registers the screen with its title, a 15-pixel PDF icon, its name and its FXML file.
     */
    public static final ScreenDefinition SCREEN_DEFINITION = new ScreenDefinition(SCREEN_TITLE, DocumentImages.getIcon(DocumentFormat.PDF, 15), SCREEN_NAME, "/yam/template/DmsTemplates.fxml");
    public static final String LIBRE_OFFICE_DOWNLOAD_URL = "http://www.libreoffice.org/download";
    private ScreensController screensController;
    @Inject
    private JfxMessages jfxMessages;
    @Inject
    private ClientConfig config;
    @Inject
    @Background
    private DmsService dmsService;
    @FXML
    private HBox downloadLibreOffice;
    @FXML
    @BackgroundDisable
    private DmsExplorer templateDmsExplorer;
    /**
     * Starts as true, so the download box stays hidden until refresh has done the real check.
     */
    private final BooleanProperty libreOfficeInstalled = new SimpleBooleanProperty(true);
    /**
     * Created lazily on the first download click and kept afterwards, so there is at most one
     * poller.
     */
    private LibreOfficeInstallationCheck libreOfficeInstallationCheck;
    @FXML
    private VBox vbox;
    private View view;

    @FXML
    public void initialize() {
        view = new View(vbox);

        refresh();
    }

    @FXML
    private void downloadLibreOffice() {
        try {
            java.awt.Desktop.getDesktop().browse(new URI(config.getLibreOfficeDownloadURL()));
            // Repeated clicks reopen the browser but never start a second polling thread.
            if (libreOfficeInstallationCheck == null) {
                libreOfficeInstallationCheck = new LibreOfficeInstallationCheck();
                libreOfficeInstallationCheck.launch();
            }
        } catch (URISyntaxException | IOException e) {
            log.error("Exception launching libreoffice download page", e);
        }
    }

    @FXML
    public void refresh() {
        // The box is shown only while the flag is false; the binding is made before the flag is
        // set so the first check takes effect at once.
        JfxUtils.bindDisplayed(downloadLibreOffice, libreOfficeInstalled.not());
        libreOfficeInstalled.set(LibreOfficeUtils.isLibreOfficeInstalled());
        // Casts the node found under the TEMPLATES id to a Folder.
        Folder root = (Folder) dmsService.findNode(FolderId.TEMPLATES.getId());
        templateDmsExplorer.setFolder(root);
    }

    /**
     * Opens a fixed external page in the system browser and only logs a failure.
     */
    @FXML
    private void browseDocmosis() {
        try {
            java.awt.Desktop.getDesktop().browse(new URI("http://www.docmosis.com"));
        } catch (URISyntaxException | IOException e) {
            log.error("Exception launching docmosis page", e);
        }
    }

    @Override
    public void setScreensController(ScreensController screensController) {
        this.screensController = screensController;

    }

    @Override
    public ScreensController getScreensController() {
        return screensController;
    }

    public DmsExplorer getTemplateDmsExplorer() {
        return templateDmsExplorer;
    }

    /**
     * Polls for a LibreOffice installation in the background and updates libreOfficeInstalled when
     * the task finishes normally.
     */
    private class LibreOfficeInstallationCheck extends Task {

        @Override
        protected Object call() throws Exception {
            // Checks every 3000 ms until LibreOffice is found or the task is cancelled.
            while (!isCancelled()) {
                if (LibreOfficeUtils.isLibreOfficeInstalled()) {
                    return null;
                }
                Thread.sleep(3000);
            }
            return false;
        }

        @Override
        protected void succeeded() {
            // A JavaFX Task calls succeeded on the FX application thread, so the property is set
            // there; it re-checks the installation instead of using the call result.
            libreOfficeInstalled.set(LibreOfficeUtils.isLibreOfficeInstalled());
        }

        public void launch() {
            Thread t = new Thread(this);
            t.setName("LibreOfficeDownloadCheck");
            // A daemon thread, so the endless poll does not keep the JVM alive on exit.
            t.setDaemon(true);
            t.start();
        }
    }
}
