/*
 * Presents a node action as a JavaFX button. The action's text becomes the tooltip, its graphic
 * becomes the button icon, and clicks go to the shared handler from the base class.
 */
package com.ralvanex.yam.ui.jfx.dms.action;

import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.Tooltip;

public class ButtonNodeActionComponent extends NodeActionComponent<Button> {

    private final Button button;

    public ButtonNodeActionComponent(NodeAction nodeAction) {
        super(nodeAction);
        this.button = new Button();

        if (nodeAction.getText() != null) {
            button.setTooltip(new Tooltip(nodeAction.getText()));
        }

        if (nodeAction.getGraphic() != null) {
            button.setGraphic(nodeAction.getGraphic());
        }

        // Binding managed to visible makes a hidden button also give up its layout space instead
        // of leaving a gap.
        button.managedProperty().bind(button.visibleProperty());

        button.setOnAction(super.getOnActionEventHandler());
    }

    @Override
    public void setVisible(boolean visible) {
        button.setVisible(visible);
    }

    @Override
    public boolean isVisible() {
        return button.isVisible();
    }

    @Override
    public void setDisable(boolean disable) {
        button.setDisable(disable);
    }

    @Override
    public void setGraphic(Node graphic) {
        button.setGraphic(graphic);
    }

    /**
     * The label is shown through the tooltip, not as button text.
     */
    @Override
    public void setText(String text) {
        button.getTooltip().setText(text);
    }

    @Override
    public Button getComponent() {
        return button;
    }

}
