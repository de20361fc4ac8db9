/*
 * Callback through which an auto-complete combo box reports a chosen item.
 */
package com.ralvanex.yam.ui.jfx.scene.control;

public interface AutoCompleteComboBoxActionListener<T> {

    void itemSelected(T value);
}
