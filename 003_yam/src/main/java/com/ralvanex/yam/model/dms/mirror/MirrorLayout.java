/*
 * Groups the local mirror with an optional list of shared mirrors.
 */
package com.ralvanex.yam.model.dms.mirror;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MirrorLayout implements Serializable {

    private Mirror local;

    private List<Mirror> shared;

    /**
     * Returns a new list with local first, even if null, then any shared ones; local L with shared
     * [S1, S2] gives [L, S1, S2].
     */
    public List<Mirror> getAll() {
        List<Mirror> ret = new ArrayList<>();
        ret.add(local);
        if (shared != null) {
            ret.addAll(shared);
        }
        return ret;
    }
    

    public MirrorLayout(Mirror local, List<Mirror> shared) {
        this.local = local;
        this.shared = shared;
    }

    public Mirror getLocal() {
        return local;
    }

    /**
     * Returns the stored list itself, which may be null.
     */
    public List<Mirror> getShared() {
        return shared;
    }

}
