/*
 * Describes the properties of AbnSearchResultImpl at runtime as a metamodel. A singleton MetaModel
 * stands for the class itself. Each property gets a nested MetaModelProperty subclass with its own
 * INSTANCE singleton, built from the owning class, the property's Java type and the property name
 * as a string. Callers can refer to a property through a class such as
 * AbnSearchResultImpl_mm.abn.INSTANCE instead of writing the name as text.
 */
package com.ralvanex.yam.model.company;

import com.ralvanex.util.metamodel.MetaModel;
import com.ralvanex.util.metamodel.MetaModelProperty;

import java.text.DateFormat;
import java.util.Date;

/**
 * Metamodel for AbnSearchResultImpl as a whole; every nested property class below passes that same
 * class as its owner.
 */
public class AbnSearchResultImpl_mm extends MetaModel {
    public AbnSearchResultImpl_mm() {
        // Hands the described class to MetaModel; nothing else is set up here.
        super(AbnSearchResultImpl.class);
    }
    /**
     * Created when this class is initialised. The public constructor still lets other code build
     * more instances, so only this field is a shared singleton.
     */
    public static final AbnSearchResultImpl_mm INSTANCE = new AbnSearchResultImpl_mm();

    // String abn
    public static class abn extends MetaModelProperty {
        public abn() {
            // The compiler does not check this name literal against AbnSearchResultImpl, so
            // renaming the property there does not show up here, and the literal has to be edited
            // by hand.
            super(AbnSearchResultImpl.class, String.class, "abn");
        }
        /**
         * The nested classes follow one pattern: a no-argument constructor plus a singleton
         * created when the nested class is initialised.
         */
        public static final abn INSTANCE = new abn();
    }

    // String abrURL
    public static class abrURL extends MetaModelProperty {
        public abrURL() {
            super(AbnSearchResultImpl.class, String.class, "abrURL");
        }
        public static final abrURL INSTANCE = new abrURL();
    }

    // String asicNumber
    public static class asicNumber extends MetaModelProperty {
        public asicNumber() {
            super(AbnSearchResultImpl.class, String.class, "asicNumber");
        }
        public static final asicNumber INSTANCE = new asicNumber();
    }

    // String asicURL
    public static class asicURL extends MetaModelProperty {
        public asicURL() {
            super(AbnSearchResultImpl.class, String.class, "asicURL");
        }
        public static final asicURL INSTANCE = new asicURL();
    }

    // Boolean current
    public static class current extends MetaModelProperty {
        public current() {
            // Registered as the Boolean wrapper type, not primitive boolean, so the declared type
            // allows null.
            super(AbnSearchResultImpl.class, Boolean.class, "current");
        }
        public static final current INSTANCE = new current();
    }

    // DateFormat dateFormat
    public static class dateFormat extends MetaModelProperty {
        public dateFormat() {
            // A DateFormat is registered like any data property, so code that walks this metamodel
            // sees it next to the data fields.
            super(AbnSearchResultImpl.class, DateFormat.class, "dateFormat");
        }
        public static final dateFormat INSTANCE = new dateFormat();
    }

    // EntityStatus entityStatus
    public static class entityStatus extends MetaModelProperty {
        public entityStatus() {
            // The type is the EntityStatus type nested inside AbnSearchResultImpl, not a top-level
            // class.
            super(AbnSearchResultImpl.class, AbnSearchResultImpl.EntityStatus.class, "entityStatus");
        }
        public static final entityStatus INSTANCE = new entityStatus();
    }

    // String entityTypeDescription
    public static class entityTypeDescription extends MetaModelProperty {
        public entityTypeDescription() {
            super(AbnSearchResultImpl.class, String.class, "entityTypeDescription");
        }
        public static final entityTypeDescription INSTANCE = new entityTypeDescription();
    }

    // Boolean exception
    public static class exception extends MetaModelProperty {
        public exception() {
            // Uses the same Boolean wrapper type as current.
            super(AbnSearchResultImpl.class, Boolean.class, "exception");
        }
        public static final exception INSTANCE = new exception();
    }

    // String exceptionDescription
    public static class exceptionDescription extends MetaModelProperty {
        public exceptionDescription() {
            super(AbnSearchResultImpl.class, String.class, "exceptionDescription");
        }
        public static final exceptionDescription INSTANCE = new exceptionDescription();
    }

    // String mainPostcode
    public static class mainPostcode extends MetaModelProperty {
        public mainPostcode() {
            super(AbnSearchResultImpl.class, String.class, "mainPostcode");
        }
        public static final mainPostcode INSTANCE = new mainPostcode();
    }

    // String mainState
    public static class mainState extends MetaModelProperty {
        public mainState() {
            super(AbnSearchResultImpl.class, String.class, "mainState");
        }
        public static final mainState INSTANCE = new mainState();
    }

    // String mainTradingName
    public static class mainTradingName extends MetaModelProperty {
        public mainTradingName() {
            super(AbnSearchResultImpl.class, String.class, "mainTradingName");
        }
        public static final mainTradingName INSTANCE = new mainTradingName();
    }

    // String organisationName
    public static class organisationName extends MetaModelProperty {
        public organisationName() {
            super(AbnSearchResultImpl.class, String.class, "organisationName");
        }
        public static final organisationName INSTANCE = new organisationName();
    }

    // Date recordLastUpdatedDate
    public static class recordLastUpdatedDate extends MetaModelProperty {
        public recordLastUpdatedDate() {
            // Declared as java.util.Date, not a java.time type.
            super(AbnSearchResultImpl.class, Date.class, "recordLastUpdatedDate");
        }
        public static final recordLastUpdatedDate INSTANCE = new recordLastUpdatedDate();
    }

}
