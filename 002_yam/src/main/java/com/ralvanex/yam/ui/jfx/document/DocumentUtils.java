package com.ralvanex.yam.ui.jfx.document;

import com.ralvanex.jfx.JfxUtils;
import com.ralvanex.jfx.dialog.DialogOptions;
import com.ralvanex.jfx.dialog.DialogResponse;
import com.ralvanex.jfx.dialog.Dialogs;
import com.ralvanex.util.formatting.Displayable;
import com.ralvanex.util.io.RalvanexFileUtils;
import com.ralvanex.yam.model.document.DocumentFormat;
import com.ralvanex.yam.tech.concurrent.YamThreadPools;
import com.ralvanex.yam.ui.jfx.document.images.DocumentImages;

import java.awt.Desktop;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javafx.application.Platform;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.scene.control.Button;
import javafx.scene.control.Tooltip;
import javafx.stage.FileChooser;

import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Helpers to create document buttons and to open or print documents with the desktop application.
 * Opening and printing run on YamThreadPools.DAEMONS.
 */
public class DocumentUtils {
    
    private static final Logger log = LoggerFactory.getLogger(DocumentUtils.class);
   
  /**
    * Create a button that will trigger a OpenDocumentListener 
    * @param listener     will be called when the document must be opened with the suppled format
    * @param text         the text of the button
    * @param format       the format for the button
    * @return             the button
    */
   public static Button createButton(OpenDocumentListener listener, String text, DocumentFormat format) {
       Button b = new Button();
       b.setText(text);
       b.setGraphic(JfxUtils.makeIcon(DocumentImages.getImage(format), 20));
       b.setTooltip(new Tooltip("Open as " + format.getDisplayValue()));
       b.setOnAction(new EventHandler<ActionEvent>() {
           @Override
           public void handle(ActionEvent event) {
                listener.openDocument(format);
           }
       });
       return b;
   }
   
   /**
    * create buttons fr opening documents with the suppled formats
    * @param listener   will be called when the document must be opened with the suppled format
    * @param formats    an array of formats ...
    * @return  a list of buttons
    */
   public static List<Button> createButtons(OpenDocumentListener listener, DocumentFormat... formats) {
       List<Button> ret = new ArrayList<>();
       
       for (DocumentFormat format: formats) {
           Button b = new Button();
           b.setGraphic(JfxUtils.makeIcon(DocumentImages.getImage(format), 20));
           b.setTooltip(new Tooltip("Open as " + format.getDisplayValue()));
           b.setOnAction(new EventHandler<ActionEvent>() {
               @Override
               public void handle(ActionEvent event) {
                    listener.openDocument(format);
               }
           });
           ret.add(b);
       }
       
       return ret;
   }
   
   
   
   /**
    * Open a document of the supplied format with the destination OS application
    * @param b            the document bytes
    * @param displayable  displayable will be used to get teh title for the document
    * @param format       the document format
    */
   public static void openDocument(byte[] b, Displayable displayable, DocumentFormat format) {
       openDocument(b,  displayable.getDisplayValue(),  format);
   }
   
   
      /**
    * Print a document of the supplied format with the destination OS application
    * @param b            the document bytes
    * @param title        will be used to get teh title for the document
    * @param format       the document format
    */
   public static void printDocument(byte[] b, String title, DocumentFormat format) {
       // The temp-file write and the desktop call run on the daemon pool, so the calling thread is
       // not blocked.
       YamThreadPools.DAEMONS.submit(() -> {
           doPrintDocument( b, title,  format);
       });
   }
   
   /**
    * Open a document of the supplied format with the destination OS application
    * @param b            the document bytes
    * @param title        will be used to get teh title for the document
    * @param format       the document format
    */
   public static void openDocument(byte[] b, String title, DocumentFormat format) {
       YamThreadPools.DAEMONS.submit(() -> {
           doOpenDocument( b, title,  format);
       });
   }
   
   private static void doPrintDocument(byte[] b, String title, DocumentFormat format){
       //TODO: make this non blocking
        try {
            // The file name is the title, a dot and the format extension. The desktop uses that
            // extension to pick the application.
            File f = RalvanexFileUtils.createTempFile(title + "." + format.getExtension(), true);
            // The file is deleted only when the JVM exits, so it stays available while the
            // external application has it open.
            f.deleteOnExit();
            FileUtils.writeByteArrayToFile(f, b);
            // If printing fails, the document is opened instead, with that method's own fallbacks.
            try {
                Desktop.getDesktop().print(f);
            } catch (Exception e) {
                log.warn("Could nto print file {} via Desktop API, trying to open folder");
                 doOpenDocument( b,  title,  format);
            }
        } catch (Exception e) {
            log.warn("Could not print document", e);
            throw new RuntimeException(e);
        }
   }
   
   
   private static void doOpenDocument(byte[] b, String title, DocumentFormat format){
       //TODO: make this non blocking
        try {
            File f = RalvanexFileUtils.createTempFile(title + "." + format.getExtension(), true);
            f.deleteOnExit();
            FileUtils.writeByteArrayToFile(f, b);
            // Fallback chain: open the file; if that fails, open its folder; if that fails, ask
            // the user where to save it.
            try {
                Desktop.getDesktop().open(f);
            } catch (Exception e) {
                log.warn("Could nto open file {} via Desktop API, trying to open folder");
                try {
                    Desktop.getDesktop().open(f.getParentFile());
                } catch (Exception e2) {
                    log.warn("Could not open folder {} via Desktop API, trying to open folder", f.getParentFile());
                    // Dialogs must be shown on the FX thread; this runs on the daemon pool.
                    Platform.runLater(() -> {
                    DialogResponse dc = Dialogs.showConfirmDialog(null, "The file could not be opened with the default application. Please select a location to save the file to", "Could not open file in associated application", "Select Save As location", DialogOptions.YES_NO);
                    // Any answer other than YES leaves the file in the temp location.
                    if (dc == DialogResponse.YES){
                        FileChooser fc = new FileChooser();
                        fc.setTitle("Save " + f.getName());
                        fc.setInitialFileName(f.getName());
                        
                        File targetFile = fc.showSaveDialog(null);
                        if (targetFile != null) {
                            // Moves (or, across filesystems, copies) the temp file to the chosen location.
                            // A cancelled save dialog returns null and leaves the file where it is.
                            if (!f.renameTo(targetFile)) {
                                try {
                                    FileUtils.copyFile(f, targetFile);
                                } catch (Exception ex) {
                                    log.warn("Could not save file to {}", targetFile, ex);
                                }
                            }
                        }
                    }
                    });
                }
                
            }
        } catch (Exception e) {
            log.warn("Could not open document", e);
            throw new RuntimeException(e);
        }
        
    }

   /**
    * Static helpers only; never instantiated.
    */
   private DocumentUtils() {
    }
}
