/*
 * Every public method hands its work to onFxThread, so all node changes happen on the JavaFX
 * thread. Control messages and growls then take separate paths. controlMessages records which
 * nodes this class has marked, so a later removal touches only its own style classes and tooltips.
 * Growls go into one VBox that is added to the growl pane, or else to the view's root. The pane
 * and the box are both cached between calls and rebuilt only when needed.
 */
package com.ralvanex.jfx.message;

import com.ralvanex.jfx.bind.View;

import java.util.ArrayList;
import java.util.Map;
import java.util.WeakHashMap;

import javafx.animation.FadeTransition;
import javafx.animation.PauseTransition;
import javafx.animation.SequentialTransition;
import javafx.application.Platform;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Control;
import javafx.scene.control.Label;
import javafx.scene.control.Tooltip;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.Background;
import javafx.scene.layout.BackgroundFill;
import javafx.scene.layout.CornerRadii;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Region;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.util.Duration;

import javax.enterprise.context.ApplicationScoped;
import javax.enterprise.inject.Instance;
import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Shows messages to the user. A message for a control marks the control (style class
 * validation-error or message-info) and shows its text as the control's tooltip. Any other message
 * "growls": it appears in the top right corner of the {@link GrowlParent} pane (or of the view's
 * root when there is none) and fades out after a few seconds, or when clicked. May be called from
 * any thread.
 */
@ApplicationScoped
public class JfxMessages {

    private static final Logger log = LoggerFactory.getLogger(JfxMessages.class);

    private static final String ERROR_STYLE_CLASS = "validation-error";

    private static final String INFO_STYLE_CLASS = "message-info";

    @Inject
    @GrowlParent
    private Instance<Pane> growlParent;

    private Pane growlPane;

    private VBox growlBox;

    /**
     * Maps each node this class has marked to the tooltip it gave that node. Weak keys let a node
     * that is only referenced from here be garbage collected.
     */
    private final Map<Node, Tooltip> controlMessages = new WeakHashMap<>();

    /**
     * Shows msg on control, or as a growl when control is null.
     */
    public void addMessage(View view, Node control, JfxMessage msg) {
        // When called off the JavaFX thread, the work is queued with Platform.runLater, so this
        // method returns before the message is shown.
        onFxThread(() -> {
            if (control != null) {
                showOnControl(control, msg);
            } else {
                growl(view, msg);
            }
        });
    }

    /**
     * Removes every control message and growl.
     */
    public void clearMessages() {
        onFxThread(() -> {
            // Iterates over a copy because removeFromControl removes entries from controlMessages
            // while the loop runs.
            new ArrayList<>(controlMessages.keySet()).forEach(this::removeFromControl);
            if (growlBox != null) {
                growlBox.getChildren().clear();
            }
        });
    }

    /**
     * Removes the message shown on node.
     */
    public void clearMessage(Node node) {
        onFxThread(() -> removeFromControl(node));
    }

    private void showOnControl(Node control, JfxMessage msg) {
        // Clears any earlier message first so style classes do not pile up. For example, an error
        // followed by an info leaves only message-info on the node.
        removeFromControl(control);
        control.getStyleClass().add(msg.getSeverity() == JfxMessage.Severity.ERROR ? ERROR_STYLE_CLASS : INFO_STYLE_CLASS);
        Tooltip tooltip = new Tooltip(msg.getText());
        if (control instanceof Control) {
            ((Control) control).setTooltip(tooltip);
        } else {
            Tooltip.install(control, tooltip);
        }
        controlMessages.put(control, tooltip);
    }

    private void removeFromControl(Node control) {
        // Does nothing for a node this class never marked, so its other style classes and its
        // tooltip are kept.
        Tooltip tooltip = controlMessages.remove(control);
        if (tooltip != null) {
            control.getStyleClass().removeAll(ERROR_STYLE_CLASS, INFO_STYLE_CLASS);
            if (control instanceof Control) {
                // Clears the tooltip only if it is still the one set here; a tooltip that other
                // code has put in its place stays.
                if (((Control) control).getTooltip() == tooltip) {
                    ((Control) control).setTooltip(null);
                }
            } else {
                Tooltip.uninstall(control, tooltip);
            }
        }
    }

    private void growl(View view, JfxMessage msg) {
        // The growl pane wins; the view's root is used only when it is itself a Pane.
        Pane parent = getGrowlPane();
        if (parent == null && view != null && view.getRoot() instanceof Pane) {
            parent = (Pane) view.getRoot();
        }
        if (parent == null) {
            log.info("No pane to show message in: {}", msg.getText());
            return;
        }
        VBox box = getGrowlBox(parent);
        boolean error = msg.getSeverity() == JfxMessage.Severity.ERROR;
        Label label = new Label(msg.getText());
        label.getStyleClass().addAll("growl", error ? "growl-error" : "growl-info");
        // Set through setters so a stylesheet can override them
        label.setWrapText(true);
        label.setMaxWidth(400);
        label.setPadding(new Insets(8, 12, 8, 12));
        label.setTextFill(Color.WHITE);
        label.setBackground(new Background(new BackgroundFill(error ? Color.rgb(170, 30, 30, 0.9) : Color.rgb(40, 40, 40, 0.85), new CornerRadii(5), Insets.EMPTY)));
        // Clicking removes the label at once; the later onFinished removal then finds nothing to
        // remove.
        label.setOnMouseClicked(e -> box.getChildren().remove(label));
        box.getChildren().add(label);
        // Keeps the box above children that were added to the parent after it.
        box.toFront();

        FadeTransition fade = new FadeTransition(Duration.millis(500), label);
        fade.setToValue(0);
        // An error stays 8 s and then fades for 0.5 s, 8.5 s in all; an info message lasts 4.5 s.
        SequentialTransition life = new SequentialTransition(new PauseTransition(Duration.seconds(error ? 8 : 4)), fade);
        life.setOnFinished(e -> box.getChildren().remove(label));
        life.play();
    }

    private Pane getGrowlPane() {
        // Once obtained, the pane is kept for good. If get throws, growlPane stays null and the
        // next growl tries again.
        if (growlPane == null && growlParent.isResolvable()) {
            try {
                growlPane = growlParent.get();
            } catch (RuntimeException e) {
                // The producer may not be able to give it yet (main window not built)
                log.debug("No growl parent available", e);
            }
        }
        return growlPane;
    }

    private VBox getGrowlBox(Pane parent) {
        // A new box is made when the target parent changes, for example from a view root to the
        // growl pane. The old box stays in its old parent until its labels expire.
        if (growlBox == null || growlBox.getParent() != parent) {
            growlBox = new VBox(5);
            growlBox.setAlignment(Pos.TOP_RIGHT);
            // Clicks on the box's empty area pass through to the nodes beneath it. The preferred
            // max size stops a StackPane from stretching the box over the whole pane.
            growlBox.setPickOnBounds(false);
            growlBox.setMaxSize(Region.USE_PREF_SIZE, Region.USE_PREF_SIZE);
            // Both anchor and stack constraints are set so the box sits top right whether the
            // parent is an AnchorPane or a StackPane.
            AnchorPane.setTopAnchor(growlBox, 10d);
            AnchorPane.setRightAnchor(growlBox, 10d);
            StackPane.setAlignment(growlBox, Pos.TOP_RIGHT);
            StackPane.setMargin(growlBox, new Insets(10));
            parent.getChildren().add(growlBox);
        }
        return growlBox;
    }

    private static void onFxThread(Runnable r) {
        if (Platform.isFxApplicationThread()) {
            r.run();
        } else {
            Platform.runLater(r);
        }
    }
}
