/*
 * Lists the properties of DocumentDelivery for the metamodel library. DocumentDelivery_mm binds
 * the entity class through its superclass constructor. Each nested class passes the same entity
 * class, a value type and a property name to MetaModelProperty. In every nested class the name
 * string equals the class name, and each class holds one eagerly built static INSTANCE. Code can
 * therefore refer to a property as, say, email.INSTANCE and get a typed, named handle without
 * repeating the string.
 */
package com.ralvanex.yam.model.delivery;

import com.ralvanex.util.metamodel.MetaModel;
import com.ralvanex.util.metamodel.MetaModelProperty;
import com.ralvanex.yam.model.phone.PhoneNumber;
import com.ralvanex.yam.model.user.User;

import java.util.Date;
import java.util.List;

public class DocumentDelivery_mm extends MetaModel {

    /**
     * Created when the class is first initialized; the public constructor still allows further,
     * separate instances.
     */
    public static final DocumentDelivery_mm INSTANCE = new DocumentDelivery_mm();

    public DocumentDelivery_mm() {
        super(DocumentDelivery.class);
    }

    public static class date extends MetaModelProperty {

        public static final date INSTANCE = new date();

        public date() {
            // Typed as java.util.Date rather than a java.time class.
            super(DocumentDelivery.class, Date.class, "date");
        }
    }

    public static class delivered extends MetaModelProperty {

        public static final delivered INSTANCE = new delivered();

        public delivered() {
            // The four delivery flags, delivered and the three per-channel ones, are all
            // registered with the boxed Boolean type, not boolean.
            super(DocumentDelivery.class, Boolean.class, "delivered");
        }
    }

    public static class deliveredByEmail extends MetaModelProperty {

        public static final deliveredByEmail INSTANCE = new deliveredByEmail();

        public deliveredByEmail() {
            super(DocumentDelivery.class, Boolean.class, "deliveredByEmail");
        }
    }

    public static class deliveredByFax extends MetaModelProperty {

        public static final deliveredByFax INSTANCE = new deliveredByFax();

        public deliveredByFax() {
            super(DocumentDelivery.class, Boolean.class, "deliveredByFax");
        }
    }

    public static class deliveredBySurfaceMail extends MetaModelProperty {

        public static final deliveredBySurfaceMail INSTANCE = new deliveredBySurfaceMail();

        public deliveredBySurfaceMail() {
            super(DocumentDelivery.class, Boolean.class, "deliveredBySurfaceMail");
        }
    }

    public static class dmsEmailAttachments extends MetaModelProperty {

        public static final dmsEmailAttachments INSTANCE = new dmsEmailAttachments();

        public dmsEmailAttachments() {
            // List.class is the raw type, so neither attachment list records its element type
            // here; the element class has to be known from the entity itself.
            super(DocumentDelivery.class, List.class, "dmsEmailAttachments");
        }
    }

    public static class email extends MetaModelProperty {

        public static final email INSTANCE = new email();

        public email() {
            super(DocumentDelivery.class, String.class, "email");
        }
    }

    public static class emailAddressesOnly extends MetaModelProperty {

        public static final emailAddressesOnly INSTANCE = new emailAddressesOnly();

        public emailAddressesOnly() {
            // Array-typed, unlike email, which is a single String; the metamodel keeps the two as
            // separate properties with different value types.
            super(DocumentDelivery.class, String[].class, "emailAddressesOnly");
        }
    }

    public static class emailAttachments extends MetaModelProperty {

        public static final emailAttachments INSTANCE = new emailAttachments();

        public emailAttachments() {
            super(DocumentDelivery.class, List.class, "emailAttachments");
        }
    }

    public static class emailCc extends MetaModelProperty {

        public static final emailCc INSTANCE = new emailCc();

        public emailCc() {
            super(DocumentDelivery.class, String.class, "emailCc");
        }
    }

    public static class emailCcAddresses extends MetaModelProperty {

        public static final emailCcAddresses INSTANCE = new emailCcAddresses();

        public emailCcAddresses() {
            // Same split as for the main recipient: emailCc is a String and emailCcAddresses a
            // String[].
            super(DocumentDelivery.class, String[].class, "emailCcAddresses");
        }
    }

    public static class emailCcValid extends MetaModelProperty {

        public static final emailCcValid INSTANCE = new emailCcValid();

        public emailCcValid() {
            // The validity flags emailValid, emailCcValid and faxValid are separate Boolean
            // properties, and nothing in this file derives them from the address properties.
            super(DocumentDelivery.class, Boolean.class, "emailCcValid");
        }
    }

    public static class emailText extends MetaModelProperty {

        public static final emailText INSTANCE = new emailText();

        public emailText() {
            super(DocumentDelivery.class, String.class, "emailText");
        }
    }

    public static class emailValid extends MetaModelProperty {

        public static final emailValid INSTANCE = new emailValid();

        public emailValid() {
            super(DocumentDelivery.class, Boolean.class, "emailValid");
        }
    }

    public static class fax extends MetaModelProperty {

        public static final fax INSTANCE = new fax();

        public fax() {
            // Typed with PhoneNumber from the phone model package rather than String.
            super(DocumentDelivery.class, PhoneNumber.class, "fax");
        }
    }

    public static class faxValid extends MetaModelProperty {

        public static final faxValid INSTANCE = new faxValid();

        public faxValid() {
            super(DocumentDelivery.class, Boolean.class, "faxValid");
        }
    }

    public static class firstEmailAddressOnly extends MetaModelProperty {

        public static final firstEmailAddressOnly INSTANCE = new firstEmailAddressOnly();

        public firstEmailAddressOnly() {
            // A single String, in contrast to the array-typed emailAddressesOnly.
            super(DocumentDelivery.class, String.class, "firstEmailAddressOnly");
        }
    }

    public static class method extends MetaModelProperty {

        public static final method INSTANCE = new method();

        public method() {
            super(DocumentDelivery.class, DocumentDeliveryMethod.class, "method");
        }
    }

    public static class sentTo extends MetaModelProperty {

        public static final sentTo INSTANCE = new sentTo();

        public sentTo() {
            // Declared with Object.class, the widest type, so the descriptor places no limit on
            // what sentTo holds; sentToDisplayValue below is a separate String property.
            super(DocumentDelivery.class, Object.class, "sentTo");
        }
    }

    public static class sentToDisplayValue extends MetaModelProperty {

        public static final sentToDisplayValue INSTANCE = new sentToDisplayValue();

        public sentToDisplayValue() {
            super(DocumentDelivery.class, String.class, "sentToDisplayValue");
        }
    }

    public static class toContactId extends MetaModelProperty {

        public static final toContactId INSTANCE = new toContactId();

        public toContactId() {
            // Registered as Long, unlike user, which is registered with the User entity type.
            super(DocumentDelivery.class, Long.class, "toContactId");
        }
    }

    public static class user extends MetaModelProperty {

        public static final user INSTANCE = new user();

        public user() {
            super(DocumentDelivery.class, User.class, "user");
        }
    }
}
