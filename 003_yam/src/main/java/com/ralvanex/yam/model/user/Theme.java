/*
 * Theme pairing display text with a folder name. Equality and hashing use only the display text,
 * so two themes that differ only in folder are equal.
 */
package com.ralvanex.yam.model.user;

import com.ralvanex.util.formatting.Displayable;
import lombok.EqualsAndHashCode;

@EqualsAndHashCode(of = "displayValue")
public class Theme implements Displayable {

    private final String displayValue;
    private final String folderName;

    public Theme(String displayValue, String folderName) {
        this.displayValue = displayValue;
        this.folderName = folderName;
    }

    public String getDisplayValue() {
        return displayValue;
    }

    public String getFolderName() {
        return folderName;
    }
}
