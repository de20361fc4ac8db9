package com.ralvanex.jfx.bind;

import com.ralvanex.jfx.bind.converter.Converter;
import com.ralvanex.jfx.bind.filter.KeystrokeFilter;
import com.ralvanex.util.metamodel.MetaModelProperty;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Binds the annotated node (a control, a ToggleGroup or a Property) to a property of the form's
 * model both ways.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Bind {

    /** The model property, as a metamodel class such as {@code Folder_mm.title.class}. */
    Class<? extends MetaModelProperty> property();

    /** The converter between model and node values; {@code Converter.class} means the default. */
    Class<? extends Converter> converter() default Converter.class;

    /** The filter applied to the typed text; {@code KeystrokeFilter.class} means none. */
    Class<? extends KeystrokeFilter> keystrokeFilter() default KeystrokeFilter.class;

    /** The id of the {@link BindModel} this node is bound to. */
    String id() default "";

    /** False keeps the node from being re-read from the model after another node was edited. */
    boolean bindFromModelOnChange() default true;
}
