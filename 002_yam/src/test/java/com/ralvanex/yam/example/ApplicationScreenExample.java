/*
 * Builds a JavaFX window by hand from the client's controls: a bound notes form, a money field, an
 * auto-complete phone type combo, a tax combo, a search result with highlighted matches and
 * document buttons. Weld starts first with discovery off and only three bean classes added, then
 * Platform.startup builds the stage on the JavaFX application thread. The close button checks the
 * form's canNavigateAway first, so the form's change tracking decides whether the application
 * exits.
 */
package com.ralvanex.yam.example;

import com.ralvanex.jfx.bind.Bind;
import com.ralvanex.jfx.bind.Binder;
import com.ralvanex.yam.model.document.DocumentFormat;
import com.ralvanex.yam.model.phone.PhoneNumberType;
import com.ralvanex.yam.model.user.User;
import com.ralvanex.yam.model.user.User_mm;
import com.ralvanex.yam.tech.ValidatorProducer;
import com.ralvanex.yam.tech.jfx.format.SearchFormatUtils;
import com.ralvanex.yam.ui.jfx.controller.AbstractController;
import com.ralvanex.yam.ui.jfx.document.DocumentUtils;
import com.ralvanex.yam.ui.jfx.financial.CurrencyUtils;
import com.ralvanex.yam.ui.jfx.financial.tax.TaxComboHelper;
import com.ralvanex.yam.ui.jfx.scene.control.AutoCompleteTextFieldComboBox;
import com.ralvanex.yam.ui.jfx.scene.control.MoneyField;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;

import javafx.application.Platform;
import javafx.collections.FXCollections;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.stage.Stage;

import org.jboss.weld.environment.se.Weld;

/**
 * An application screen built from the client's library pieces (README "Building blocks for
 * application screens"): a form guarded against leaving it modified, a money field, an
 * auto-complete combo, a tax combo, a highlighted search result and document buttons that open a
 * generated document. Run: {@code mvn -q -f 002_yam/pom.xml test-compile exec:java
 * -Dexec.classpathScope=test -Dexec.mainClass=com.ralvanex.yam.example.ApplicationScreenExample}
 */
public class ApplicationScreenExample {

    /**
     * The screen's form: notes of a user, bound by the binding framework.
     */
    static class NotesForm extends AbstractController<User> {

        /**
         * The annotation names the bound property through the metamodel class User_mm.notes, not
         * through a string, so the field follows the notes property of the form's User model.
         */
        @Bind(property = User_mm.notes.class)
        final TextField notes = new TextField();

        /**
         * Call edit before the form is used: initialize runs first and only then does the user
         * become the model.
         */
        void edit(User user) {
            initialize();
            setModel(user);
        }
    }

    public static void main(String[] args) {
        // Discovery is off, so Binder, ValidatorProducer and CurrencyUtils are the only bean
        // classes, and the container is up before Platform.startup builds any control.
        new Weld().disableDiscovery().addBeanClasses(Binder.class, ValidatorProducer.class, CurrencyUtils.class).initialize();
        // Platform.startup may be called only once per JVM; the lambda runs on the JavaFX
        // application thread after the toolkit has started.
        Platform.startup(() -> {
            NotesForm form = new NotesForm();
            form.edit(new User());

            AutoCompleteTextFieldComboBox<PhoneNumberType> phoneType = new AutoCompleteTextFieldComboBox<>();
            phoneType.setItems(FXCollections.observableArrayList(PhoneNumberType.values()));
            BigDecimal gst = new BigDecimal("0.10");
            // The same 0.10 value is one of the combo's two items, next to zero, and is also the
            // second argument to prepareTaxCombo.
            ComboBox<BigDecimal> tax = TaxComboHelper.prepareTaxCombo(new ComboBox<>(FXCollections.observableArrayList(BigDecimal.ZERO, gst)), gst);

            // Each search term goes in as an element of a String array; this one term is checked
            // against both the title and the notes attribute.
            VBox result = new VBox(SearchFormatUtils.formatTitle(null, "Invoice 12 for Smith", new String[]{"smith"}, false, null));
            SearchFormatUtils.addAttributeIfMatching(result, "Notes", "Paid by Mr Smith", new String[]{"smith"});

            byte[] document = "A generated document".getBytes(StandardCharsets.UTF_8);
            HBox documents = new HBox(5);
            // createButtons makes a button for each listed format, PDF and ODT, and hands the
            // chosen format to the lambda, which opens the same UTF-8 bytes titled Example.
            documents.getChildren().addAll(DocumentUtils.createButtons(format -> DocumentUtils.openDocument(document, "Example", format), DocumentFormat.PDF, DocumentFormat.ODT));

            Button close = new Button("Close");
            Stage stage = new Stage();
            // asks first when the notes were changed
            close.setOnAction(e -> {
                // When canNavigateAway returns false the window stays open and the toolkit keeps
                // running.
                if (form.canNavigateAway()) {
                    Platform.exit();
                }
            });
            VBox root = new VBox(8, new Label("Notes"), form.notes, new Label("Amount"), new MoneyField(),
                    new Label("Phone type"), phoneType, new Label("Tax"), tax, result, documents, close);
            root.setStyle("-fx-padding: 10");
            stage.setScene(new Scene(root, 420, 480));
            stage.setTitle("Application screen example");
            stage.show();
        });
    }
}
