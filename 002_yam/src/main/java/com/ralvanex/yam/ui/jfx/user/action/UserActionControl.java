/*
 * A VBox-based control built from the UserAction FXML view, whose every public method hands off to
 * its UserActionController. It exposes the edited UserAction as its value, plus the fieldset title
 * and the user and date label texts as JavaFX properties. The static block registers a node model
 * so generic binding code can reach the value property.
 */
package com.ralvanex.yam.ui.jfx.user.action;

import com.ralvanex.jfx.bind.nodemodel.NodeModelFactory;
import com.ralvanex.jfx.scene.control.CalendarTextField;
import com.ralvanex.jfx.scene.control.FxmlVBoxControl;
import com.ralvanex.yam.model.user.action.UserAction;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.StringProperty;

public class UserActionControl extends FxmlVBoxControl<UserActionController> {

  static {
    // Runs once, when the class is initialized and before any instance exists, so the factory
    // already maps this control type to the node model that returns valueProperty().
    NodeModelFactory.registerNodeModel(UserActionControl.class, UserActionControlNodeModel.class);
  }

  public UserActionControl() {
    super("/user/action/UserAction.fxml", UserActionController.class);
  }

  public void setTitle(String title) {
    getController().setTitle(title);
  }

  public String getTitle() {
    return getController().getTitle();
  }

  public StringProperty titleProperty() {
    return getController().titleProperty();
  }

  /**
   * A null value disables the control's grid, through the binding set up in the controller's
   * postInit.
   */
  public void setValue(UserAction value) {
    getController().setUserAction(value);
  }

  public UserAction getValue() {
    return getController().getUserAction();

  }

  public ObjectProperty<UserAction> valueProperty() {
    return getController().userActionProperty();
  }

  public String getUserLabel() {
    return getController().getUserLabel();
  }

  public void setUserLabel(String label) {
    getController().setUserLabel(label);
  }

  public StringProperty userLabelProperty() {
    return getController().userLabelProperty();

  }

  public String getDateLabel() {
    return getController().getDateLabel();
  }

  public void setDateLabel(String dateLabel) {
    getController().setDateLabel(dateLabel);
  }

  public StringProperty dateLabelProperty() {
    return getController().dateLabelProperty();

  }

  /**
   * Hands out the date field itself, so callers can configure it directly.
   */
  public CalendarTextField getDateField() {
    return getController().getDate();
  }

}
