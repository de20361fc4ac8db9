package com.ralvanex.jfx;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Optional;

import javafx.scene.control.Alert;
import javafx.scene.control.ButtonType;
import javafx.scene.control.Dialog;
import javafx.scene.control.TextArea;
import javafx.stage.Stage;

/**
 * Modal dialogs built on JavaFX Alert. Each call must be made on the FX thread and blocks until
 * the dialog is closed.
 */
public final class DialogUtils {

    private DialogUtils() {
    }

    /**
     * Shows an error message.
     */
    public static void showError(Stage owner, String title, String header, String content) {
        Alert alert = new Alert(Alert.AlertType.ERROR, content);
        init(alert, owner, title, header);
        alert.showAndWait();
    }

    /**
     * Shows the exception's message, with its stack trace as expandable details.
     */
    public static void showExceptionDialog(Stage owner, Throwable t, String header) {
        Alert alert = new Alert(Alert.AlertType.ERROR, t.getMessage() != null ? t.getMessage() : t.toString());
        init(alert, owner, "Error", header);
        StringWriter trace = new StringWriter();
        t.printStackTrace(new PrintWriter(trace));
        TextArea details = new TextArea(trace.toString());
        details.setEditable(false);
        alert.getDialogPane().setExpandableContent(details);
        alert.showAndWait();
    }

    /**
     * Asks for OK or Cancel.
     *
     * @return the button pressed; empty if the dialog was closed otherwise
     */
    public static Optional<ButtonType> showConfirmation(Stage owner, String title, String header, String content) {
        Alert alert = new Alert(Alert.AlertType.CONFIRMATION, content, ButtonType.OK, ButtonType.CANCEL);
        init(alert, owner, title, header);
        return alert.showAndWait();
    }

    /**
     * Lets the user edit a multi-line text.
     *
     * @return the text when OK is pressed, null when the dialog is cancelled
     */
    public static String showTextAreaDialog(Stage owner, String title, String header, String prompt, String initialText) {
        Dialog<String> dialog = new Dialog<>();
        init(dialog, owner, title, header);
        TextArea area = new TextArea(initialText);
        area.setPromptText(prompt);
        area.setWrapText(true);
        dialog.getDialogPane().setContent(area);
        dialog.getDialogPane().getButtonTypes().setAll(ButtonType.OK, ButtonType.CANCEL);
        dialog.setResultConverter(b -> b == ButtonType.OK ? area.getText() : null);
        return dialog.showAndWait().orElse(null);
    }

    private static void init(Dialog<?> dialog, Stage owner, String title, String header) {
        if (owner != null && owner.isShowing()) {
            dialog.initOwner(owner);
        }
        dialog.setTitle(title);
        dialog.setHeaderText(header);
    }
}
