package com.ralvanex.yam.model.financial;

import com.ralvanex.util.financial.CurrencyUtils;
import com.ralvanex.util.formatting.Displayable;
import com.ralvanex.util.jpa.eclipselink.converter.CurrencyConverter;
import com.ralvanex.util.lang.Nvl;
import com.ralvanex.yam.model.location.Country;

import java.io.Serializable;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.ParsePosition;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Currency;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import javax.persistence.Access;
import javax.persistence.AccessType;
import javax.persistence.Column;
import javax.persistence.Embeddable;
import javax.persistence.Transient;
import javax.validation.constraints.DecimalMax;
import javax.validation.constraints.DecimalMin;
import javax.validation.constraints.NotNull;

import lombok.Getter;
import lombok.NonNull;
import lombok.Setter;

import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Validate;
import org.eclipse.persistence.annotations.Convert;
import org.eclipse.persistence.annotations.Converter;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A utility class for dealing with Money.
 * <ul>
 * <li>Comparable, with the functions add and subtract. Currency conversion
 * is not implemented.
 * <li>Rounds the amount to the currency's decimal places when constructing a
 * Money object, using the rounding mode (HALF_EVEN by default).
 * </ul>
 * <p>
 * At the moment Money is not designed to be changed it is best to use a new
 * money object each time a currency value needs to be altered.
 */
@Embeddable
@Access(AccessType.FIELD)
@MoneyAmount
public class Money implements Serializable, Comparable<Money>, Displayable, Cloneable{

    private static final Logger log = LoggerFactory.getLogger(Money.class);
    
    /**
     * Read from the JVM default locale when the class loads (AUD when that locale names no
     * country, e.g. under LANG=C). Changing it through the setter affects every later
     * construction that passes no currency.
     */
    @Setter private static Currency defaultCurrency = Locale.getDefault().getCountry().isEmpty() ? Currency.getInstance("AUD") : Currency.getInstance(Locale.getDefault());
    @Getter @Setter private static RoundingMode defaultRoundingMode = RoundingMode.HALF_EVEN;
    
    /**
     * Bounds apply only when validated, for example on persist. Negative results from subtract or
     * negate fail the minimum of 0.
     */
    @DecimalMax("9999999.99")
    @DecimalMin("0")
    @Column(name = "AMOUNT")
    @Getter @Setter
    @NotNull
    private BigDecimal amount = null;
    
    @Column(name = "CURRENCY")
    @Converter(name = "currencyConverter", 
               converterClass = CurrencyConverter.class)
    @Convert("currencyConverter")
    @Getter @Setter
    @NotNull
    private Currency currency = null;

    /**
     * This field is not persisted, so instances loaded through JPA or made by the copy constructor
     * get the default that is current when they are created.
     */
    @Transient
    private RoundingMode roundingMode = defaultRoundingMode;

    /**
     * No-arg constructor for JPA.
     */
    protected Money() {}

    /**
     * Creates a copy of the provided money object
     * @param money a non-null money
     */
    public Money(Money money){
        this.amount = Nvl.nvl(money.getAmount());
        // The copy takes the source amount as it stands, without rescaling, and does not take the
        // source's rounding mode.
        this.currency = money.getCurrency();
    }
    
    /**
     * Creates a new money object
     * @param amount a non-null decimal number
     * @param currency an optional currency
     * @param roundingMode an optional rounding mode
     */
    public Money(BigDecimal amount, Currency currency, RoundingMode roundingMode) {
        Validate.notNull(amount);

        if (currency == null) {
            this.currency = defaultCurrency;
        } else {
            this.currency = currency;
        }

        if (roundingMode == null) {
            this.roundingMode = defaultRoundingMode;
        } else {
            this.roundingMode = roundingMode;
        }

        // The amount is rounded to the currency's fraction digits. For example, 10.5 in a currency
        // with 0 digits becomes 10 under HALF_EVEN, and 1.005 with 2 digits becomes 1.00.
        this.amount = amount.setScale(this.currency.getDefaultFractionDigits(), this.roundingMode);
    }

    /**
     * Creates a new money object
     * @param amount a non-null decimal number
     * @param currency an optional currency
     */
    public Money(BigDecimal amount, Currency currency) {
        this(amount, currency, null);
    }

    /**
     * Creates a new money object
     * @param amount a non-null decimal number
     */
    public Money(BigDecimal amount) {
        this(amount, null, null);
    }

    /**
     * Creates a new money object
     * @param amount a non null string representing a decimal number
     * @param currency an optional currency
     * @param roundingMode an optional rounding mode
     */
    public Money(String amount, Currency currency, RoundingMode roundingMode) {
        // new BigDecimal throws NumberFormatException for text that is not a plain decimal number,
        // such as "$1,000".
        this(new BigDecimal(amount), currency, roundingMode);
    }

    /**
     * Creates a new money object
     * @param amount a non null string representing a decimal number
     * @param currency an optional currency
     */
    public Money(String amount, Currency currency) {
        this(new BigDecimal(amount), currency, null);
    }

    /**
     * Creates a new money object
     * @param amount a non null string representing a decimal number
     */
    public Money(String amount) {
        this(new BigDecimal(amount), null, null);
    }

    /**
     * Returns a new money object which is this object plus the provided
     * money value.
     * @param money the non-null other money value to add
     * @return a new Money object
     */
    public Money add(Money money) {
        Validate.notNull(money, "A money value is required to add");
        validateState();
        validateSameCurrency(money);
        // The result goes through the constructor, so it is rescaled and keeps this object's
        // currency and rounding mode.
        return new Money(Nvl.nvl(amount).add(Nvl.nvl(money.getAmount())), getCurrency(), roundingMode);
    }

    /**
     * Returns a new money object which is this object plus the provided
     * BigDecimal.
     * @param amountToAdd the non-null amount to add
     * @return a new Money object
     */
    public Money add(@NonNull BigDecimal amountToAdd) {
        validateState();
        return new Money(Nvl.nvl(amount).add(amountToAdd), getCurrency(), roundingMode);
    }

    /**
     * Returns a new money object which is this object minus the provided
     * other money value.
     * @param money the non-null other money value to subtract
     * @return a new Money object
     */
    public Money subtract(Money money) {
        Validate.notNull(money, "A money value is required to subtract");
        validateState();
        validateSameCurrency(money);
        return new Money(Nvl.nvl(amount).subtract(Nvl.nvl(money.getAmount())), getCurrency(), roundingMode);
    }

    /**
     * Sums the provided collections of moneys returning the result.
     * <p>
     * This uses the provided moneys collection to check that each money added
     * has the same currency.
     *
     * @param moneys the non-null list of money values to sum
     * @param currencyIfEmpty the currency of the returned money value if the list is
     * empty
     * @return the resultant money
     */
    public static Money sum(Collection<Money> moneys, Currency currencyIfEmpty) {
        Validate.notNull(moneys);
        Validate.notNull(currencyIfEmpty);
        // The running sum starts in currencyIfEmpty, so every element must share that currency or
        // add throws. An empty collection gives zero.
        Money sum = new Money(BigDecimal.ZERO, currencyIfEmpty);
        for (Money money : moneys) {
            sum = sum.add(money);
        }
        return sum;
    }

    /**
     * Returns a new money object which has this object's amount multiplied by
     * the provided factor.
     * @param factor an int
     * @return a new Money object
     */
    public Money multiply(int factor) {
        validateState();
        return new Money(Nvl.nvl(amount).multiply(new BigDecimal(factor)), getCurrency(), roundingMode);
    }

    /**
     * Returns a new money object which has this object's amount multiplied by
     * the provided factor.
     * @param factor a BigDecimal
     * @return a new Money object
     */
    public Money multiply(BigDecimal factor) {
        Validate.notNull(factor);
        validateState();
        BigDecimal newAmount = Nvl.nvl(amount).multiply(factor);
        return new Money(newAmount, getCurrency(), roundingMode);
    }

    /**
     * divide this Money by the provided divisor, the result is a money
     * value rounded to the accuracy defined by this money's currency, using the
     * rounding mode of this money.
     * @param divisor the divisor, greater than zero
     * @return a new money object
     */
    public Money divide(BigDecimal divisor) {
        Validate.notNull(divisor, "The divisor is required");
        Validate.isTrue(divisor.compareTo(BigDecimal.ZERO) > 0, "The divisor must be greater than zero");
        // This divide keeps the scale of this amount. For example, 10.00 divided by 3 gives 3.33.
        BigDecimal newAmount = Nvl.nvl(amount).divide(divisor, roundingMode);
        return new Money(newAmount, getCurrency(), roundingMode);
    }

    /**
     * Divide this Money value by the provided divisor, the result is rounded down
     * to the accuracy defined by Money's currency. This method then apportions
     * the remaining value by adding one unit
     * of the currency to each money item in the array starting with the first
     * item. This method always returns enough money items to ensure the total
     * money returned is the same value as this money value.
     * @param divisor the divisor, to be greater than zero
     * @return the result array of money divisions
     */
    public Money[] divide(int divisor) {
        Validate.isTrue(divisor > 0, "The divisor must be greater than zero");
        validateState();
        Money[] result = new Money[divisor];
        // With 10.00 and a divisor of 3, simpleResult is 3.33, the remainder is 0.01, and the
        // increment is 0.01, giving [3.34, 3.33, 3.33], which totals 10.00.
        BigDecimal simpleResult = Nvl.nvl(amount).divide(new BigDecimal(divisor), RoundingMode.DOWN);
        BigDecimal remainder = Nvl.nvl(amount).subtract(simpleResult.multiply(new BigDecimal(divisor)));
        // This is one smallest currency unit (0.01 for 2 digits, 1 for 0 digits), signed like the remainder.
        BigDecimal increment = BigDecimal.ONE.divide(BigDecimal.TEN.pow(getCurrency().getDefaultFractionDigits())).multiply(new BigDecimal(remainder.signum()));
        for (int i = 0; i < divisor; i++) {
            BigDecimal value = simpleResult;
            // The remainder is a whole number of increments, fewer than the divisor, so the extra
            // units go to the first items only.
            if (remainder.signum() != 0) {
                value = simpleResult.add(increment);
                remainder = remainder.subtract(increment);
            }
            result[i] = new Money(value, getCurrency(), roundingMode);
        }
        return result;
    }

    /**
     * Negate this Money amount
     * @return the new Money object, or null if the amount is null
     */
    public Money negate() {
        validateState();
        if (amount == null) {
            return null;
        }
        return new Money(amount.negate(), getCurrency(), roundingMode);
    }

    /**
     * @param money a non-null money object
     * @return true if this money amount is greater than the amount in the other
     * money
     */
    public boolean greaterThan(Money money) {
        return compareTo(money) > 0;
    }

    /**
     * @param money a non-null money object
     * @return true if this money amount is less than the amount in the other
     * money
     */
    public boolean lessThan(Money money) {
        return compareTo(money) < 0;
    }

    /**
     * Returns true if this money value is zero. Evaluates to true even if the
     * amount is null
     * @return true if the amount is zero
     */
    public boolean isZero() {
        // A null amount counts as zero. compareTo ignores scale, so 0, 0.0 and 0.00 are all zero.
        return amount == null || BigDecimal.ZERO.compareTo(amount) == 0;
    }

    /**
     * Returns true if this money value is in AUD. Evaluates to false if the currency is null 
     * @return true if the currency is AUD
     */
    public boolean isAUD() {
        return getCurrency() != null && Country.AU.getPrimaryCurrency().equals(getCurrency());
    }

    @Override
    public String getDisplayValue() {
        validateState();
        if (amount == null) {
            return null;
        }

        NumberFormat format = CurrencyUtils.getCurrencyFormat(getCurrency());
        // Falls back to the plain number when no currency format is available.
        return format != null ? format.format(amount) : amount.toString();
    }

    public String getAmountString() {
        validateState();
        if (amount == null) {
            return null;
        }

        DecimalFormat df = getDecimalFormat(true, true);
        if (df == null) {
            log.warn("No decimal format for currency {}",getCurrency());
            return amount.toString();
        }

        return df.format(getAmount());
    }
    
    /**
     * @param includeCurrencySymbol including the currency symbol
     * @param includeWhiteSpaces including the white spaces if any
     * @return an amount DecimalFormat for the currency of this money object
     */
    private DecimalFormat getDecimalFormat(boolean includeCurrencySymbol, boolean includeWhiteSpaces) {
        
        // The cast requires the currency format to be a DecimalFormat. Anything else throws
        // ClassCastException.
        DecimalFormat format = (DecimalFormat) CurrencyUtils.getCurrencyFormat(getCurrency());
        
        if (!includeWhiteSpaces) {
            //strip the white spaces from the pattern of the newly created format
            format = new DecimalFormat(format.toPattern().replace(" ", ""), format.getDecimalFormatSymbols());
        }
        
        if (!includeCurrencySymbol) {
            
            // getDecimalFormatSymbols returns a copy, so the changed symbols must be set back for
            // the blank currency symbol to take effect.
            DecimalFormatSymbols dfs = format.getDecimalFormatSymbols();
            dfs.setCurrencySymbol("");
            format.setDecimalFormatSymbols(dfs);
        }
        
        return format;
    }
    

    /**
     * Parses the provided currency string to obtain the amount.
     * 
     * @param value is an amount that conforms to the currency format of this money object
     * @throws IllegalArgumentException if no format parses a value that is not blank; the amount
     * stays unchanged
     */
    public void setAmountString(String value) {
        
        log.debug("setAmountValue= {}", value);
        BigDecimal parsed = StringUtils.isBlank(value) ? BigDecimal.ZERO : null;
        
        // A blank value is zero. Otherwise a plain decimal is tried first, then each currency
        // format in order, and the first success wins.
        try {
            parsed = new BigDecimal(value);
            log.debug("parsed as number");
        }
        catch (Exception e) {
            
            for (DecimalFormat decimalFormat : getDecimalFormats()) {
                try {
                    ParsePosition position = new ParsePosition(0);
                    Number number = decimalFormat.parse(value, position);
                    if (number == null || position.getIndex() != value.trim().length()) {
                        continue;
                    }
                    parsed = new BigDecimal(number.toString());
                    log.debug(value + " parsed using " + decimalFormat.toPattern());
                    break;
                } catch (Exception e1) {}
            }
        }
        Validate.isTrue(parsed != null, "Not an amount: %s", value);
        
        // Rounds with the class-wide default mode, not this object's rounding mode.
        setAmount(parsed.setScale(getCurrency().getDefaultFractionDigits(), defaultRoundingMode));
    }
    
    /**
     * @return the list of all decimal formats for the currency of this money object
     */
    private List<DecimalFormat> getDecimalFormats() {
        
        List<DecimalFormat> l = new ArrayList<>();
        
        // Order matters: the fuller patterns come first, so input that carries a currency symbol
        // and spaces is matched by its own pattern.
        l.add(getDecimalFormat(true, true));    //adding currency symbol with white space
        l.add(getDecimalFormat(true, false));   //adding currency symbol without white space
        l.add(getDecimalFormat(false, true));   //adding white space without currency symbol
        l.add(getDecimalFormat(false, false));  //without currency symbol and white space
        
        return l;
    }

    @Override
    public int compareTo(Money money) {
        Validate.notNull(money);
        validateState();
        validateSameCurrency(money);
        // BigDecimal comparison ignores scale, so 1.0 equals 1.00 here. A null amount sorts before
        // any non-null amount.
        return ObjectUtils.compare(amount, money.getAmount());
    }

    @Override
    public String toString() {
        return getDisplayValue();
    }

    public BigDecimal getAmount() {
        // Returns a rescaled copy. An amount set through setAmount with extra digits reads back
        // rounded, while the stored value keeps them.
        return getRawAmount() == null ? null
                                      : getRawAmount().setScale(getCurrency().getDefaultFractionDigits(), roundingMode);
    }

    /**
     * Package-private so the validator can see the unrounded value that getAmount hides.
     */
    BigDecimal getRawAmount() {
        return amount;
    }

    private void validateState() {
        Validate.validState(getCurrency() != null, "Currency cannot be null");
        Validate.validState(roundingMode != null, "RoundingMode cannot be null");
    }

    private void validateSameCurrency(Money money) {
        Validate.notNull(money);
        // Throws NullPointerException if either currency is null, before the match is checked.
        Validate.isTrue(getCurrency().equals(money.getCurrency()), "The currencies do not match, this is %s and other is %s", getCurrency().getCurrencyCode(), money.getCurrency().getCurrencyCode());
    }

    @Override
    public int hashCode() {
        // Every Money gets the same hash, which stays consistent with equals even though amount
        // and currency can be changed through setters.
        int hash = 7;
        return hash;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        final Money other = (Money) obj;
        // BigDecimal.equals is scale-sensitive, so 1.0 and 1.00 are unequal here even though
        // compareTo returns 0.
        if (!Objects.equals(this.amount, other.amount)) {
            return false;
        }
        if (!Objects.equals(this.getCurrency(), other.getCurrency())) {
            return false;
        }
        return true;
    }

    public static void main(String[] args) {
        
        Money m = new Money(new BigDecimal("12345"), Country.CH.getPrimaryCurrency());
        System.out.println(m.getAmountString());
        
        m.setAmountString("SFr. 12'346.00");
        System.out.println(m.getAmountString());
        
        m.setAmountString("12'346.12");
        System.out.println(m.getAmountString());
        
        m.setAmountString("12346.00");
        System.out.println(m.getAmountString());
        
        m = new Money(new BigDecimal("12345"), Country.ES.getPrimaryCurrency());
        System.out.println(m.getAmountString());
        m.setAmountString(m.getAmountString());
        
        m.setAmountString("12345");
        System.out.println(m.getAmountString());
        System.out.println(m.getAmountString());
        System.out.println(m.getAmountString());
    }
}
