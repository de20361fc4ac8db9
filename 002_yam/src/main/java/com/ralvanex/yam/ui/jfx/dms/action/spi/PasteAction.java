/*
 * Offers pasting the shared clipboard's nodes into the selection's target folder: it moves them
 * when the clipboard holds a cut and copies them otherwise. getText builds a menu label that names
 * why a paste cannot happen. isVisible and isDisabled decide whether the entry shows and can be
 * clicked, and execute sends the clipboard's ids to the service. Every method reads the inherited
 * clipboard, user and service at the moment it is called.
 */
package com.ralvanex.yam.ui.jfx.dms.action.spi;

import com.ralvanex.yam.model.dms.Folder;
import com.ralvanex.yam.model.dms.Node;
import com.ralvanex.yam.model.dms.security.DmsSecurityPolicyId;
import com.ralvanex.yam.ui.jfx.dms.action.BasicNodeAction;
import com.ralvanex.yam.ui.jfx.dms.action.NodeSelection;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PasteAction extends BasicNodeAction {
    private static final Logger log = LoggerFactory.getLogger(PasteAction.class);

    public PasteAction() {
        super("Paste", "paste.png");
    }
    
    @Override
    public String getText(NodeSelection selection) {
        if (clipboard.isEmpty()) {
            return "Paste (Clipboard Empty)";
        } else if (clipboard.isCut()) {
            // One item that fails the model's move check (or the copy check below) changes the
            // label; only these model checks are used here, while isDisabled also asks the
            // front-end policy.
            for (Node item : clipboard.getContent()) {
                if (!item.isMovableTo(user, selection.getTargetFolder())) {
                    return "Paste (Invalid location)";
                }
            }
        } else {
            for (Node item : clipboard.getContent()) {
                if (!item.isCopyableTo(user, selection.getTargetFolder())) {
                    return "Paste (Invalid location)";
                }
            }           
        }                
        Folder newParent = selection.getTargetFolder();
        String title = null;
        // One item is named by its title, more by count: three items pasted into Reports read
        // "Paste 3 items into Reports".
        if (clipboard.size()==1) {
            title = clipboard.getContent().iterator().next().getTitle();
        } else {
            title = clipboard.size() + " items";
        }                
        return "Paste " + title + " into " + newParent.getTitle();
    }

    @Override
    public boolean isVisible(NodeSelection selection) {
        // Visible with nothing selected when a context exists, or with exactly one selected node
        // that is a folder.
        return (selection.isEmpty() && selection.getContext() != null) || (selection.isSingle() && selection.getSelectedFoldersCount() == 1);
    }    
 
    @Override
    public boolean isDisabled(NodeSelection selection) {
        if (clipboard.isEmpty()) {
            return true;
        }
        
        Folder targetFolder = selection.getTargetFolder();
        if (clipboard.isCut()) {
            // A single item failing either the model rule or the front-end policy disables the
            // whole paste.
            for (Node item : clipboard.getContent()) {
                if (!item.isMovableTo(user, targetFolder)) {
                    return true;
                }
                if (!item.getSecurityPolicy(DmsSecurityPolicyId.FRONT_END).isMovable(user, targetFolder)) {
                    return true;
                }
            }
        } else {
            for (Node item : clipboard.getContent()) {
                if (!item.isCopyableTo(user, targetFolder)) {
                    return true;
                }
                if (!item.getSecurityPolicy(DmsSecurityPolicyId.FRONT_END).isCopyable(user, targetFolder)) {
                    return true;
                }                
            }            
        }                
        return false;
    }

    @Override
    public void execute(NodeSelection selection, javafx.scene.Node jfxNode) {
        // An empty clipboard only logs a warning, so nothing is sent to the service.
        if (!clipboard.isEmpty()) {
            long ids[] = clipboard.getContentIds();   
            long target = selection.getTargetFolder().getId();
            if (clipboard.isCut()) {                
                service.move(target, ids);
            } else {
                service.copy(target, ids);
            }
        } else {
            log.warn("PasteAction executed but clipboard is empty");
        }
    }
}
