/*
 * Holds the screen-name key for the user preferences screen.
 */
package com.ralvanex.yam.ui.jfx.user;

public class UserScreenNames {
    public static final String USER_PREFERENCES = "userPreferences";
    
}
