/*
 * Backs the message dialog's FXML form. The text fields and check boxes, plus two standalone
 * boolean properties, are marked with @Bind against UserMessage_mm properties, and the UserMessage
 * they refer to sits in the @BindModel property. MessageDialogControl calls setRootNode before
 * loading the FXML. For each dialog it then calls setUserMessage and setUsers, and calls
 * messageUsers once the dialog returns OK.
 */
package com.ralvanex.yam.ui.jfx.messaging;

import com.ralvanex.jfx.bind.Bind;
import com.ralvanex.jfx.bind.BindModel;
import com.ralvanex.jfx.bind.BindingController;
import com.ralvanex.yam.model.user.User;
import com.ralvanex.yam.service.user.UserService;
import com.ralvanex.yam.ui.model.messaging.UserMessage;
import com.ralvanex.yam.ui.model.messaging.UserMessage_mm;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ListView;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.layout.GridPane;

import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Controller that manages the message dialog that allows sending a message to one or more 
 * users.
 * 
 */
@SuppressWarnings ({"rawtypes", "unchecked"})
public class MessageDialogController extends BindingController {

    private static final Logger log = LoggerFactory.getLogger(MessageDialogController.class);

    private GridPane rootNode;
    
    @FXML    
    @Bind (property = UserMessage_mm.subject.class)
    private TextField subject;
    

    @FXML    
    @Bind (property = UserMessage_mm.body.class)
    private TextArea message;
    

    @FXML    
    @Bind (property = UserMessage_mm.emailAllUsers.class)
    private CheckBox emailAllUsers;

    
    @FXML    
    @Bind (property = UserMessage_mm.appMessage.class)
    private CheckBox appMessage;
    
    @FXML
    private ListView usersListView;
    
    @Inject
    private UserService userService;    
    
    @BindModel
    private final ObjectProperty<UserMessage> userMessage = new SimpleObjectProperty();
    
    // Carries the same @Bind target as the emailAllUsers check box, and appMessageProp below does
    // the same for appMessage.
    @Bind (property = UserMessage_mm.emailAllUsers.class)
    private final BooleanProperty allUsers = new SimpleBooleanProperty();    
    
    @Bind (property = UserMessage_mm.appMessage.class)
    private final BooleanProperty appMessageProp = new SimpleBooleanProperty();
    
    public final void setUserMessage (UserMessage value) {
        userMessage.set(value);
    } 
    
    @Override
    protected void init() {
        log.debug ("init");
    }

    @Override
    protected void postInit() {
    }
 
    // Needs usersListView, which exists only after FXMLLoader.load has injected it. The list
    // passed in becomes the view's items directly.
    public void setUsers (ObservableList<User> users) {
        usersListView.setItems(users);
    }
    
    // Reads the current model, so setUserMessage must have been called first; otherwise
    // userMessage.get() returns null here.
    void messageUsers () {
        log.debug ("selected users= {}", userMessage.get().getUsers());
        log.debug ("all= {}", userMessage.get().isEmailAllUsers());
    }

    // Called by MessageDialogControl with itself, before its FXML is loaded.
    void setRootNode (GridPane rootNode) {
        this.rootNode = rootNode;
    }
}
