/*
 * Backs the UserAction FXML view. The @FXML fields come from the FXML and userComboHelper comes
 * from injection. The @Bind annotations tie the user combo and the date field to the UserAction_mm
 * properties of the object held in userAction, which is marked @BindModel. The title and label
 * accessors just forward to fieldSetLayout and the label nodes. In postInit the grid is disabled
 * whenever no UserAction is set, and the user combo is filled.
 */
package com.ralvanex.yam.ui.jfx.user.action;

import com.ralvanex.jfx.bind.Bind;
import com.ralvanex.jfx.bind.BindModel;
import com.ralvanex.jfx.bind.BindingController;
import com.ralvanex.jfx.bind.converter.DateCalendarConverter;
import com.ralvanex.jfx.bind.filter.DateKeystrokeFilter;
import com.ralvanex.jfx.scene.control.CalendarTextField;
import com.ralvanex.jfx.scene.control.FieldSetLayout;
import com.ralvanex.yam.model.user.User;
import com.ralvanex.yam.model.user.action.UserAction;
import com.ralvanex.yam.model.user.action.UserAction_mm;
import com.ralvanex.yam.ui.jfx.user.UserComboHelper;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.StringProperty;
import javafx.fxml.FXML;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.layout.GridPane;

import javax.inject.Inject;

public class UserActionController extends BindingController {

  @Inject
  private UserComboHelper userComboHelper;

  @FXML
  private FieldSetLayout fieldSetLayout;

  public GridPane getGrid() {
    return grid;
  }

  @FXML
  private GridPane grid;

  @FXML
  private Label userLabel;

  @FXML
  private Label dateLabel;
  
  public ComboBox<User> getUser() {
    return user;
  }

  @FXML
  @Bind(property = UserAction_mm.user.class)
  private ComboBox<User> user;

  public CalendarTextField getDate() {
    return date;
  }

  /**
   * Besides the property, this binding names a converter and a keystroke filter for the date
   * field.
   */
  @FXML
  @Bind(property = UserAction_mm.date.class, converter = DateCalendarConverter.class, keystrokeFilter = DateKeystrokeFilter.class)
  private CalendarTextField date;

  public ObjectProperty<UserAction> userActionProperty() {
    return userAction;
  }

  /**
   * The field is final, so every caller of userActionProperty() gets the same property object and
   * only its value changes.
   */
  @BindModel
  private final ObjectProperty<UserAction> userAction = new SimpleObjectProperty<>();

  public void setTitle(String title) {
    fieldSetLayout.setTitle(title);
  }

  public String getTitle() {
    return fieldSetLayout.getTitle();
  }

  public StringProperty titleProperty() {
    return fieldSetLayout.titleProperty();
  }

  public void setUserLabel(String userLabel) {
    this.userLabel.setText(userLabel);
  }

  public String getUserLabel() {
    return userLabel.getText();
  }

  public StringProperty userLabelProperty() {
    return userLabel.textProperty();
  }

  public void setDateLabel(String dateLabel) {
    this.dateLabel.setText(dateLabel);
  }

  public String getDateLabel() {
    return dateLabel.getText();
  }

  public StringProperty dateLabelProperty() {
    return dateLabel.textProperty();
  }


  public UserAction getUserAction() {
    return userAction.get();
  }

  /**
   * The parameter is named delivery but holds the UserAction to edit; null leaves the grid
   * disabled.
   */
  public void setUserAction(UserAction delivery) {
    this.userAction.set(delivery);
  }


  /**
   * Nothing is prepared here; all setup sits in postInit.
   */
  @Override
  protected void init() {
  }

  @Override
  protected void postInit() {
    // The binding keeps disable in step with the model: with a null userAction the grid is
    // disabled, and with any non-null one it is enabled. Because disable is bound, calling
    // setDisable on the grid later would throw.
    grid.disableProperty().bind(userAction.isNull());
    // Fills the user combo through the shared helper, passing true.
    userComboHelper.initUserCombo(user, true);
  }
}
