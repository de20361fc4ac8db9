/*
 * Shows the available document templates as tiles and tracks whether `LibreOfficeUtils` detects
 * the office suite. `initialize` creates the message view and calls `refresh`. `refresh` checks
 * the installation, fetches all templates through the background-qualified `TemplateService` and
 * rebuilds the tile pane. One `BooleanProperty` is shared by the download bar, every tile and a
 * polling task. After the user opens the download page, a daemon thread checks every three seconds
 * and sets that property once the installation is found.
 */
package com.ralvanex.yam.ui.jfx.template;

import com.ralvanex.jfx.JfxUtils;
import com.ralvanex.jfx.bind.View;
import com.ralvanex.jfx.concurrent.Background;
import com.ralvanex.jfx.layout.ControlledScreen;
import com.ralvanex.jfx.layout.ScreensController;
import com.ralvanex.jfx.message.JfxMessage;
import com.ralvanex.jfx.message.JfxMessages;
import com.ralvanex.yam.model.document.DocumentFormat;
import com.ralvanex.yam.model.template.TemplateDTO;
import com.ralvanex.yam.service.template.TemplateService;
import com.ralvanex.yam.tech.ClientConfig;
import com.ralvanex.yam.tech.LibreOfficeUtils;
import com.ralvanex.yam.ui.jfx.document.images.DocumentImages;
import com.ralvanex.yam.ui.jfx.main.ScreenDefinition;

import java.awt.Desktop;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.List;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.concurrent.Task;
import javafx.fxml.FXML;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.TilePane;

import javax.enterprise.context.Dependent;
import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Dependent
@Deprecated
public class TemplatesController implements ControlledScreen {

    private static final Logger log = LoggerFactory.getLogger(TemplatesController.class);

    public static final String SCREEN_NAME = "templates";

    public static final ScreenDefinition SCREEN_DEFINITION = new ScreenDefinition("Templates",
                                                                                  DocumentImages.getIcon(DocumentFormat.PDF, 16),
                                                                                  SCREEN_NAME,
                                                                                  "/yam/template/Templates.fxml");

    public static final String LIBRE_OFFICE_DOWNLOAD_URL = "http://www.libreoffice.org/download";

    private ScreensController screensController;

    @Inject
    @Background
    private TemplateService templates;

    @Inject
    private JfxMessages jfxMessages;

    @Inject
    private ClientConfig config;

    @FXML
    private HBox downloadLibreOffice;

    @FXML
    private TilePane tilePane;

    /**
     * Starts true, so the download bar stays hidden until `refresh` or the polling task has
     * checked the installation.
     */
    private final BooleanProperty libreOfficeInstalled = new SimpleBooleanProperty(true);

    /**
     * Created on the first download click and kept afterwards, so later clicks reopen the page
     * without starting a second polling thread.
     */
    private LibreOfficeInstallationCheck libreOfficeInstallationCheck;

    private View view;

    @FXML
    private AnchorPane anchorPane;

    public void initialize() {
        // The view must exist before `refresh`, because the failure path in `refresh` posts its
        // error message to it.
        view = new View(anchorPane);
        refresh();
    }

    @FXML
    private void downloadLibreOffice() {
        try {
            // Any failure here, such as a malformed configured URL or a desktop without browse
            // support, is only logged, and the polling check is then not started.
            Desktop.getDesktop().browse(new URI(config.getLibreOfficeDownloadURL()));
            if (libreOfficeInstallationCheck == null) {
                libreOfficeInstallationCheck = new LibreOfficeInstallationCheck();
                libreOfficeInstallationCheck.launch();
            }
        } catch (Exception e) {
            log.error("Exception launching libreoffice download page", e);
        }
    }

    @FXML
    private void refresh() {
        // The download bar is tied to the negated flag before the flag is set from a fresh check,
        // so a false result is what makes the bar apply.
        JfxUtils.bindDisplayed(downloadLibreOffice, libreOfficeInstalled.not());
        libreOfficeInstalled.set(LibreOfficeUtils.isLibreOfficeInstalled());
        List<TemplateDTO> dtos;
        try {
            dtos = templates.findAllTemplates();
        } catch (Exception e) {
            log.error("Exception updating templates", e);
            jfxMessages.addMessage(view, null, JfxMessage.error("Document Service Is Currently Unavailable"));
            return;
        }
        // Tiles are cleared only after a successful fetch, and an empty list leaves the pane
        // empty.
        tilePane.getChildren().clear();

        for (TemplateDTO templateDTO : dtos) {
            // Every tile receives the same `libreOfficeInstalled` property, so a later change by
            // the polling task reaches all of them.
            TemplateControl tc = new TemplateControl(templateDTO, libreOfficeInstalled);
            tilePane.getChildren().add(tc);
        }
    }

    @FXML
    private void browseDocmosis() {
        try {
            // A failure to open the page is logged and not shown to the user.
            Desktop.getDesktop().browse(new URI("http://www.docmosis.com"));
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

    /**
     * Background poll that `launch` runs on its own daemon thread. It ends once the installation
     * is detected.
     */
    private class LibreOfficeInstallationCheck extends Task {

        @Override
        protected Object call() throws Exception {
            while (!isCancelled()) {
                if (LibreOfficeUtils.isLibreOfficeInstalled()) {
                    // Returning normally is what lets JavaFX call `succeeded`, and the returned
                    // value itself is never read.
                    return null;
                }
                Thread.sleep(3000); //check every three seconds
            }
            return false;
        }

        @Override
        protected void succeeded() {
            // JavaFX calls `succeeded` on the FX application thread, so the shared UI property can
            // be updated here. The check is repeated instead of using the result of `call`.
            libreOfficeInstalled.set(LibreOfficeUtils.isLibreOfficeInstalled());
        }

        public void launch() {
            Thread t = new Thread(this);
            t.setName("LibreOfficeDownloadCheck");
            // A daemon thread, so the poll never keeps the application alive after the UI exits.
            t.setDaemon(true);
            t.start();
        }
    }

}
