package com.ralvanex.util.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Filters {@link Activatable}s by their active state.
 */
public final class ActivePredicate {

    private ActivePredicate() {
    }

    /**
     * @return a new list of the active elements, in their order
     */
    public static <T extends Activatable> List<T> list(List<T> in) {
        List<T> ret = new ArrayList<>();
        for (T t : in) {
            if (t != null && t.isActive()) {
                ret.add(t);
            }
        }
        return ret;
    }
}
