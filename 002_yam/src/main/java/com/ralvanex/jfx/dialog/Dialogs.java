package com.ralvanex.jfx.dialog;

import com.ralvanex.jfx.JfxUtils;
import com.ralvanex.jfx.validator.SimpleValidator;
import com.ralvanex.util.error.ErrorDetail;

import java.util.Optional;

import javafx.beans.binding.Bindings;
import javafx.beans.value.ObservableBooleanValue;
import javafx.scene.Node;
import javafx.scene.control.Alert;
import javafx.scene.control.ButtonType;
import javafx.scene.control.Dialog;
import javafx.scene.control.Label;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextInputDialog;
import javafx.scene.layout.FlowPane;
import javafx.scene.layout.VBox;
import javafx.stage.Stage;

/**
 * Modal dialogs answered with a {@link DialogResponse}. Each call must be made on the FX thread
 * and blocks until the dialog is closed. The owner may be null.
 */
public final class Dialogs {

    private Dialogs() {
    }

    /**
     * Asks a question with the buttons of options.
     */
    public static DialogResponse showConfirmDialog(Stage owner, String message, String masthead, String title, DialogOptions options) {
        Alert alert = new Alert(Alert.AlertType.CONFIRMATION, message, buttons(options));
        init(alert, owner, title, masthead);
        return response(alert.showAndWait());
    }

    /**
     * Shows content with OK and Cancel; OK is enabled only while okEnabled is true. The stylesheets
     * (URLs; empty ones are skipped) are added to the dialog.
     *
     * @return OK or CANCEL
     */
    public static DialogResponse showCustomInputDialog(Stage owner, String masthead, String title, Node content, ObservableBooleanValue okEnabled, String... stylesheets) {
        Dialog<ButtonType> dialog = new Dialog<>();
        init(dialog, owner, title, masthead);
        dialog.getDialogPane().getButtonTypes().setAll(ButtonType.OK, ButtonType.CANCEL);
        dialog.getDialogPane().setContent(content);
        if (okEnabled != null) {
            dialog.getDialogPane().lookupButton(ButtonType.OK).disableProperty().bind(Bindings.not(okEnabled));
        }
        if (stylesheets != null) {
            for (String css : stylesheets) {
                if (css != null && !css.isEmpty()) {
                    dialog.getDialogPane().getStylesheets().add(css);
                }
            }
        }
        try {
            return response(dialog.showAndWait());
        } finally {
            // Frees content, which the caller may show again in a new dialog
            dialog.getDialogPane().setContent(null);
        }
    }

    /**
     * Asks for a line of text. While validator rejects the text, OK is disabled and the masthead
     * shows the validator's message.
     *
     * @return the text, or null when the dialog is cancelled
     */
    public static String showInputDialog(Stage owner, String message, String masthead, String title, String defaultValue, SimpleValidator validator) {
        TextInputDialog dialog = new TextInputDialog(defaultValue);
        init(dialog, owner, title, masthead);
        dialog.setContentText(message);
        if (validator != null) {
            Node ok = dialog.getDialogPane().lookupButton(ButtonType.OK);
            Runnable check = () -> {
                String error = validator.validate(dialog.getEditor().getText());
                ok.setDisable(error != null);
                dialog.setHeaderText(error != null ? error : masthead);
            };
            dialog.getEditor().textProperty().addListener(o -> check.run());
            check.run();
        }
        return dialog.showAndWait().orElse(null);
    }

    /**
     * Shows an application error. The user may describe what happened (stored in the error's user
     * description); the report itself and its screenshots are in the expandable details.
     */
    public static DialogResponse showAdvancedErrorDialog(Stage owner, String message, String masthead, String title, ErrorDetail error) {
        return showErrorDetail(Alert.AlertType.ERROR, owner, message, masthead, title, error, ButtonType.OK);
    }

    /**
     * Lets the user describe an issue to report (stored in the error's user description), with
     * the report in the expandable details.
     *
     * @return OK to send the report, CANCEL otherwise
     */
    public static DialogResponse showReportIssueDialog(Stage owner, String message, String masthead, String title, ErrorDetail error) {
        return showErrorDetail(Alert.AlertType.INFORMATION, owner, message, masthead, title, error, ButtonType.OK, ButtonType.CANCEL);
    }

    private static DialogResponse showErrorDetail(Alert.AlertType type, Stage owner, String message, String masthead, String title, ErrorDetail error, ButtonType... buttons) {
        Alert alert = new Alert(type, null, buttons);
        init(alert, owner, title, masthead);
        TextArea description = new TextArea(error.getUserDescription());
        description.setPromptText("What were you doing when this happened?");
        description.setWrapText(true);
        description.setPrefRowCount(4);
        Label text = new Label(message);
        text.setWrapText(true);
        alert.getDialogPane().setContent(new VBox(8, text, new Label("Description:"), description));

        TextArea report = new TextArea(error.toReportString());
        report.setEditable(false);
        FlowPane screenshots = new FlowPane(5, 5);
        for (byte[] png : error.getScreenshots()) {
            screenshots.getChildren().add(JfxUtils.makeIcon(JfxUtils.makeImage(png), 160));
        }
        alert.getDialogPane().setExpandableContent(new VBox(5, report, screenshots));

        DialogResponse response = response(alert.showAndWait());
        if (response != DialogResponse.CANCEL && description.getText() != null && !description.getText().trim().isEmpty()) {
            error.setUserDescription(description.getText());
        }
        return response;
    }

    private static ButtonType[] buttons(DialogOptions options) {
        switch (options) {
            case OK:
                return new ButtonType[]{ButtonType.OK};
            case OK_CANCEL:
                return new ButtonType[]{ButtonType.OK, ButtonType.CANCEL};
            case YES_NO_CANCEL:
                return new ButtonType[]{ButtonType.YES, ButtonType.NO, ButtonType.CANCEL};
            default:
                return new ButtonType[]{ButtonType.YES, ButtonType.NO};
        }
    }

    private static DialogResponse response(Optional<ButtonType> button) {
        if (!button.isPresent()) {
            return DialogResponse.CLOSED;
        }
        ButtonType b = button.get();
        if (b == ButtonType.OK) {
            return DialogResponse.OK;
        } else if (b == ButtonType.YES) {
            return DialogResponse.YES;
        } else if (b == ButtonType.NO) {
            return DialogResponse.NO;
        } else if (b == ButtonType.CANCEL) {
            return DialogResponse.CANCEL;
        }
        return DialogResponse.CLOSED;
    }

    private static void init(Dialog<?> dialog, Stage owner, String title, String masthead) {
        if (owner != null && owner.isShowing()) {
            dialog.initOwner(owner);
        }
        dialog.setTitle(title);
        dialog.setHeaderText(masthead);
    }
}
