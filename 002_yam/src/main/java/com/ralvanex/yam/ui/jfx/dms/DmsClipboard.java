/*
 * Application-wide clipboard for DMS nodes. Each cut or copy replaces the whole content with the
 * given nodes and records in the cut flag which of the two filled it. The single-node overloads
 * wrap the node in a singleton. Duplicates collapse under Node equality in the set.
 */
package com.ralvanex.yam.ui.jfx.dms;

import com.ralvanex.yam.model.Base;
import com.ralvanex.yam.model.dms.Node;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import javax.enterprise.context.ApplicationScoped;

/**
 * Holds a set of DMS nodes and the state of whether they have been added by
 * using Copy or Cut to the clipboard.
 */
@ApplicationScoped
public class DmsClipboard {

    private final Set<Node> content = new HashSet<Node>();

    private boolean cut = false;

    public void cut(Node item) {
        cut(Collections.singleton(item));
    }

    public void cut(Collection<Node> items) {
        // Clearing first makes each call a replacement; for example, cutting {A} after copying {B,
        // C} leaves just {A} with cut true.
        content.clear();
        content.addAll(items);
        cut = true;
    }

    public void copy(Node node) {
        copy(Collections.singleton(node));
    }

    public void copy(Collection<Node> nodes) {
        content.clear();
        content.addAll(nodes);
        cut = false;
    }

    public synchronized void clear() {
        content.clear();
        cut = false;
    }

    public boolean isEmpty() {
        return content.isEmpty();
    }

    public Set<Node> getContent() {
        // Returns a new set, so callers changing it leave the held content untouched.
        return new HashSet<>(content);
    }

    public int size() {
        return content.size();
    }

    public long[] getContentIds() {
        return Base.getIds(content);
    }

    public boolean isCut() {
        return cut;
    }

}
