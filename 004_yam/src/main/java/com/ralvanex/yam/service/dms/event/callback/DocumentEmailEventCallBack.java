package com.ralvanex.yam.service.dms.event.callback;

import com.ralvanex.yam.model.dms.DocumentEmailEvent;
import com.ralvanex.yam.model.dms.Node;

/**
 * Callback that builds a DocumentEmailEvent for a node.
 * 
 * Declared as a functional interface so it can be defined inline with lambda syntax.
 * 
 */
@FunctionalInterface
public interface DocumentEmailEventCallBack<T extends Node> {
    DocumentEmailEvent<T> call(T node);
};
