/*
 * Base for tree items that wrap a dms Node. It supplies the node's title as the display name and
 * builds a 16-pixel icon from the node's base image.
 */
package com.ralvanex.yam.ui.jfx.dms.tree;

import com.ralvanex.jfx.JfxUtils;
import com.ralvanex.jfx.scene.control.AbstractEntityTreeItem;
import com.ralvanex.util.cdi.Cdi;
import com.ralvanex.yam.model.dms.Node;
import com.ralvanex.yam.ui.jfx.dms.images.DmsImages;
import com.ralvanex.yam.ui.jfx.user.UserContext;

import javafx.scene.image.Image;

/**
 * The abstract class for the dms node tree items
 *  
 */
public abstract class NodeTreeItem<T extends Node> extends AbstractEntityTreeItem<T> {

   /**
    * Looked up from Cdi once, when the class is initialized, and shared by every item of every
    * subclass.
    */
   protected static UserContext userContext = Cdi.get(UserContext.class);
   
   public NodeTreeItem(T entity) {
      super(entity);
   }

   /**
    * @return the node title
    */
   protected String getDisplayName() {
      return getEntity().getTitle();
   }
   
   /**
    * A new 16-pixel icon is built on each call from the image DmsImages picks for the entity.
    */
   protected javafx.scene.Node getBaseGraphic(){
        Image image = DmsImages.getBaseImage(getEntity());
        return JfxUtils.makeIcon(image, 16);
   }
   
    @Override
    public T getEntity() {
        return super.getEntity();
    }

}
