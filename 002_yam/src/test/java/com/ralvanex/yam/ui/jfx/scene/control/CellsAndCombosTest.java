/*
 * Shows the application's cells and combos in real stages and reads back what they display after
 * CSS and layout. User combos get their items from the RefData producers. Table and list cells are
 * built by the cell factories under test, and the tax combo and multiline cells derive their text
 * and wrap widths from their inputs. The button and cell helpers apply CSS and lay out the scene
 * root before reading a cell, because cells only carry their text after layout.
 */
package com.ralvanex.yam.ui.jfx.scene.control;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralvanex.jfx.Fx;
import com.ralvanex.yam.model.financial.Money;
import com.ralvanex.yam.model.phone.PhoneNumberType;
import com.ralvanex.yam.model.user.User;
import com.ralvanex.yam.tech.refdata.RefData;
import com.ralvanex.yam.tech.refdata.RefDataWithNull;
import com.ralvanex.yam.ui.jfx.financial.tax.TaxComboHelper;
import com.ralvanex.yam.ui.jfx.phone.PhoneNumberTypeCellFactory;
import com.ralvanex.yam.ui.jfx.user.UserComboHelper;
import com.ralvanex.yam.ui.jfx.user.UserTableCellFactory;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.Arrays;
import java.util.Currency;

import javafx.beans.property.ReadOnlyObjectWrapper;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.geometry.Pos;
import javafx.scene.Group;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.ComboBox;
import javafx.scene.control.IndexedCell;
import javafx.scene.control.ListView;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.image.ImageView;
import javafx.scene.layout.HBox;
import javafx.scene.text.Text;
import javafx.stage.Stage;

import javax.enterprise.inject.Produces;

import org.jboss.weld.environment.se.Weld;
import org.jboss.weld.environment.se.WeldContainer;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The cells and combos an application screen puts in its lists, tables and forms, shown in a
 * window.
 */
class CellsAndCombosTest {

    /**
     * The user lists the reference data repository produces.
     */
    static class RefUsers {
        /**
         * Static producer fields with the reference-data qualifiers; the test fills them before
         * the container starts, and assertSame later shows that the combo holds this very list.
         */
        @Produces
        @RefData
        static final ObservableList<User> USERS = FXCollections.observableArrayList();

        /**
         * This list starts with a null entry, so a combo built on it offers an empty choice.
         */
        @Produces
        @RefDataWithNull
        static final ObservableList<User> USERS_WITH_NULL = FXCollections.observableArrayList();
    }

    @BeforeAll
    static void start() throws Exception {
        Fx.start();
    }

    @Test
    void usersShowInCombosAndTables() throws Exception {
        User alice = user(1L, "alice", true);
        // bob is inactive, which makes his combo button cell show a Group graphic rather than an
        // image.
        User bob = user(2L, "bob", false);
        RefUsers.USERS.setAll(alice, bob);
        RefUsers.USERS_WITH_NULL.setAll(null, alice, bob);
        // The container holds only UserComboHelper and RefUsers, so the user lists it injects come
        // from the two producer fields.
        try (WeldContainer weld = new Weld().disableDiscovery().addBeanClasses(UserComboHelper.class, RefUsers.class).initialize()) {
            UserComboHelper helper = weld.select(UserComboHelper.class).get();
            Fx.run(() -> {
                ComboBox<User> combo = new ComboBox<>();
                // true gives the combo the list with the null entry and false the list without it,
                // as the two assertSame checks show.
                helper.initUserCombo(combo, true);
                assertSame(RefUsers.USERS_WITH_NULL, combo.getItems());
                ComboBox<User> required = new ComboBox<>();
                helper.initUserCombo(required, false);
                assertSame(RefUsers.USERS, required.getItems());

                TableView<User> table = new TableView<>(FXCollections.observableArrayList(alice, bob));
                TableColumn<User, User> column = new TableColumn<>("User");
                // The cell value is the row's User itself, so UserTableCellFactory receives the
                // whole object.
                column.setCellValueFactory(f -> new ReadOnlyObjectWrapper<>(f.getValue()));
                column.setCellFactory(UserTableCellFactory.INSTANCE);
                table.getColumns().add(column);
                combo.setValue(bob);
                // The controls are shown in a stage before any cell is looked up, because cells
                // only exist once the scene is laid out.
                show(new HBox(combo, table));

                IndexedCell<?> button = button(combo);
                assertEquals("bob", button.getText());
                // An inactive user (bob) gets a Group graphic and an active one (alice) an
                // ImageView.
                assertTrue(button.getGraphic() instanceof Group, "inactive: deleted icon");
                assertEquals("alice", cell(table, "table-cell", 0).getText());
                assertTrue(cell(table, "table-cell", 0).getGraphic() instanceof ImageView);
                assertEquals("bob", cell(table, "table-cell", 1).getText());
                combo.setValue(null);
                // Clearing the value leaves the button cell with null text and not a stale "bob".
                assertNull(button(combo).getText());
            });
        }
    }

    @Test
    void phoneTypesTaxesMoneyAndMultilineTexts() throws Exception {
        Fx.run(() -> {
            ListView<PhoneNumberType> phones = new ListView<>(FXCollections.observableArrayList(PhoneNumberType.values()));
            phones.setCellFactory(new PhoneNumberTypeCellFactory());

            BigDecimal gst = new BigDecimal("0.10");
            // The value passed in is the one labelled "GST x%"; any other non-zero rate reads
            // "Other tax: x%", and zero reads "N/A".
            ComboBox<BigDecimal> tax = TaxComboHelper.prepareTaxCombo(new ComboBox<>(
                    FXCollections.observableArrayList(BigDecimal.ZERO, gst, new BigDecimal("0.05"))), gst);

            Money price = new Money(new BigDecimal("1234.5"), Currency.getInstance("AUD"));
            TableView<Money> prices = new TableView<>(FXCollections.observableArrayList(price));
            TableColumn<Money, Money> column = new TableColumn<>("Price");
            column.setCellValueFactory(f -> new ReadOnlyObjectWrapper<>(f.getValue()));
            column.setCellFactory(MoneyLabelTableCellFactory.INSTANCE);
            prices.getColumns().add(column);

            ListView<PhoneNumberType> wrapping = new ListView<>(FXCollections.observableArrayList(PhoneNumberType.WORK_FAX));
            // With -1 the wrapping width follows the list's width minus 30; with 200 it becomes
            // 200 − 10 = 190, as the last two assertions check.
            wrapping.setCellFactory(new MultilineDisplayableListCellFactory<>(new SimpleDoubleProperty(-1)));
            ListView<PhoneNumberType> fixed = new ListView<>(FXCollections.observableArrayList(PhoneNumberType.PAGER));
            fixed.setCellFactory(new MultilineDisplayableListCellFactory<>(new SimpleDoubleProperty(200)));
            wrapping.setPrefWidth(180);
            show(new HBox(phones, tax, prices, wrapping, fixed));

            // The list was built from PhoneNumberType.values(), so WORK_FAX's index in that array
            // is also its row index.
            IndexedCell<?> fax = cell(phones, "list-cell", Arrays.asList(PhoneNumberType.values()).indexOf(PhoneNumberType.WORK_FAX));
            assertEquals("Work Fax", fax.getText());
            assertNotNull(fax.getGraphic());

            NumberFormat percent = NumberFormat.getPercentInstance();
            tax.setValue(gst);
            // The percent format uses the default locale; in an English locale 0.10 gives "10%",
            // so the label reads "GST 10%".
            assertEquals("GST " + percent.format(gst), button(tax).getText());
            tax.setValue(new BigDecimal("0.05"));
            assertEquals("Other tax: " + percent.format(0.05), button(tax).getText());
            tax.setValue(BigDecimal.ZERO);
            assertEquals("N/A", button(tax).getText());

            IndexedCell<?> money = cell(prices, "table-cell", 0);
            assertEquals(price.getDisplayValue(), money.getText());
            // The money cell shows Money's own display value and is aligned baseline-right.
            assertEquals(Pos.BASELINE_RIGHT, money.getAlignment());

            IndexedCell<?> multi = cell(wrapping, "multi-line-list-cell", 0);
            Text text = (Text) multi.getGraphic();
            assertEquals("Work Fax", text.getText());
            assertEquals(wrapping.getWidth() - 30, text.getWrappingWidth());
            assertEquals(190, ((Text) cell(fixed, "multi-line-list-cell", 0).getGraphic()).getWrappingWidth());
        });
    }

    private static User user(Long id, String name, boolean active) {
        User u = new User();
        u.setId(id);
        u.setUserName(name);
        u.setActive(active);
        return u;
    }

    private static void show(Parent root) {
        Stage stage = new Stage();
        stage.setScene(new Scene(root, 1000, 300));
        stage.show();
    }

    /**
     * CSS and layout are applied to the whole scene root first, so that the button cell reflects
     * the combo's current value.
     */
    private static IndexedCell<?> button(ComboBox<?> combo) {
        combo.getScene().getRoot().applyCss();
        combo.getScene().getRoot().layout();
        return combo.getButtonCell();
    }

    /**
     * The non-empty cell with that style class and index, after layout.
     */
    private static IndexedCell<?> cell(Node control, String styleClass, int index) {
        // lookupAll finds every cell with the style class, including empty cells that fill the
        // viewport; the filter keeps the first non-empty cell at that index, and an AssertionError
        // names the class and index when there is none.
        control.getScene().getRoot().applyCss();
        control.getScene().getRoot().layout();
        return control.lookupAll("." + styleClass).stream().map(n -> (IndexedCell<?>) n)
                .filter(c -> c.getIndex() == index && !c.isEmpty()).findFirst()
                .orElseThrow(() -> new AssertionError("no " + styleClass + " " + index));
    }
}
