package com.ralvanex.util.financial;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Currency;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Currency formatting helpers.
 */
public final class CurrencyUtils {

    /**
     * The locale chosen per currency.
     */
    private static final Map<Currency, Locale> LOCALES = new ConcurrentHashMap<>();

    private CurrencyUtils() {
    }

    /**
     * A new currency format (always a {@link DecimalFormat}) in a locale of a country that uses the
     * currency, so AUD is written "$1,234.50"; a locale with the default language is preferred.
     *
     * @return the format, null for a null currency
     */
    public static NumberFormat getCurrencyFormat(Currency currency) {
        if (currency == null) {
            return null;
        }
        Locale locale = LOCALES.computeIfAbsent(currency, CurrencyUtils::findLocale);
        NumberFormat format = NumberFormat.getCurrencyInstance(locale);
        if (!(format instanceof DecimalFormat)) {
            format = NumberFormat.getCurrencyInstance(Locale.ROOT);
        }
        format.setCurrency(currency);
        format.setMinimumFractionDigits(currency.getDefaultFractionDigits());
        format.setMaximumFractionDigits(currency.getDefaultFractionDigits());
        return format;
    }

    private static Locale findLocale(Currency currency) {
        Locale def = Locale.getDefault();
        if (currency.equals(currencyOf(def))) {
            return def;
        }
        Locale found = null;
        for (Locale l : Locale.getAvailableLocales()) {
            if (currency.equals(currencyOf(l))) {
                if (l.getLanguage().equals(def.getLanguage())) {
                    return l;
                }
                if (found == null) {
                    found = l;
                }
            }
        }
        return found != null ? found : def;
    }

    private static Currency currencyOf(Locale l) {
        if (l.getCountry().length() != 2 || !l.getVariant().isEmpty()) {
            return null;
        }
        try {
            return Currency.getInstance(l);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
