/*
 * Produces, via CDI, the default action menu as six groups: view, work, create, edit, clipboard
 * and trash. Each action is looked up from the injected Instance of NodeAction beans by its
 * concrete class, so the container creates and injects it. The list order and the order inside
 * each group follow the order of the add calls.
 */
package com.ralvanex.yam.ui.jfx.dms.action.spi;

import com.ralvanex.yam.ui.jfx.dms.action.NodeAction;
import com.ralvanex.yam.ui.jfx.dms.action.NodeActionGroup;

import java.util.ArrayList;
import java.util.List;

import javax.enterprise.inject.Any;
import javax.enterprise.inject.Instance;
import javax.enterprise.inject.Produces;
import javax.inject.Inject;

public class NodeActionFactory {

    @Inject @Any
    private Instance<NodeAction> instance;

    /**
     * Producer method: the container calls it to satisfy List<NodeActionGroup> injection points,
     * and each call builds new groups and a new list.
     */
    @Produces
    public List<NodeActionGroup> newDefaultActions() {
        List<NodeActionGroup> ret = new ArrayList<>();
        
        NodeActionGroup view = new NodeActionGroup();
        view.getActions().add(get(OpenFolderAction.class));
        view.getActions().add(get(ViewFileAction.class));
        view.getActions().add(get(DownloadAction.class));
        view.getActions().add(get(PrintAction.class));
        view.getActions().add(get(ViewRevisionsAction.class));
        ret.add(view);
        
        NodeActionGroup work = new NodeActionGroup();
        // The work group holds the lock, edit, save and unlock actions, with ForceUnlockAction
        // last.
        work.getActions().add(get(LockAction.class));
        work.getActions().add(get(EditAction.class));
        work.getActions().add(get(LockAndEdit.class));
        work.getActions().add(get(SaveAction.class));
        work.getActions().add(get(SaveAndUnlockAction.class));
        work.getActions().add(get(UnlockAction.class));
        work.getActions().add(get(ForceUnlockAction.class));
        ret.add(work);
        
        NodeActionGroup create = new NodeActionGroup();
        create.getActions().add(get(NewFolderAction.class));
        create.getActions().add(get(UploadAction.class));
        create.getActions().add(get(AddRevisionAction.class));
        ret.add(create);
        
        NodeActionGroup edit = new NodeActionGroup();
        edit.getActions().add(get(RenameAction.class));
        edit.getActions().add(get(EditNotesAction.class));
        ret.add(edit);
        
        NodeActionGroup clipboard = new NodeActionGroup();
        clipboard.getActions().add(get(CutAction.class));
        clipboard.getActions().add(get(CopyAction.class));
        clipboard.getActions().add(get(PasteAction.class));
        ret.add(clipboard);
        
        NodeActionGroup trash = new NodeActionGroup();
        trash.getActions().add(get(TrashAction.class));
        trash.getActions().add(get(UntrashAction.class));
        trash.getActions().add(get(RemoveAction.class));
        ret.add(trash);
        
        return ret;
    }

    private NodeAction get(Class<? extends NodeAction> c) {
        // Resolves the bean for class c. If none or more than one bean matches, CDI throws at this
        // call.
        return instance.select(c).get();
    }
}
