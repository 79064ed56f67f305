package app.wrap;

import parsing.ParsedString;

import builders.StringFactory;

public class StringConverters {

    public static ParsedString fromString(String value) {
        // The value is passed through unchanged, including null, with an empty second argument.
        return StringFactory.create(value, "");
    }
}
