/*
 * Builds selector expressions that filter on a PARENT property.
 */
package com.ralvanex.yam.service.dms.pushpull;

import com.ralvanex.yam.model.dms.Folder;

public class ParentSelector {

    public static final String NAME = "PARENT";

    public static String newSelectorString(Folder folder) {
        // The id path goes in unescaped between wildcards, matching any PARENT containing it.
        return NAME + " LIKE '%" + folder.getIdPath(true) + "%'";
    }

}
