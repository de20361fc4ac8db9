package com.ralvanex.jfx.bind;

import javafx.scene.Node;

import lombok.Getter;

/**
 * The root node of a screen, where the messages and errors for that screen are shown.
 */
public class View {

    @Getter
    private final Node root;

    public View(Node root) {
        this.root = root;
    }
}
