package com.ralvanex.yam.ui.jfx.financial;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Currency;
import java.util.List;

import javafx.scene.control.ComboBox;
import javafx.scene.control.ListCell;

import javax.enterprise.context.ApplicationScoped;

/**
 * Fills currency combo boxes with the currencies the JVM knows, sorted by ISO 4217 code.
 */
@ApplicationScoped
public class CurrencyUtils {

    private final List<Currency> currencies = new ArrayList<>(Currency.getAvailableCurrencies());

    public CurrencyUtils() {
        currencies.sort(Comparator.comparing(Currency::getCurrencyCode));
    }

    /**
     * Sets the items of the combo; the list shows code and name, the button only the code.
     */
    public void prepareCombo(ComboBox<Currency> combo) {
        combo.getItems().setAll(currencies);
        combo.setCellFactory(list -> new CurrencyListCell(true));
        combo.setButtonCell(new CurrencyListCell(false));
    }

    private static class CurrencyListCell extends ListCell<Currency> {

        private final boolean withName;

        CurrencyListCell(boolean withName) {
            this.withName = withName;
        }

        @Override
        protected void updateItem(Currency item, boolean empty) {
            super.updateItem(item, empty);
            if (item == null || empty) {
                setText(null);
            } else {
                setText(withName ? item.getCurrencyCode() + " " + item.getDisplayName() : item.getCurrencyCode());
            }
        }
    }
}
