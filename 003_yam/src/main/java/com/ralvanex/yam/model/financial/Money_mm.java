/*
 * Describes Money's properties as singleton objects. Each one records the owning class, the
 * property's Java type and its name.
 */
package com.ralvanex.yam.model.financial;

import com.ralvanex.util.metamodel.MetaModel;
import com.ralvanex.util.metamodel.MetaModelProperty;

import java.math.BigDecimal;
import java.util.Currency;

@SuppressWarnings("unused")
public class Money_mm extends MetaModel {

    public static final Money_mm INSTANCE = new Money_mm();

    /**
     * The public constructor allows instances besides INSTANCE.
     */
    public Money_mm() { super(Money.class); }
    
    public static class amount extends MetaModelProperty {

        public static final amount INSTANCE = new amount();

        public amount() { super(Money.class, BigDecimal.class, "amount"); }
    }

    /**
     * Money has no amountString field. This property pairs with getAmountString and
     * setAmountString, which format and parse the amount using the currency's formats.
     */
    public static class amountString extends MetaModelProperty {

        public static final amountString INSTANCE = new amountString();

        public amountString() { super(Money.class, String.class, "amountString"); }
    }

    public static class currency extends MetaModelProperty {

        public static final currency INSTANCE = new currency();

        public currency() { super(Money.class, Currency.class, "currency"); }
    }

    /**
     * This property has only a getter, getDisplayValue, which returns null when the amount is
     * null.
     */
    public static class displayValue extends MetaModelProperty {

        public static final displayValue INSTANCE = new displayValue();

        public displayValue() { super(Money.class, String.class, "displayValue"); }
    }

    /**
     * This property maps to isZero, which counts a null amount as zero. The "is" getter is why the
     * name has no prefix and the type is Boolean.
     */
    public static class zero extends MetaModelProperty {

        public static final zero INSTANCE = new zero();

        public zero() { super(Money.class, Boolean.class, "zero"); }
    }
}
