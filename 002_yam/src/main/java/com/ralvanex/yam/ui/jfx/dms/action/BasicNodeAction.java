/*
 * Base for explorer actions. It stores the label and an optional 16-pixel icon loaded from the
 * action image folder, and receives its services by injection. By default every selection is
 * visible and enabled, and the action is supported. Subclasses supply execute and override
 * whatever depends on the selection.
 */
package com.ralvanex.yam.ui.jfx.dms.action;

import com.ralvanex.jfx.JfxUtils;
import com.ralvanex.yam.model.dms.mirror.Mirror;
import com.ralvanex.yam.model.user.LoggedInUser;
import com.ralvanex.yam.model.user.User;
import com.ralvanex.yam.service.dms.DmsService;
import com.ralvanex.yam.service.dms.RevisionStorageService;
import com.ralvanex.yam.service.dms.mirror.MirrorService;
import com.ralvanex.yam.ui.jfx.dms.DmsClipboard;
import com.ralvanex.yam.ui.jfx.images.GenericImages;

import javafx.scene.Node;

import javax.inject.Inject;

public abstract class BasicNodeAction implements NodeAction {

    protected Node graphic;

    protected String text;

    @Inject
    protected DmsService service;

    @Inject
    protected MirrorService mirrorService;

    @Inject
    protected RevisionStorageService revisionStorage;

    @Inject
    protected DmsClipboard clipboard;

    @Inject
    @LoggedInUser
    protected User user;

    /**
     * A null image leaves graphic null, so components built from this action show no icon.
     */
    public BasicNodeAction(String text, String image) {
        this.text = text;
        if (image != null) {
            graphic = JfxUtils.makeIcon(GenericImages.getYamImage("/action/" + image), 16);
        }

    }

    protected Mirror getLocalMirror() {
        return revisionStorage.getLocalMirror();
    }

    @Override
    public boolean isSupported() { // TODO does this really belong to the action? Maybe to the component??
        return true;
    }

    @Override
    public boolean isVisible(NodeSelection selection) {
        return true;
    }

    @Override
    public boolean isDisabled(NodeSelection selection) {
        return false;
    }

    @Override
    public Node getGraphic(NodeSelection selection) {
        return graphic;
    }

    /**
     * Appends an item count when the selection is not exactly one node. With text "Copy", one node
     * gives "Copy " with a trailing space, three give "Copy 3 items", and none gives "Copy 0
     * items".
     */
    @Override
    public String getText(NodeSelection selection) {

        return text + " " + (getTargetNodeCount(selection) == 1 ? "" : getTargetNodeCount(selection) + " items");
    }

    /**
     * Gets the number of nodes affected by the action.
     *
     * @param selection to work out the target node count from.
     *
     * @return the number of nodes affected by the action.
     */
    protected int getTargetNodeCount(NodeSelection selection) {
        return selection.getSelectedNodes().size();
    }

    /**
     * These selection-free variants are what components read when they are first built.
     */
    @Override
    public Node getGraphic() {
        return graphic;
    }

    @Override
    public String getText() {
        return text;
    }
}
