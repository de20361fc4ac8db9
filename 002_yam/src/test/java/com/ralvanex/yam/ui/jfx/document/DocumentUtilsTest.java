/*
 * Checks that the DocumentUtils buttons pass their own format to the handler, and that
 * openDocument and printDocument write the bytes to a temp file and then show a dialog asking
 * where to save it. On this desktop no application opens the file and nothing prints, so that
 * dialog is the last fallback. The helpers poll for the dialog, check its header, press No, and
 * then search the temp directory for the written file. Fx.start runs once before any test uses
 * Fx.run or Fx.call.
 */
package com.ralvanex.yam.ui.jfx.document;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.fail;

import com.ralvanex.jfx.Fx;
import com.ralvanex.yam.model.document.DocumentFormat;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.DialogPane;
import javafx.stage.Window;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Document buttons, and opening/printing a generated document. The test machine's desktop has no
 * application for the file and no printing, so DocumentUtils ends at its last fallback: it asks
 * the user where to save the temp file (answered No here).
 */
class DocumentUtilsTest {

    @BeforeAll
    static void start() throws Exception {
        Fx.start();
    }

    @Test
    void eachButtonOpensItsFormat() throws Exception {
        List<DocumentFormat> opened = new ArrayList<>();
        Fx.run(() -> {
            List<Button> buttons = DocumentUtils.createButtons(opened::add, DocumentFormat.PDF, DocumentFormat.WORD, DocumentFormat.ODT);
            buttons.forEach(b -> {
                assertNotNull(b.getGraphic());
                b.fire();
            });
            Button open = DocumentUtils.createButton(opened::add, "Open", DocumentFormat.ODT);
            assertEquals("Open", open.getText());
            open.fire();
        });
        // The four entries are the three createButtons buttons in the order they were passed, then
        // the ODT from the single createButton.
        assertEquals(List.of(DocumentFormat.PDF, DocumentFormat.WORD, DocumentFormat.ODT, DocumentFormat.ODT), opened);
    }

    @Test
    void openAndPrintWriteATempFileAndFallBackToAskingTheUser() throws Exception {
        byte[] content = {1, 2, 3};
        // System.nanoTime makes the title differ on each run, so the file tempFile finds is the
        // one this run wrote.
        String title = "Quote " + System.nanoTime();
        DocumentUtils.openDocument(content, title, DocumentFormat.ODT);
        // The open dialog is answered before printDocument is called, because awaitDialog returns
        // the first showing DialogPane and would otherwise find this one again.
        answerNo(awaitDialog());
        // The file name is the title plus the format's extension, here ".odt" for ODT and ".pdf"
        // for PDF.
        assertArrayEquals(content, Files.readAllBytes(tempFile(title + ".odt").toPath()));

        DocumentUtils.printDocument(content, title, DocumentFormat.PDF);
        answerNo(awaitDialog());
        assertArrayEquals(content, Files.readAllBytes(tempFile(title + ".pdf").toPath()));
    }

    private static DialogPane awaitDialog() throws Exception {
        // Polls up to 200 times with 100 ms sleeps, about 20 seconds in all, for any showing
        // window whose scene root is a DialogPane.
        for (int i = 0; i < 200; i++) {
            DialogPane pane = Fx.call(() -> Window.getWindows().stream()
                    .filter(w -> w.isShowing() && w.getScene().getRoot() instanceof DialogPane)
                    .map(w -> (DialogPane) w.getScene().getRoot()).findFirst().orElse(null));
            if (pane != null) {
                return pane;
            }
            Thread.sleep(100);
        }
        // fail always throws; its generic return type only lets it stand as the method's return
        // value.
        return fail("no dialog shown");
    }

    private static void answerNo(DialogPane pane) throws Exception {
        Fx.run(() -> {
            // The header text shows that this is the "could not open" fallback dialog and not some
            // other dialog.
            assertEquals("Could not open file in associated application", pane.getHeaderText());
            ((Button) pane.lookupButton(ButtonType.NO)).fire();
        });
    }

    private static File tempFile(String name) {
        // Searches only the directories directly under java.io.tmpdir whose names start with
        // "ralvanex", and returns the first one that holds a regular file with that name.
        File[] dirs = new File(System.getProperty("java.io.tmpdir")).listFiles((d, n) -> n.startsWith("ralvanex"));
        for (File dir : dirs) {
            File f = new File(dir, name);
            if (f.isFile()) {
                return f;
            }
        }
        return fail("no temp file " + name);
    }
}
