/*
 * Loads the explorer's internationalised message bundle for FXML by a fixed base name and the
 * default locale; the class cannot be instantiated.
 */
package com.ralvanex.yam.ui.jfx.dms;

import java.util.ResourceBundle;

/**
 * FXML resource bundle - i18n.
 *
 */
public class DmsResources {
    
    public static ResourceBundle getBundle() {
        return ResourceBundle.getBundle("com.ralvanex.yam.ui.jfx.dms.DmsBundle");
    }
    
    private DmsResources() {
        
    }
}
