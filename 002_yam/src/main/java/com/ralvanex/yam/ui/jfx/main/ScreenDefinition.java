/*
 * Holds the description of one navigable screen: the button title, an optional graphic, the id
 * used to register and navigate to it, the FXML path, and the role enums allowed to see it.
 * YamMainController reads these values to build its navigation buttons.
 */
package com.ralvanex.yam.ui.jfx.main;

import javafx.scene.Node;

import lombok.NonNull;

public class ScreenDefinition {

    private final String title;

    private final Node graphic;

    private final String id;
    
    private final String fxml;
    
    /**
     * An empty array means the screen needs no role, and the controller then keeps its whole group
     * visible to every user.
     */
    private final Enum[] roleIds;

    /**
     * Only the second constructor sets this, so it is null for screens built with the first.
     */
    private String styleClass;

    public ScreenDefinition(@NonNull String title, Node graphic, @NonNull String id, @NonNull String fxml, Enum... roleIds) {
        this.title = title;
        this.graphic = graphic;
        this.id = id;
        this.fxml = fxml;
        this.roleIds = roleIds;
    }

    public ScreenDefinition(@NonNull String title, Node graphic, @NonNull String id,
			@NonNull String styleClass, @NonNull String fxml, Enum... roleIds) {
		this.title = title;
		this.graphic = graphic;
		this.id = id;
		this.styleClass = styleClass;
		this.fxml = fxml;
		this.roleIds = roleIds;
	}

	public String getTitle() {
        return title;
    }

    public Node getGraphic() {
        return graphic;
    }

    public String getId() {
        return id;
    }

    public String getFxml() {
        return fxml;
    }

    public Enum[] getRoleIds() {
        return roleIds;
    }

	public String getStyleClass() {
		return styleClass;
	}

    
    
}
