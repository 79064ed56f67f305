package app.core;

import java.util.Map;

import y9.i_2;
import y9.j_2;

public class LocalizedStrings {

    public static i_2<String> localize(final String text) {
        return i_2.b(emitter -> applyLocalization(text, emitter));
    }

    private static void applyLocalization(String input, j_2 emitter) {
        Map<String, Map<String, String>> data = BrandingLoader.getBrandingConfig().getLocalizedStrings();

        if (data != null) {
            String value = null;
            for (Map.Entry<String, Map<String, String>> entry : data.entrySet()) {
                String key = "@" + entry.getKey() + "@";
                if (input.contains(key)) {

                    if (entry.getValue().containsKey(LanguagePrefs.getLanguage().toLowerCase())) {
                        value = input.replace(key, entry.getValue().get(LanguagePrefs.getLanguage().toLowerCase()));
                    } else if (entry.getValue().containsKey("*")) {
                        value = input.replace(key, entry.getValue().get("*"));
                    }
                }
                // A key that matched but had neither the language nor "*" leaves value null, so
                // the search continues.
                if (value != null) {
                    break;
                }
            }

            if (value != null) {
                emitter.a(value);
            } else {
                emitter.a(input);
            }
        } else {
            emitter.a(input);
        }
    }
}
