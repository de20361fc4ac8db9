/*
 * A deprecated VBox that shows one template, with its name, last-modified time, size and
 * thumbnail, plus an edit button. The constructor loads Template.fxml with this box as the root
 * and a CDI-created Controller, then hands the controller the DTO. Edit fetches the template bytes
 * in a background ApplicationTask and opens them in LibreOffice, with the controller registered as
 * the file-change listener. When the file changes, the controller asks the user on the FX thread
 * and, on yes, uploads the file and redisplays the DTO the server returns.
 */
package com.ralvanex.yam.ui.jfx.template;

import com.ralvanex.jfx.JfxUtils;
import com.ralvanex.jfx.concurrent.ApplicationTask;
import com.ralvanex.jfx.dialog.DialogOptions;
import com.ralvanex.jfx.dialog.DialogResponse;
import com.ralvanex.jfx.dialog.Dialogs;
import com.ralvanex.jfx.message.JfxMessages;
import com.ralvanex.util.cdi.Cdi;
import com.ralvanex.util.io.FileModificationListener;
import com.ralvanex.util.io.FileMonitor;
import com.ralvanex.util.plaf.OSUtils;
import com.ralvanex.yam.model.template.TemplateDTO;
import com.ralvanex.yam.service.error.ServiceException;
import com.ralvanex.yam.service.template.TemplateService;
import com.ralvanex.yam.tech.LibreOfficeUtils;

import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.util.Date;

import javafx.application.Platform;
import javafx.beans.property.BooleanProperty;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.image.ImageView;
import javafx.scene.layout.VBox;

import javax.enterprise.context.Dependent;
import javax.inject.Inject;

import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Deprecated
public class TemplateControl extends VBox {

    private static final Logger log = LoggerFactory.getLogger(TemplateControl.class);
    private static final File OPEN_OFFICE = OSUtils.findExecutableOnPath("soffice.exe", "soffice", "soffice");
    private Controller controller;

    /**
     * load must come before setTemplateDTO, because the labels and button are injected during
     * load.
     */
    public TemplateControl(TemplateDTO dto, BooleanProperty libreOfficeInstalled) {
        FXMLLoader loader = JfxUtils.loader("/yam/template/Template.fxml");
        loader.setRoot(this);
        controller = Cdi.get(Controller.class);
        loader.setController(controller);
        try {
            loader.load();
        } catch (IOException e) {
            // A failed FXML load is rethrown unchecked, so the control cannot exist half-built.
            throw new RuntimeException(e);
        }
        controller.setTemplateDTO(dto);
        // This binding overrides the setDisable done in initialize, keeping edit disabled while
        // LibreOffice is not installed.
        controller.edit.disableProperty().bind(libreOfficeInstalled.not());
    }

    @Dependent
    public static class Controller implements FileModificationListener {

        @Inject
        private TemplateService templateService;
        @Inject
        private JfxMessages jfxMessages;
        @FXML
        private Label name;
        @FXML
        private Label size;
        @FXML
        private Label lastModified;
        @FXML
        private ImageView thumbnail;
        @FXML
        private Button edit;
        private TemplateDTO templateDTO;

        public void initialize() {
            //disable the edit button if libre office is not installed
            edit.setDisable(!LibreOfficeUtils.isLibreOfficeInstalled());
            edit.setOnAction(new EventHandler<ActionEvent>() {
                @Override
                public void handle(ActionEvent event) {
                    try {
                        // For a template named Invoice the file opened is Invoice.odt.
                        final String fileName = templateDTO.getName() + ".odt";

                        ApplicationTask at = new ApplicationTask() {

                            @Override
                            protected Object call() throws Exception {
                                updateTitle("Editing Template " + templateDTO.getName());
                                updateMessage("File open in LibreOffice");
                                // The content is fetched inside the task's call, so it runs off
                                // the FX thread.
                                byte[] b = templateService.getTemplateContent(templateDTO.getId());
                                LibreOfficeUtils.editInLibreOffice(fileName, b, Controller.this);
                                return null;
                            }

                            @Override
                            protected void failed() {
                                // Failures are only logged; the user sees no dialog.
                                log.error("Exception while editing template " + templateDTO.getName(), getException());
                            }
                        };
                        // Rebinding replaces the installed-LibreOffice binding from the
                        // constructor, so from now on edit is disabled only while this task runs.
                        edit.disableProperty().bind(at.runningProperty());
                        at.launch();
                    } catch (Exception e) {
                        throw new RuntimeException(e);
                    }
                }
            });
        }

        private void setTemplateDTO(TemplateDTO dto) {
            templateDTO = dto;
            name.setText(templateDTO.getName());
            // Formats the date short and the time medium for the default locale.
            lastModified.setText(DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.MEDIUM).format(templateDTO.getLastModified()));
            // byteCountToDisplaySize rounds down to whole units, so 2048 bytes shows as 2 KB.
            size.setText(FileUtils.byteCountToDisplaySize(templateDTO.getSize()));
            thumbnail.setImage(JfxUtils.makeImage(templateDTO.getThumbnail()));
        }

        @Override
        public void fileModified(final FileMonitor monitor, Date prevLastModified, Date newLastModified) {
            Platform.runLater(new Runnable() {
                @Override
                public void run() {
                    DialogResponse dr = Dialogs.showConfirmDialog(JfxUtils.getStage(name), "Would you like to upload the updated version of " + templateDTO.getName() + " to the server?", "Template modified in LibreOffice", "Template modified", DialogOptions.YES_NO);
                    if (dr == DialogResponse.YES) {
                        try {
                            // Reads the whole monitored file and uploads it synchronously inside
                            // the runLater block.
                            TemplateDTO updated = templateService.updateTemplate(templateDTO.getId(), FileUtils.readFileToByteArray(monitor.getFile()));
                            // Refreshes the labels and the stored DTO from the server's result, so
                            // later uploads use the returned DTO.
                            setTemplateDTO(updated);
                        } catch (IOException | ServiceException e) {
                            // Upload failures are logged and the displayed template is left
                            // unchanged.
                            log.error("Exception updating template " + templateDTO.getName(), e);
                        }
                    }
                }
            });

        }
    }
}
