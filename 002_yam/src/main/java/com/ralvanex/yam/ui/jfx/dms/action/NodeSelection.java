/*
 * Snapshot of which model nodes are selected, in which folder context and from which JavaFX node,
 * with the counts and flags that actions test in isVisible and isDisabled. All counts are computed
 * once in the constructor, so an instance describes the selection at creation time and a new one
 * is needed whenever the selection changes. getTargetFolder derives a single folder from these
 * flags.
 */
package com.ralvanex.yam.ui.jfx.dms.action;

import com.ralvanex.yam.model.Base;
import com.ralvanex.yam.model.dms.Document;
import com.ralvanex.yam.model.dms.Folder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javafx.scene.Node;

import lombok.NonNull;

import org.apache.commons.lang3.Validate;

public class NodeSelection {
    
    private Node source;
    /**
     * Null means the selection sits at the root; see isRoot.
     */
    private final Folder context;
    private final List<com.ralvanex.yam.model.dms.Node> selectedNodes;
    private int selectedDocumentsCount;
    private int selectedFoldersCount;
    private int selectedTrashedCount;
    private int selectedNonTrashedCount;
    private boolean multiple;
    private boolean single;
    private boolean empty;
    
    /**
     * Empty selection without context: isRoot and isEmpty are both true and getTargetFolder
     * returns null.
     */
    public NodeSelection(@NonNull Node source) {
        this(source, null, Collections.emptyList());
    }
    
    public NodeSelection(@NonNull Node source, Folder context, com.ralvanex.yam.model.dms.Node selectedNode) {
        this(source, context, Collections.singletonList(selectedNode));
    }
    
    /**
     * Exactly one of single, multiple and empty is true. Nodes that are neither Folder nor
     * Document are counted only as trashed or non-trashed, so the document and folder counts can
     * add up to less than the size. A null element throws NullPointerException at isTrashed.
     */
    public NodeSelection(@NonNull Node source, Folder context, List<com.ralvanex.yam.model.dms.Node> selectedNodes) {
        this.source = source;
        this.context = context;
        // Read-only view: callers cannot change it through getSelectedNodes, but the counts are
        // not updated if the wrapped list changes later.
        this.selectedNodes = Collections.unmodifiableList(selectedNodes);
        single = selectedNodes.size() == 1;
        multiple = selectedNodes.size() > 1;
        empty = selectedNodes.isEmpty();
        for (com.ralvanex.yam.model.dms.Node node : selectedNodes) {
            if (node instanceof Folder) {
                selectedFoldersCount++;
            } else if (node instanceof Document) {
                selectedDocumentsCount++;
            }
            if (node.isTrashed()) {
                selectedTrashedCount++;
            } else {
                selectedNonTrashedCount++;
            }
            
        }
    }
    
    public com.ralvanex.yam.model.dms.Node getSelectedNode() {
        // Throws IllegalArgumentException for empty or multiple selections, for example "selection
        // must be single but it has 3 nodes".
        Validate.isTrue(single, "selection must be single but it has %s nodes", selectedNodes.size());
        return getSelectedNodes().get(0);
    }
    
    public long getSelectedNodeId() {
        return getSelectedNode().getId();
    }
    
    public long[] getSelectedNodesId() {
        return Base.getIds(selectedNodes);
    }
    
    public boolean isRoot() {
        return context == null;
    }
    
    public boolean isBackground() {
        return selectedNodes.isEmpty();
    }
    
    public List<Document> getSelectedDocuments() {
        List<Document> ret = new ArrayList<>();
        for (com.ralvanex.yam.model.dms.Node node : selectedNodes) {
            if (node instanceof Document) {
                ret.add((Document) node);
            }
        }
        return ret;
    }
    
    public List<Folder> getSelectedFolders() {
        List<Folder> ret = new ArrayList<>();
        for (com.ralvanex.yam.model.dms.Node node : selectedNodes) {
            if (node instanceof Folder) {
                ret.add((Folder) node);
            }
        }
        return ret;
    }
    
    /**
     * Examples: nothing selected inside folder F gives F; one folder G selected gives G; one
     * document selected inside F gives F; two or more nodes, or nothing selected at the root, give
     * null.
     */
    public Folder getTargetFolder() {
        if (isEmpty() && getContext() != null) {
            return getContext();
        } else if (isSingle() && getSelectedFoldersCount() == 1) {
            return (Folder) getSelectedNode();
        } else if (isSingle() && getSelectedDocumentsCount() == 1) {
            return getContext();
        } else {
            return null;
        }
    }

    public Node getSource() {
        return source;
    }

    public Folder getContext() {
        return context;
    }

    public List<com.ralvanex.yam.model.dms.Node> getSelectedNodes() {
        return selectedNodes;
    }

    public int getSelectedDocumentsCount() {
        return selectedDocumentsCount;
    }

    public int getSelectedFoldersCount() {
        return selectedFoldersCount;
    }

    public int getSelectedTrashedCount() {
        return selectedTrashedCount;
    }

    public int getSelectedNonTrashedCount() {
        return selectedNonTrashedCount;
    }

    public boolean isMultiple() {
        return multiple;
    }

    public boolean isSingle() {
        return single;
    }

    public boolean isEmpty() {
        return empty;
    }

    @Override
    public String toString() {
        return "NodeSelection(source=" + this.getSource() + ", context=" + this.getContext() + ", selectedNodes=" + this.getSelectedNodes() + ", selectedDocumentsCount=" + this.getSelectedDocumentsCount() + ", selectedFoldersCount=" + this.getSelectedFoldersCount() + ", selectedTrashedCount=" + this.getSelectedTrashedCount() + ", selectedNonTrashedCount=" + this.getSelectedNonTrashedCount() + ", multiple=" + this.isMultiple() + ", single=" + this.isSingle() + ", empty=" + this.isEmpty() + ")";
    }
    
    
    
    
    
}
