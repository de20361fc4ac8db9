package com.ralvanex.util.model;

/**
 * An object that can be active or inactive (e.g. trashed).
 */
public interface Activatable {

    boolean isActive();
}
