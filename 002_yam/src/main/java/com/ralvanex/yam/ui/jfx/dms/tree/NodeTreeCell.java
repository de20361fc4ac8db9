/*
 * Shows each dms node's title and icon in the tree, and lets users drop files onto folders to
 * upload them. Clicking a cell with no node clears the selection. Right-clicking a node selects
 * it, and on a cell with no node the context menu is suppressed. While a valid file drag hovers
 * over a node cell, the cell gets the "dms-table-row-drop" style class and a folder under it is
 * expanded; leaving or dropping removes the class again. Dropped files go to UploadAction together
 * with the cell's folder.
 */
package com.ralvanex.yam.ui.jfx.dms.tree;

import com.ralvanex.jfx.JfxUtils;
import com.ralvanex.util.cdi.Cdi;
import com.ralvanex.yam.model.dms.Folder;
import com.ralvanex.yam.model.dms.Node;
import com.ralvanex.yam.ui.jfx.dms.action.NodeActionsMenu;
import com.ralvanex.yam.ui.jfx.dms.action.spi.UploadAction;

import java.io.File;
import java.util.List;

import javafx.event.EventHandler;
import javafx.scene.control.TreeCell;
import javafx.scene.control.TreeItem;
import javafx.scene.control.TreeView;
import javafx.scene.input.ContextMenuEvent;
import javafx.scene.input.DragEvent;
import javafx.scene.input.MouseEvent;
import javafx.scene.input.TransferMode;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * TreeCell for the NodeTreeItems
 * 
 * <p>
 * Selects the cell's item when a context menu is requested and accepts file drops onto folders
 *
 */
public class NodeTreeCell extends TreeCell<String> {

   private static final Logger log = LoggerFactory.getLogger(NodeTreeCell.class);

   /**
    * The given menu becomes this cell's context menu, and the context-menu handler hides that same
    * menu on cells without a node.
    */
   public NodeTreeCell(NodeActionsMenu menu) {
      
      setContextMenu(menu);
      setOnMouseClicked(new EventHandler<MouseEvent>() {
         @Override
         public void handle(MouseEvent event) {
            // Cells with no tree item, or whose item has no entity, are the blank rows below the
            // last item, so clicking there deselects everything.
            if (getDmsNode() == null) {
               final TreeView<String> treeView = NodeTreeCell.this.getTreeView();
               treeView.getSelectionModel().clearSelection();
            }
         }
      });
      
      setOnContextMenuRequested(new EventHandler<ContextMenuEvent>() {
         @Override
         public void handle(ContextMenuEvent event) {
            // Consuming the event and hiding the menu keeps node actions from appearing on blank
            // rows.
            if (getDmsNode() == null) {
               event.consume();
               menu.hide();
            } else {
               final TreeView<String> treeView = NodeTreeCell.this.getTreeView();
               // Selects the right-clicked row when it is not already selected, so the selection
               // matches the row the menu was opened on.
               if (treeView.getSelectionModel().getSelectedItem() != NodeTreeCell.this.getNodeTreeItem()) {
                  treeView.getSelectionModel().select(NodeTreeCell.this.getNodeTreeItem());

               }
            }
         }
      });
      
      // Undoes the highlight that the drag-over handler adds when the drag leaves without
      // dropping.
      setOnDragExited(e -> {
          getStyleClass().remove("dms-table-row-drop");
      });
      
      setOnDragDropped(e -> {
          getStyleClass().remove("dms-table-row-drop");
          
         if (e.getDragboard().getFiles().isEmpty()){
             log.info("Accepting transfer mode for " + e.getDragboard().getFiles());   
            return;
          }
          // Only cells holding a Folder trigger an upload; files dropped on other nodes are
          // ignored.
          Folder f = getFolder();
          if (f != null) {
            Cdi.get(UploadAction.class).upload(f,  e.getDragboard().getFiles());
          }
          
          getStyleClass().remove("dms-table-drop");
          e.consume();
      });
      
      // Looked up once per cell and reused for every drag-over event, while the drop handler looks
      // UploadAction up again on each drop.
      final UploadAction uploadAction = Cdi.get(UploadAction.class);
      
      setOnDragOver(e -> {
          List<File> files = e.getDragboard().getFiles();
          // The drop is accepted only when the dragboard carries files and the validation returns
          // no errors; getFolder() is null for non-folder cells, and that null is passed to the
          // validation as is.
          if (!files.isEmpty() && uploadAction.getAddFileValidationErrors(getFolder(), files).isEmpty()) {
             log.info("Accepting transfer mode for " + e.getDragboard().getFiles() + " " + e.getTransferMode());   
             e.acceptTransferModes(TransferMode.ANY);

             // Expanding a hovered folder shows its children, so the user can drag further down
             // into a subfolder.
             TreeItem ti = super.getTreeItem();
             if (ti != null && ti instanceof NodeTreeItem) {
                NodeTreeItem nti = (NodeTreeItem) ti;
                Node n = nti.getEntity();
                if (n instanceof Folder) {
                   if (!nti.isExpanded()) {
                      nti.setExpanded(true);
                   }
                }
                // The highlight is added for any NodeTreeItem that passed validation, not only for
                // folders.
                JfxUtils.addStyleClass(this, "dms-table-row-drop");
             }
          }else{
              log.info("Not Accepting transfer mode for " + e.getDragboard().getFiles());
          }
          
          

      });
      
      
   }
   
   /**
    * Returns null for empty cells, for items that are not NodeTreeItems and for nodes that are not
    * Folders.
    */
   private Folder getFolder(){
       Folder ret = null;
        TreeItem ti = super.getTreeItem();
        if (ti != null && ti instanceof NodeTreeItem) {
         NodeTreeItem nti = (NodeTreeItem) ti;
         Node n = nti.getEntity();
         if (n instanceof Folder) {
             ret = (Folder) n;
         }
        }
        return ret;
   }

   /**
    * Update the {@link TreeCell} contents
    * @param item the display text of the node
    * @param empty true if no underlying data exists for this cell
    */
   @Override
   protected void updateItem(String item, boolean empty) {
      super.updateItem(item, empty);
      // Cells are reused for different items, so the graphic is read from the current item on
      // every update and cleared on empty cells.
      if (!empty) {
         setText(item);
         setGraphic(this.getNodeTreeItem().getGraphic());
      } else {
         setText(null);
         setGraphic(null);
      }
   }
   
   /**
    * Null both when the cell has no item and when the item has no entity.
    */
   private com.ralvanex.yam.model.dms.Node getDmsNode() {
      return this.getNodeTreeItem() != null ? getNodeTreeItem().getEntity() : null;
   }
   
   /**
    * This cast throws ClassCastException for any other TreeItem type, whereas getFolder checks the
    * type first.
    */
   private NodeTreeItem getNodeTreeItem() {
      return (NodeTreeItem) super.getTreeItem();
   }
   
}
