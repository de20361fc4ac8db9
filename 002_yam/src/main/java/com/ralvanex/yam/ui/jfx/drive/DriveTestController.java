/*
 * Screen controller that fills its center pane with a DmsExplorer opened at the root folder. After
 * FXML injects center, JavaFX calls initialize(URL, ResourceBundle), which delegates to the
 * no-argument initialize. That method loads the root through DmsService, adds the explorer and
 * anchors it to all four edges. The ScreensController handed in through ControlledScreen is only
 * stored and returned.
 */
package com.ralvanex.yam.ui.jfx.drive;

import com.ralvanex.jfx.layout.ControlledScreen;
import com.ralvanex.jfx.layout.ScreensController;
import com.ralvanex.yam.model.dms.Folder;
import com.ralvanex.yam.model.dms.FolderId;
import com.ralvanex.yam.service.dms.DmsService;
import com.ralvanex.yam.ui.jfx.dms.DmsExplorer;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.layout.AnchorPane;

import javax.enterprise.context.Dependent;
import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Dependent
public class DriveTestController implements Initializable, ControlledScreen {

    private static final Logger log = LoggerFactory.getLogger(DriveTestController.class);

    /**
     * Name under which this screen is registered with the screens controller.
     */
    public static final String SCREEN_NAME = "driveTest";

    /**
     * Filled only when the controller instance comes from the CDI container; otherwise it is still
     * null when the root folder is loaded.
     */
    @Inject
    private DmsService dmsService;
    
    @FXML
    private AnchorPane center;
    
    private ScreensController screensController;

    public void initialize() throws Exception {
      // Assumes the root id resolves to a Folder; any other node type throws ClassCastException
      // here.
      Folder root = (Folder) dmsService.findNode(FolderId.ROOT.getId());
      DmsExplorer explorer = new DmsExplorer();
      center.getChildren().add(explorer);
      explorer.setFolder(root);
      
      // Zero anchors on all four sides stretch the explorer to fill the center pane.
      AnchorPane.setBottomAnchor(explorer, 0.0);
      AnchorPane.setLeftAnchor(explorer, 0.0);
      AnchorPane.setRightAnchor(explorer, 0.0);
      AnchorPane.setTopAnchor(explorer, 0.0);
    }

    //------------------------------------------------------------------------------------------------------
    // JavaFX callbacks
    //------------------------------------------------------------------------------------------------------
    @Override
    public void initialize(URL url, ResourceBundle rb) {
        // Initializable.initialize declares no checked exceptions, so any failure during setup is
        // rethrown unchecked.
        try {
            initialize();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    //------------------------------------------------------------------------------------------------------
    // Other methods
    //------------------------------------------------------------------------------------------------------
    @Override
    public void setScreensController(ScreensController screensController) {
        this.screensController = screensController;
    }

    @Override
    public ScreensController getScreensController() {
        return screensController;
    }
    
    

}
