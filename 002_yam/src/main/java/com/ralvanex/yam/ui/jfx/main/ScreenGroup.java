/*
 * Gathers screen definitions under one group name, and the main controller draws each group as a
 * titled row of buttons. getScreens returns the backing list itself, not a copy.
 */
package com.ralvanex.yam.ui.jfx.main;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import lombok.NonNull;

public class ScreenGroup {

    private final String name;

    private final List<ScreenDefinition> screens = new ArrayList();

    public ScreenGroup(String name, ScreenDefinition... screens) {
        this.name = name;
        this.screens.addAll(Arrays.asList(screens));
    }

    public void addScreen(@NonNull ScreenDefinition sd) {
        screens.add(sd);
    }

    public String getName() {
        return name;
    }

    public List<ScreenDefinition> getScreens() {
        return screens;
    }
}
