/*
 * Drives the document delivery form, where each @Bind field is tied to one property of the
 * DocumentDelivery held in documentDelivery. The date and fax text pass through converters.
 * postInit uses the injected FXML fields to set the enabling rules: the method grid is disabled
 * while no delivery is set, and the fax and email fields are enabled only while their radio button
 * is selected. Four visibility flags decide which method rows appear, and the radio buttons
 * themselves are hidden unless at least two methods are visible.
 */
package com.ralvanex.yam.ui.jfx.delivery;

import com.ralvanex.jfx.GridPaneUtils;
import com.ralvanex.jfx.JfxUtils;
import com.ralvanex.jfx.bind.Bind;
import com.ralvanex.jfx.bind.BindModel;
import com.ralvanex.jfx.bind.BindingController;
import com.ralvanex.jfx.bind.converter.DateCalendarConverter;
import com.ralvanex.jfx.bind.filter.DateKeystrokeFilter;
import com.ralvanex.jfx.scene.control.CalendarTextField;
import com.ralvanex.jfx.scene.control.FieldSetLayout;
import com.ralvanex.yam.model.delivery.DocumentDelivery;
import com.ralvanex.yam.model.delivery.DocumentDelivery_mm;
import com.ralvanex.yam.model.user.User;
import com.ralvanex.yam.ui.jfx.bind.converter.PhoneNumberConverter;
import com.ralvanex.yam.ui.jfx.user.UserComboHelper;

import javafx.beans.binding.Bindings;
import javafx.beans.binding.BooleanBinding;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.StringProperty;
import javafx.fxml.FXML;
import javafx.scene.control.ComboBox;
import javafx.scene.control.RadioButton;
import javafx.scene.control.TextField;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.VBox;

import javax.inject.Inject;

public class DocumentDeliveryController extends BindingController {

    @Inject
    private UserComboHelper userComboHelper;

    @FXML
    private FieldSetLayout fieldSetLayout;

    @FXML
    private GridPane grid;

    @FXML
    private GridPane sentMethodGrid;

    @FXML
    private VBox sentToEmailVBox;

    @FXML
    @Bind(property = DocumentDelivery_mm.user.class)
    private ComboBox<User> user;

    @FXML
    @Bind(property = DocumentDelivery_mm.date.class, converter = DateCalendarConverter.class, keystrokeFilter = DateKeystrokeFilter.class)
    private CalendarTextField date = new CalendarTextField();

    @FXML
    @Bind(property = DocumentDelivery_mm.deliveredByEmail.class)
    private RadioButton sentByEmail;

    @FXML
    @Bind(property = DocumentDelivery_mm.deliveredByFax.class)
    private RadioButton sentByFax;

    @FXML
    @Bind(property = DocumentDelivery_mm.deliveredBySurfaceMail.class)
    private RadioButton sentByMail;

    @FXML
    @Bind(property = DocumentDelivery_mm.fax.class, converter = PhoneNumberConverter.class)
    private TextField sentToFax;

    @FXML
    @Bind(property = DocumentDelivery_mm.email.class)
    private TextField sentToEmail;

    @FXML
    @Bind(property = DocumentDelivery_mm.emailCc.class)
    private TextField sentToEmailCc;

    @BindModel
    private ObjectProperty<DocumentDelivery> documentDelivery = new SimpleObjectProperty<>();

    /**
     * With these initial values, email and email-cc are shown while fax and surface mail are
     * hidden.
     */
    private BooleanProperty emailCcVisibleProperty = new SimpleBooleanProperty(true);

    private BooleanProperty emailVisibleProperty = new SimpleBooleanProperty(true);

    private BooleanProperty faxVisibleProperty = new SimpleBooleanProperty(false);

    private BooleanProperty mailVisibleProperty = new SimpleBooleanProperty(false);

    public ObjectProperty<DocumentDelivery> documentDeliveryProperty() {
        return documentDelivery;
    }

    public void setTitle(String title) {
        fieldSetLayout.setTitle(title);
    }

    public String getTitle() {
        return fieldSetLayout.getTitle();
    }

    public StringProperty titleProperty() {
        return fieldSetLayout.titleProperty();
    }

    public DocumentDelivery getDocumentDelivery() {
        return documentDelivery.get();
    }

    public void setDocumentDelivery(DocumentDelivery delivery) {
        documentDelivery.set(delivery);
    }

    @Override
    protected void postInit() {
        // isNull tracks the property, so the grid enables as soon as a delivery is set and
        // disables again if it becomes null.
        sentMethodGrid.disableProperty().bind(documentDelivery.isNull());
        sentToFax.disableProperty().bind(sentByFax.selectedProperty().not());
        sentToEmail.disableProperty().bind(sentByEmail.selectedProperty().not());
        // The cc field follows the email field's disabled state rather than the radio button, so
        // both switch together.
        sentToEmailCc.disableProperty().bind(sentToEmail.disableProperty());
        
        userComboHelper.initUserCombo(user, true);

        GridPaneUtils.manageGridFormCells(emailVisibleProperty, sentToEmailVBox);
        GridPaneUtils.manageGridFormCells(faxVisibleProperty, sentToFax);
        GridPaneUtils.manageGridCells(sentMethodGrid, mailVisibleProperty, sentByMail);
        JfxUtils.bindDisplayed(emailCcVisibleProperty, sentToEmailCc);

        // The method radio buttons are only shown when more than one delivery method is available
        BooleanBinding moreThanOneVisible = Bindings.and(emailVisibleProperty, faxVisibleProperty)
                .or(emailVisibleProperty.and(mailVisibleProperty).or(faxVisibleProperty.and(mailVisibleProperty)));

        // With the initial flags (email true, fax false, mail false) every pair is false, so all
        // three radio buttons stay hidden. Setting fax to true makes the email-and-fax pair true
        // and shows them.
        JfxUtils.bindDisplayed(moreThanOneVisible, sentByEmail, sentByFax, sentByMail);

    }

}
