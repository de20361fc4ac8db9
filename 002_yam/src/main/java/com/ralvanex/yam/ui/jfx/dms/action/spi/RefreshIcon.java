/*
 * Supplies the label "Refresh" and its icon name to the base action and overrides only execute,
 * which runs no statements.
 */
package com.ralvanex.yam.ui.jfx.dms.action.spi;

import com.ralvanex.yam.ui.jfx.dms.action.BasicNodeAction;
import com.ralvanex.yam.ui.jfx.dms.action.NodeSelection;

import javafx.scene.Node;

public class RefreshIcon extends BasicNodeAction {
    
    public RefreshIcon() {
        super("Refresh", "refresh.png");
    }
        
    @Override
    public void execute(NodeSelection selection, Node jfxNode) {
    }    
    
    
}
