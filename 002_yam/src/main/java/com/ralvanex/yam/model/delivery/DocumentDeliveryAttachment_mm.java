/*
 * Describes DocumentDeliveryAttachment for the metamodel library. The outer class is bound to that
 * entity class, and each nested class names one property together with its value type. Every class
 * here builds one shared INSTANCE when the class is initialized, so callers can use those static
 * instances instead of constructing new ones.
 */
package com.ralvanex.yam.model.delivery;

import com.ralvanex.util.metamodel.MetaModel;
import com.ralvanex.util.metamodel.MetaModelProperty;

public class DocumentDeliveryAttachment_mm extends MetaModel {

    public static final DocumentDeliveryAttachment_mm INSTANCE = new DocumentDeliveryAttachment_mm();

    public DocumentDeliveryAttachment_mm() {
        super(DocumentDeliveryAttachment.class);
    }

    public static class content extends MetaModelProperty {

        public static final content INSTANCE = new content();

        public content() {
            // The content is registered as a raw byte array, while documentDelivery points back at
            // the DocumentDelivery entity type.
            super(DocumentDeliveryAttachment.class, byte[].class, "content");
        }
    }

    public static class documentDelivery extends MetaModelProperty {

        public static final documentDelivery INSTANCE = new documentDelivery();

        public documentDelivery() {
            super(DocumentDeliveryAttachment.class, DocumentDelivery.class, "documentDelivery");
        }
    }

    public static class fileName extends MetaModelProperty {

        public static final fileName INSTANCE = new fileName();

        public fileName() {
            super(DocumentDeliveryAttachment.class, String.class, "fileName");
        }
    }

    public static class filePath extends MetaModelProperty {

        public static final filePath INSTANCE = new filePath();

        public filePath() {
            super(DocumentDeliveryAttachment.class, String.class, "filePath");
        }
    }
}
