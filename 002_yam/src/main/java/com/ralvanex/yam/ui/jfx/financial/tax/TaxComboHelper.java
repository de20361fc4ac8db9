/*
 * Configures a BigDecimal tax-rate ComboBox so its button and every dropdown row render through
 * TaxListCell, which labels the GST rate apart from other rates.
 */
package com.ralvanex.yam.ui.jfx.financial.tax;

import java.math.BigDecimal;

import javafx.collections.ObservableList;
import javafx.scene.control.ComboBox;
import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.util.Callback;

public class TaxComboHelper {

    /**
     * Sets the given list as the combo's items, then delegates all cell setup to the two-argument
     * overload.
     */
    @Deprecated
    public static ComboBox<BigDecimal> prepareTaxCombo(ComboBox<BigDecimal> cb, BigDecimal gst, ObservableList<BigDecimal> taxItems) {
        cb.setItems(taxItems);
        prepareTaxCombo(cb, gst);
        return cb;
    }

    public static ComboBox<BigDecimal> prepareTaxCombo(ComboBox<BigDecimal> cb, BigDecimal gst) {
        cb.setEditable(false);
        cb.setButtonCell(new TaxListCell(gst));
        // The button cell is a single instance, while the factory makes a fresh cell for each
        // dropdown row; both share the same gst value.
        cb.setCellFactory(new Callback<ListView<BigDecimal>, ListCell<BigDecimal>>() {

            @Override
            public ListCell<BigDecimal> call(ListView<BigDecimal> param) {
                return new TaxListCell(gst);
            }
        });
        return cb;
    }

}
