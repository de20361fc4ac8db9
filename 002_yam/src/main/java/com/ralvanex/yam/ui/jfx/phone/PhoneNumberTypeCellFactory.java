/*
 * Supplies ListView cells for PhoneNumberType values, each showing the type's description as text
 * next to a graphic from PhoneNumberImages.
 */
package com.ralvanex.yam.ui.jfx.phone;

import com.ralvanex.yam.model.phone.PhoneNumberType;
import com.ralvanex.yam.ui.jfx.images.PhoneNumberImages;

import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.util.Callback;

/**
 * Cell factory that displays PhoneNumberType instances with their description and graphic.
 */
public class PhoneNumberTypeCellFactory implements Callback<ListView<PhoneNumberType>, ListCell<PhoneNumberType>> {
    
    @Override
    public ListCell<PhoneNumberType> call(ListView<PhoneNumberType> listView) {
        return new ListCell<PhoneNumberType>() {
            
            @Override
            protected void updateItem(PhoneNumberType phoneNumberType, boolean empty) {
                super.updateItem(phoneNumberType, empty);
                // Cells are reused as the list scrolls, so an empty cell or a null item must clear
                // both text and graphic. Otherwise it would keep showing a type it held earlier.
                if (!empty && phoneNumberType != null) {
                    setText (phoneNumberType.getDescription());
                    setGraphic (PhoneNumberImages.getPhoneTypeGraphic (phoneNumberType, 16));
                } else {
                    setText (null);
                    setGraphic (null);
                }
            }
        };
    }
}
