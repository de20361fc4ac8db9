/*
 * Holds a mutable, ordered list of actions; callers add to the returned list directly.
 */
package com.ralvanex.yam.ui.jfx.dms.action;

import java.util.ArrayList;
import java.util.List;

public class NodeActionGroup {

    private List<NodeAction> actions = new ArrayList<>();

    public List<NodeAction> getActions() {
        return actions;
    }
    
}
