/*
 * Combines a list of boolean expressions into one observable boolean by ORing or ANDing their
 * current values, and becomes invalid whenever any of them changes.
 */
package com.ralvanex.jfx.binding;

import java.util.ArrayList;
import java.util.List;

import javafx.beans.Observable;
import javafx.beans.binding.BooleanBinding;
import javafx.beans.binding.BooleanExpression;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

/**
 * The OR or the AND of a list of booleans, recomputed when any of them changes.
 */
public class BooleanArrayBinding extends BooleanBinding {

    /** How the values are combined. */
    public enum BindingMode {
        OR, AND
    }

    private final BindingMode mode;
    private final List<BooleanExpression> values;

    public BooleanArrayBinding(BindingMode mode, List<? extends BooleanExpression> values) {
        this.mode = mode;
        // Copies the list so that later changes to the caller's list neither add nor drop
        // dependencies, and dispose unbinds exactly what was bound.
        this.values = new ArrayList<>(values);
        bind(this.values.toArray(new Observable[0]));
    }

    @Override
    protected boolean computeValue() {
        // With an empty list, OR gives false and AND gives true, as anyMatch and allMatch do.
        if (mode == BindingMode.OR) {
            return values.stream().anyMatch(BooleanExpression::get);
        }
        return values.stream().allMatch(BooleanExpression::get);
    }

    @Override
    public ObservableList<?> getDependencies() {
        return FXCollections.unmodifiableObservableList(FXCollections.observableArrayList(values));
    }

    @Override
    public void dispose() {
        unbind(values.toArray(new Observable[0]));
    }
}
