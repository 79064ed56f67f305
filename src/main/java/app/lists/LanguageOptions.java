/*
 * Provides the selectable languages as a code-to-label map whose labels come from string
 * resources, so they appear in the current locale's translation.
 */
package app.lists;

import com.wellelia.main.MainApp;
import com.wellelia.roboforex.R;

import java.util.LinkedHashMap;
import java.util.Map;

public class LanguageOptions {

    /**
     * Declared as Map but built as LinkedHashMap, so iteration keeps the order below, "en" first
     * and "vi" last. Each call re-reads resources and requires MainApp.appContext to be set.
     */
    public static Map<String, String> languageOptions() {
        Map<String, String> languages = new LinkedHashMap<>();

        languages.put("en", MainApp.appContext.getString(R.string.en_lang));
        languages.put("ru", MainApp.appContext.getString(R.string.ru_lang));
        languages.put("fr", MainApp.appContext.getString(R.string.fr_lang));
        languages.put("de", MainApp.appContext.getString(R.string.de_lang));
        languages.put("pl", MainApp.appContext.getString(R.string.pl_lang));
        languages.put("es", MainApp.appContext.getString(R.string.es_lang));
        languages.put("pt", MainApp.appContext.getString(R.string.pt_lang));
        languages.put("th", MainApp.appContext.getString(R.string.th_lang));
        languages.put("id", MainApp.appContext.getString(R.string.id_lang));
        // Keys are language codes: "ar" here names a language, while the same key in
        // CountryCodes.countryNames names a country.
        languages.put("ar", MainApp.appContext.getString(R.string.ar_lang));
        languages.put("tr", MainApp.appContext.getString(R.string.tr_lang));
        languages.put("ms", MainApp.appContext.getString(R.string.ms_lang));
        languages.put("zh", MainApp.appContext.getString(R.string.zh_lang));
        languages.put("vi", MainApp.appContext.getString(R.string.vi_lang));

        return  languages;
    }
}
