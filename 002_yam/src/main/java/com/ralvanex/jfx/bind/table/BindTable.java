package com.ralvanex.jfx.bind.table;

import com.ralvanex.util.metamodel.MetaModelProperty;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Binds the items of the annotated TableView to a list property of the form's model, each item
 * shown in a row of the given class.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface BindTable {

    Class<? extends MetaModelProperty> property();

    Class<? extends BindingTableRow> tableRow();
}
