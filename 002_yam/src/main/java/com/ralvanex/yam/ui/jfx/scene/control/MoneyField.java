/*
 * Shows a money value as an amount text field next to a currency combo box, laid out in one row.
 * Both controls are tied to the Money held in value through a Binder that the constructor fetches
 * from CDI and initialises with this form. The @Bind annotations map the combo to
 * Money_mm.currency and the text field to Money_mm.amountString, and @BindModel marks value as the
 * model. Almost every BindForm method passes straight through to that binder, so form validity,
 * modification state and validation groups all live there.
 */
package com.ralvanex.yam.ui.jfx.scene.control;

import com.ralvanex.jfx.bind.Bind;
import com.ralvanex.jfx.bind.BindForm;
import com.ralvanex.jfx.bind.BindModel;
import com.ralvanex.jfx.bind.Binder;
import com.ralvanex.jfx.bind.Binding;
import com.ralvanex.jfx.bind.View;
import com.ralvanex.jfx.bind.nodemodel.NodeModel;
import com.ralvanex.util.cdi.Cdi;
import com.ralvanex.yam.model.financial.Money;
import com.ralvanex.yam.model.financial.Money_mm;
import com.ralvanex.yam.ui.jfx.financial.CurrencyUtils;

import java.math.BigDecimal;
import java.util.Currency;
import java.util.Map;
import java.util.Set;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.ReadOnlyBooleanProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.StringProperty;
import javafx.beans.value.ObservableBooleanValue;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.ComboBox;
import javafx.scene.control.TextField;
import javafx.scene.layout.HBox;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MoneyField extends HBox implements BindForm,
        NodeModel<MoneyField, ObjectProperty> {
    private static final Logger log = LoggerFactory.getLogger(MoneyField.class);
    /**
     * Bound to the currency part of the Money model.
     */
    @Bind(property = Money_mm.currency.class)
    private final ComboBox<Currency> currency;
    /**
     * Bound to the amount as a string; this binding sets bindFromModelOnChange to false, unlike
     * the currency binding.
     */
    @Bind(property = Money_mm.amountString.class, bindFromModelOnChange = false)
    private final TextField amount;
    private final Binder binder;
    /**
     * An or-binding over the two controls' focused properties, true while either the amount or the
     * currency control has focus.
     */
    private final ObservableBooleanValue controlsFocused;
    @BindModel
    private final ObjectProperty<Money> value = new SimpleObjectProperty<Money>(
            new Money(BigDecimal.ZERO));

    public boolean isControlsFocused() {
        return controlsFocused.getValue();
    }

    /**
     * Returns true if the user is busy editing the control. This property is
     * not updated when the bound value changes.
     *
     * @return the property
     */
    public ObservableBooleanValue controlsFocusedProperty() {
        return controlsFocused;
    }

    public Money getValue() {
        return value.getValue();
    }

    public void setValue(Money value) {
        this.value.setValue(value);
    }

    public ObjectProperty<Money> valueProperty() {
        return value;
    }

    public MoneyField() {
        amount = new TextField();
        // The width is fixed at 120 because NEGATIVE_INFINITY is the value of
        // Region.USE_PREF_SIZE, which pins min and max to the preferred width.
        amount.setPrefWidth(120);
        amount.setMinWidth(Double.NEGATIVE_INFINITY);
        amount.setMaxWidth(Double.NEGATIVE_INFINITY);
        currency = new ComboBox<Currency>();
        // CurrencyUtils prepares the combo before the focus binding and layout are set up.
        CurrencyUtils utils = Cdi.get(CurrencyUtils.class);
        utils.prepareCombo(currency);
        controlsFocused = amount.focusedProperty().or(currency.focusedProperty());
        // Tying managed to visible removes a hidden combo from layout, so the row shrinks to the
        // amount field instead of leaving a gap.
        currency.managedProperty().bind(currency.visibleProperty());
        setSpacing(4);
        getChildren().addAll(amount, currency);
        binder = Cdi.get(Binder.class);
        // init runs only after both controls and the model property exist, so the binder sees
        // every annotated field already populated.
        binder.init(this);
        // Requires the binder to be initialised, which is why it comes after init.
        showContainerErrors().set(true);
        setAlignment(Pos.CENTER_LEFT);
    }

    public boolean isCurrencyVisible() {
        return currency.isVisible();
    }

    public void setCurrencyVisible(boolean visible) {
        currency.setVisible(visible);
    }

    public BooleanProperty currencyVisibleProperty() {
        return currency.visibleProperty();
    }

    public StringProperty amountTextProperty() {
        return amount.textProperty();
    }

    public ObjectProperty<Currency> currencyValueProperty() {
        return currency.valueProperty();
    }

    @Override
    public ObjectProperty getNodeModelValueProperty(MoneyField node) {
        return node.valueProperty();
    }

    public Binder getRootBinder() {
        return binder.getRootBinder();
    }

    public void setRootBinder(Binder binder) {
        this.binder.setRootBinder(binder);
    }

    public BindForm getParentBindForm() {
        return binder.getParentBindForm();
    }

    public void setParentBindForm(BindForm parentBindForm) {
        binder.setParentBindForm(parentBindForm);
    }

    public Binding getParentBinding() {
        return binder.getParentBinding();
    }

    public void setParentBinding(Binding parentBinding) {
        binder.setParentBinding(parentBinding);
    }

    public Map<Node, Binding> getAllNodeBindings() {
        return binder.getAllNodeBindings();
    }

    public View getView(Binding binding) {
        return binder.getView(binding);
    }

    public void setView(View view, Binding binding) {
        binder.setView(view, binding);
    }

    public void resetFormModified() {
        binder.resetFormModified();
    }

    public BooleanProperty formValidProperty() {
        return binder.formValidProperty();
    }

    public BooleanProperty formModifiedProperty() {
        return binder.formModifiedProperty();
    }

    public void validate(boolean publishError, Object... excludeNodes) {
        binder.validate(publishError, excludeNodes);
    }

    public void bindFromModel() {
        binder.bindFromModel();
    }

    public void bindFromModelExcludingNode(Object node) {
        binder.bindFromModelExcludingNode(node);
    }

    public BooleanProperty showContainerErrors() {
        return binder.showContainerErrors();
    }

    public void setExcludeNodes(Object... nodes) {
    }

    public void addValidationGroup(Class<?> validationGroup) {
        binder.addValidationGroup(validationGroup);
    }

    public void removeValidationGroup(Class<?> validationGroup) {
        binder.removeValidationGroup(validationGroup);
    }

    public BooleanProperty getValidationActive(Class<?> validationGroup) {
        return binder.getValidationActive(validationGroup);
    }

    public ReadOnlyBooleanProperty getFormValidProperty(Class<?> validationGroup) {
        return binder.getFormValidProperty(validationGroup);
    }

    public void setValid(String propertyName, Class<?> validationGroup) {
        binder.setValid(propertyName, validationGroup);
    }

    public void setInvalid(String propertyName, Class<?> validationGroup) {
        binder.setInvalid(propertyName, validationGroup);
    }

    public Set<Class<?>> getValidations() {
        return binder.getValidations();
    }

    public void setValidationRequired() {
        binder.setValidationRequired();
    }

    public ComboBox<Currency> getCurrency() {
        return currency;
    }

    public TextField getAmount() {
        return amount;
    }

    public Binder getBinder() {
        return binder;
    }
}
