/*
 * Defines a metamodel for Media: one shared Media_mm INSTANCE built around Media.class, plus one
 * nested class per property. Each nested class passes its owner, value type and property name to
 * MetaModelProperty.
 */
package com.ralvanex.yam.model.media;

import com.ralvanex.util.metamodel.MetaModel;
import com.ralvanex.util.metamodel.MetaModelProperty;

import java.util.Date;

public class Media_mm extends MetaModel {

    public static final Media_mm INSTANCE = new Media_mm();

    public static class content extends MetaModelProperty {

        public static final content INSTANCE = new content();

        public content() {
            // The value type is byte[].class, so this property describes raw binary content rather
            // than a boxed or text value.
            super(Media.class, byte[].class, "content");
        }
    }

    public static class id extends MetaModelProperty {

        public static final id INSTANCE = new id();

        public id() {
            super(Media.class, Long.class, "id");
        }
    }

    public static class lastModified extends MetaModelProperty {

        public static final lastModified INSTANCE = new lastModified();

        public lastModified() {
            super(Media.class, Date.class, "lastModified");
        }
    }

    public Media_mm() {
        super(Media.class);
    }

}
