/*
 * Renders a tax rate as combo box text: "N/A" for zero, "GST" plus a percentage when it equals the
 * configured GST rate, otherwise "Other tax" plus a percentage.
 */
package com.ralvanex.yam.ui.jfx.financial.tax;

import com.ralvanex.util.lang.Nvl;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.Locale;

import javafx.scene.control.ListCell;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TaxListCell extends ListCell<BigDecimal> {

    private static final Logger log = LoggerFactory.getLogger(TaxListCell.class);
    private BigDecimal gst;

    @Override
    protected void updateItem(BigDecimal item, boolean empty) {
        super.updateItem(item, empty);
        // Recycled cells must clear their text here, or an empty row would keep the previous
        // item's label.
        if (item == null || empty) {
            setText(null);
        } else {

            // compareTo ignores scale, so 0 and 0.00 both show "N/A".
            if (Nvl.nvl(item).compareTo(BigDecimal.ZERO) == 0) {
                setText("N/A");
            } else if (gst.equals(item)) {
                setText("GST " + NumberFormat.getPercentInstance(Locale.getDefault()).format(item));
            } else {
                setText("Other tax: " + NumberFormat.getPercentInstance(Locale.getDefault()).format(item));
            }
        }
    }

    public TaxListCell(BigDecimal gst) {
        this.gst = gst;
    }

}
