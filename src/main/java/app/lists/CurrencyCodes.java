/*
 * Returns the fixed list of three-letter currency codes in display order. Each call builds a new
 * array, so a caller may change its copy without affecting later calls.
 */
package app.lists;

/**
 * ISO 4217 codes offered by the converter's currency filter.
 */
public class CurrencyCodes {
    public static String[] getCodes() {
        return new String[]{
                "USD", "EUR", "GBP", "JPY", "CHF", "CAD", "AUD", "NZD", "CNY", "HKD",
                "SGD", "SEK", "NOK", "DKK", "PLN", "CZK", "HUF", "RON", "BGN", "TRY",
                "RUB", "UAH", "KZT", "INR", "IDR", "MYR", "THB", "VND", "PHP", "KRW",
                "ZAR", "BRL", "MXN", "ARS", "CLP", "ILS", "AED", "SAR", "EGP"
        };
    }
}
