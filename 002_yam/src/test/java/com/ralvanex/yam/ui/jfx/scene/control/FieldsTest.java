/*
 * Edits a MoneyField and both auto-complete combos the way a user would, inside a shown window,
 * and checks the values they produce. The money field is created while a Weld container supplying
 * Binder, ValidatorProducer and CurrencyUtils is running. Its amount text and currency combo feed
 * back into its Money value. Each auto-complete box filters its combo items by the editor text,
 * writes a chosen item's display text back into the editor, and passes the value to its action
 * listener when Enter is released.
 */
package com.ralvanex.yam.ui.jfx.scene.control;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralvanex.jfx.Fx;
import com.ralvanex.jfx.bind.Binder;
import com.ralvanex.yam.model.financial.Money;
import com.ralvanex.yam.model.phone.PhoneNumberType;
import com.ralvanex.yam.tech.ValidatorProducer;
import com.ralvanex.yam.ui.jfx.financial.CurrencyUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Currency;
import java.util.List;

import javafx.collections.FXCollections;
import javafx.event.Event;
import javafx.geometry.Insets;
import javafx.scene.Scene;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.VBox;
import javafx.stage.Stage;

import org.jboss.weld.environment.se.Weld;
import org.jboss.weld.environment.se.WeldContainer;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The money field and the auto-complete combos, edited as a user does in a window.
 */
class FieldsTest {

    private static final Currency AUD = Currency.getInstance("AUD");

    private static final Currency USD = Currency.getInstance("USD");

    @BeforeAll
    static void start() throws Exception {
        Fx.start();
    }

    @Test
    void moneyFieldEditsAmountAndCurrency() throws Exception {
        try (WeldContainer weld = new Weld().disableDiscovery().addBeanClasses(Binder.class, ValidatorProducer.class, CurrencyUtils.class).initialize()) {
            MoneyField field = Fx.call(() -> {
                MoneyField f = new MoneyField();
                f.setValue(new Money(new BigDecimal("12.5"), AUD));
                assertEquals(AUD, f.getCurrency().getValue());
                // The amount field shows the text of Money's own getAmountString, not a separately
                // formatted number.
                assertEquals(f.getValue().getAmountString(), f.getAmount().getText());
                assertTrue(f.getCurrency().getItems().contains(USD));
                f.getAmount().setText("99.95");
                return f;
            });
            Fx.run(() -> {
                assertEquals(new BigDecimal("99.95"), field.getValue().getAmount());
                // Typing a new amount also marks the form as modified.
                assertTrue(field.formModifiedProperty().get());
                // "99.9x" does not parse as a number, so the next block finds the amount still at
                // 99.95.
                field.getAmount().setText("99.9x");
            });
            Fx.run(() -> {
                assertEquals(new BigDecimal("99.95"), field.getValue().getAmount(), "a typo leaves the amount");
                field.getCurrency().setValue(USD);
            });
            // Choosing another currency in the combo replaces the currency of the field's Money
            // value.
            Fx.run(() -> assertEquals(USD, field.getValue().getCurrency()));
        }
    }

    @Test
    void autoCompleteFiltersAndSelects() throws Exception {
        List<PhoneNumberType> entered = new ArrayList<>();
        AutoCompleteTextFieldComboBox<PhoneNumberType> field = Fx.call(AutoCompleteTextFieldComboBox::new);
        AutoCompleteTextAreaComboBox<PhoneNumberType> area = Fx.call(AutoCompleteTextAreaComboBox::new);
        Fx.run(() -> {
            // Both box types are driven through their common base type and go through the same
            // steps.
            for (AutoCompleteComboBoxBase<PhoneNumberType> box : List.of(field, area)) {
                box.setItems(FXCollections.observableArrayList(PhoneNumberType.values()));
                box.setActionListener(entered::add);
            }
            Stage stage = new Stage();
            stage.setScene(new Scene(new VBox(field, area), 300, 200));
            stage.show();
            // the stylesheet: the editor lies over the combo with a plain background of its own
            field.applyCss();
            assertEquals(Insets.EMPTY, field.getEditor().getBackground().getFills().get(0).getInsets());
            assertEquals(1, field.getEditor().getBackground().getFills().size());

            for (AutoCompleteComboBoxBase<PhoneNumberType> box : List.of(field, area)) {
                // "fax" keeps only the three types whose display text contains "Fax", in enum
                // order, and the value stays null until an item is chosen.
                box.getEditor().setText("fax");
                assertEquals(List.of(PhoneNumberType.WORK_FAX, PhoneNumberType.HOME_FAX, PhoneNumberType.OTHER_FAX), box.getComboBox().getItems());
                assertNull(box.getValue());
                // Selecting in the combo sets the box's value and writes the item's display text,
                // "Home Fax", into the editor.
                box.getComboBox().getSelectionModel().select(PhoneNumberType.HOME_FAX);
                assertEquals(PhoneNumberType.HOME_FAX, box.getValue());
                assertEquals("Home Fax", box.getEditor().getText());
                // Releasing Enter passes the current value to the action listener, once per box,
                // which gives the two HOME_FAX entries checked at the end.
                Event.fireEvent(box.getEditor(), new KeyEvent(KeyEvent.KEY_RELEASED, "", "", KeyCode.ENTER, false, false, false, false));
                // typing after a choice filters again on the typed text alone
                box.getEditor().setText("Home Faxpag");
                assertEquals("pag", box.getEditor().getText());
                assertEquals(List.of(PhoneNumberType.PAGER), box.getComboBox().getItems());
                // The popup is closed before the next box is driven.
                box.getComboBox().hide();
            }
            assertEquals(List.of(PhoneNumberType.HOME_FAX, PhoneNumberType.HOME_FAX), entered);
        });
    }
}
