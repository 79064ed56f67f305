/*
 * Turns a string into a Jsoup Document through Jsoup's HTML parser, with no base URI for resolving
 * relative links.
 */
package app.wrap;

import org.jsoup.nodes.Document;

import org.jsoup.Jsoup;

public class StringConverters {

    public static Document fromString(String value) {
        return Jsoup.parse(value, "");
    }
}
