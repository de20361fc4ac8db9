/*
 * Presents a node action as a menu item, with the action's text as the item label and its graphic
 * as the icon. Selection changes made through prepare update both directly.
 */
package com.ralvanex.yam.ui.jfx.dms.action;

import javafx.scene.Node;
import javafx.scene.control.MenuItem;

public class MenuItemNodeActionComponent extends NodeActionComponent<MenuItem> {

    private final MenuItem menuItem;

    public MenuItemNodeActionComponent(NodeAction nodeAction) {
        super(nodeAction);
        this.menuItem = new MenuItem();

        if (nodeAction.getText() != null) {
            menuItem.setText(nodeAction.getText());
        }

        if (nodeAction.getGraphic() != null) {
            menuItem.setGraphic(nodeAction.getGraphic());
        }

        // The base class's handler carries the last prepared selection, so the item should be
        // prepared before it fires.
        menuItem.setOnAction(super.getOnActionEventHandler());
    }

    @Override
    public void setVisible(boolean visible) {
        menuItem.setVisible(visible);
    }

    @Override
    public boolean isVisible() {
        return menuItem.isVisible();
    }

    @Override
    public void setDisable(boolean disable) {
        menuItem.setDisable(disable);
    }

    @Override
    public void setGraphic(Node graphic) {
        menuItem.setGraphic(graphic);
    }

    @Override
    public void setText(String text) {
        menuItem.setText(text);
    }

    @Override
    public MenuItem getComponent() {
        return menuItem;
    }

}
