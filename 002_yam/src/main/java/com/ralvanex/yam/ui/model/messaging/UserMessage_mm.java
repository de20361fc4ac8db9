/*
 * A metamodel for UserMessage in which each nested class describes one property by name and value
 * type. Each class also has a shared INSTANCE. With it, code can refer to a property by class
 * instead of by string, the way the @Bind annotations use UserAction_mm.
 */
package com.ralvanex.yam.ui.model.messaging;

import com.ralvanex.util.metamodel.MetaModel;
import com.ralvanex.util.metamodel.MetaModelProperty;

import java.util.List;

public class UserMessage_mm extends MetaModel {

  public static final UserMessage_mm INSTANCE = new UserMessage_mm();

  public UserMessage_mm() {
    super(UserMessage.class);
  }

  /**
   * Like emailAllUsers, this property is typed as Boolean.
   */
  public static class appMessage extends MetaModelProperty {

    public static final appMessage INSTANCE = new appMessage();

    public appMessage() {
      super(UserMessage.class, Boolean.class, "appMessage");
    }
  }

  public static class body extends MetaModelProperty {

    public static final body INSTANCE = new body();

    public body() {
      super(UserMessage.class, String.class, "body");
    }
  }

  public static class emailAllUsers extends MetaModelProperty {

    public static final emailAllUsers INSTANCE = new emailAllUsers();

    public emailAllUsers() {
      super(UserMessage.class, Boolean.class, "emailAllUsers");
    }
  }

  public static class subject extends MetaModelProperty {

    public static final subject INSTANCE = new subject();

    public subject() {
      super(UserMessage.class, String.class, "subject");
    }
  }

  /**
   * The property is declared with a raw List type, so no element type is recorded.
   */
  public static class users extends MetaModelProperty {

    public static final users INSTANCE = new users();

    public users() {
      super(UserMessage.class, List.class, "users");
    }
  }

}
