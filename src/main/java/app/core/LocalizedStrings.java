/*
 * Replaces an @key@ placeholder with its translation from the branding configuration and delivers
 * the result as an RxJava Single, so the lookup runs when subscribed. Each key maps to texts per
 * language. The lowercased language from LanguagePrefs is tried first, then the "*" entry. Only
 * the first placeholder in map iteration order that has a usable text is replaced, though every
 * occurrence of it changes. With no match, or with no translation table, the input is emitted
 * unchanged.
 */
package app.core;

import java.util.Map;

import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.core.SingleEmitter;

public class LocalizedStrings {

    public static Single<String> localize(final String text) {
        return Single.create(emitter -> applyLocalization(text, emitter));
    }

    private static void applyLocalization(String input, SingleEmitter<String> emitter) {
        Map<String, Map<String, String>> data = BrandingLoader.getBrandingConfig().getTranslations();

        if (data != null) {
            String value = null;
            for (Map.Entry<String, Map<String, String>> entry : data.entrySet()) {
                String key = "@" + entry.getKey() + "@";
                // For example, the input "Hi @name@" with entry name → {en: "Bob", *: "You"} gives
                // "Hi Bob" for language "EN" and "Hi You" for "de". A found key with neither entry
                // leaves value null, and the loop goes on to the next key.
                if (input.contains(key)) {

                    if (entry.getValue().containsKey(LanguagePrefs.getLanguage().toLowerCase())) {
                        value = input.replace(key, entry.getValue().get(LanguagePrefs.getLanguage().toLowerCase()));
                    } else if (entry.getValue().containsKey("*")) {
                        value = input.replace(key, entry.getValue().get("*"));
                    }
                }
                if (value != null) {
                    break;
                }
            }

            if (value != null) {
                emitter.onSuccess(value);
            } else {
                emitter.onSuccess(input);
            }
        } else {
            emitter.onSuccess(input);
        }
    }
}
