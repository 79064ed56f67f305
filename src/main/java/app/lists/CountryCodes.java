/*
 * Supplies country lookup data. Six methods return regional groupings of two-letter lowercase
 * codes, and countryNames pairs codes with display names read from Android string resources. Each
 * call builds a new array or map, so callers share no state and may change what they receive. The
 * region arrays and the name map are separate lists, and a code can sit in a region with no name
 * entry. A caller that joins them should therefore expect get to return null. countryNames needs
 * MainApp.appContext to be set before it runs.
 */
package app.lists;

import com.wellelia.main.MainApp;
import com.wellelia.roboforex.R;

import java.util.LinkedHashMap;

/**
 * Has no fields; every method builds its result from literals or resources on each call.
 */
public class CountryCodes {

    /**
     * Codes are ordered by English country name, not by code, so "dz" comes first and "eh" sits
     * after "ug" near the end.
     */
    public static String[] africaCodes() {
        // A new 57-element array is allocated on each call, so sorting or editing the result does
        // not change what the next caller receives.
        return new String[]{
                "dz", "ao", "bj", "bw", "bf", "bi", "cm", "cv", "cf", "td", "km", "cd", "cg", "ci", "dj", "eg", "gq", "er",
                "et", "ga", "gm", "gh", "gn", "gw", "ke", "ls", "lr", "ly", "mg", "mw", "ml", "mr", "mu", "yt", "ma", "mz",
                "na", "ne", "ng", "re", "rw", "sh", "st", "sn", "sc", "sl", "so", "za", "sd", "sz", "tz", "tg", "tn", "ug",
                "eh", "zm", "zw"
        };
    }

    /**
     * No code here also appears in middleEastCodes: "il" and "sa" are only there. A membership
     * test against this array does not cover that one.
     */
    public static String[] asiaCodes() {
        return new String[]{
                "af", "am", "az", "bd", "bt", "io", "bn", "kh", "cn", "cx", "cc", "cy", "ge", "hk", "in", "id", "ir", "jp",
                "kz", "kp", "kr", "kg", "la", "mo", "my", "mv", "mn", "mm", "np", "pk", "ps", "ph", "sg", "lk", "tw", "tj",
                "th", "tl", "tr", "tm", "uz", "vn"
        };
    }

    /**
     * Besides country codes, the list holds "eu", which countryNames also maps to a resource
     * string, so a name lookup from this array succeeds for it.
     */
    public static String[] europeCodes() {
        return new String[]{
                "ax", "al", "ad", "at", "by", "be", "ba", "bg", "hr", "cz", "dk", "ee", "eu", "fo", "fi", "fr", "de", "gi",
                "gr", "gg", "va", "hu", "is", "ie", "im", "it", "je", "lv", "li", "lt", "lu", "mk", "mt", "md", "mc", "me",
                "nl", "no", "pl", "pt", "ro", "ru", "sm", "rs", "sk", "si", "es", "sj", "se", "ch", "ua", "gb"
        };
    }

    /**
     * Resolves each name through getString at call time, so the text follows the resource
     * configuration active at that moment; calling again after a locale change yields new strings.
     * If MainApp.appContext is null, the first put throws NullPointerException.
     */
    public static LinkedHashMap<String, String> countryNames() {

        // LinkedHashMap keeps insertion order, so iterating keySet or values yields all 84 entries
        // in the alphabetical code order used below, from "ae" to "zw"; a HashMap would give no
        // defined order.
        LinkedHashMap<String, String> countryNames = new LinkedHashMap<>();

        // Lookup is case-sensitive: get("ae") returns the text of R.string.country_ae, while
        // get("AE") returns null. Codes not put here, such as "dz" from africaCodes, also return
        // null.
        countryNames.put("ae", MainApp.appContext.getString(R.string.country_ae));
        countryNames.put("ar", MainApp.appContext.getString(R.string.country_ar));
        countryNames.put("at", MainApp.appContext.getString(R.string.country_at));
        countryNames.put("au", MainApp.appContext.getString(R.string.country_au));
        countryNames.put("be", MainApp.appContext.getString(R.string.country_be));
        countryNames.put("bg", MainApp.appContext.getString(R.string.country_bg));
        countryNames.put("bh", MainApp.appContext.getString(R.string.country_bh));
        countryNames.put("br", MainApp.appContext.getString(R.string.country_br));
        countryNames.put("bw", MainApp.appContext.getString(R.string.country_bw));
        countryNames.put("ca", MainApp.appContext.getString(R.string.country_ca));
        countryNames.put("ch", MainApp.appContext.getString(R.string.country_ch));
        countryNames.put("cl", MainApp.appContext.getString(R.string.country_cl));
        countryNames.put("cn", MainApp.appContext.getString(R.string.country_cn));
        countryNames.put("co", MainApp.appContext.getString(R.string.country_co));
        countryNames.put("cr", MainApp.appContext.getString(R.string.country_cr));
        countryNames.put("cy", MainApp.appContext.getString(R.string.country_cy));
        countryNames.put("cz", MainApp.appContext.getString(R.string.country_cz));
        countryNames.put("de", MainApp.appContext.getString(R.string.country_de));
        countryNames.put("dk", MainApp.appContext.getString(R.string.country_dk));
        countryNames.put("ec", MainApp.appContext.getString(R.string.country_ec));
        countryNames.put("ee", MainApp.appContext.getString(R.string.country_ee));
        countryNames.put("eg", MainApp.appContext.getString(R.string.country_eg));
        countryNames.put("es", MainApp.appContext.getString(R.string.country_es));
        countryNames.put("eu", MainApp.appContext.getString(R.string.country_eu));
        countryNames.put("fi", MainApp.appContext.getString(R.string.country_fi));
        countryNames.put("fr", MainApp.appContext.getString(R.string.country_fr));
        countryNames.put("gb", MainApp.appContext.getString(R.string.country_gb));
        countryNames.put("gr", MainApp.appContext.getString(R.string.country_gr));
        countryNames.put("hk", MainApp.appContext.getString(R.string.country_hk));
        countryNames.put("hr", MainApp.appContext.getString(R.string.country_hr));
        countryNames.put("hu", MainApp.appContext.getString(R.string.country_hu));
        countryNames.put("id", MainApp.appContext.getString(R.string.country_id));
        countryNames.put("ie", MainApp.appContext.getString(R.string.country_ie));
        countryNames.put("il", MainApp.appContext.getString(R.string.country_il));
        countryNames.put("in", MainApp.appContext.getString(R.string.country_in));
        countryNames.put("is", MainApp.appContext.getString(R.string.country_is));
        countryNames.put("it", MainApp.appContext.getString(R.string.country_it));
        countryNames.put("jo", MainApp.appContext.getString(R.string.country_jo));
        countryNames.put("jp", MainApp.appContext.getString(R.string.country_jp));
        countryNames.put("ke", MainApp.appContext.getString(R.string.country_ke));
        countryNames.put("kr", MainApp.appContext.getString(R.string.country_kr));
        countryNames.put("kw", MainApp.appContext.getString(R.string.country_kw));
        countryNames.put("lb", MainApp.appContext.getString(R.string.country_lb));
        countryNames.put("lk", MainApp.appContext.getString(R.string.country_lk));
        countryNames.put("lt", MainApp.appContext.getString(R.string.country_lt));
        countryNames.put("lu", MainApp.appContext.getString(R.string.country_lu));
        countryNames.put("lv", MainApp.appContext.getString(R.string.country_lv));
        countryNames.put("ma", MainApp.appContext.getString(R.string.country_ma));
        countryNames.put("mt", MainApp.appContext.getString(R.string.country_mt));
        countryNames.put("mu", MainApp.appContext.getString(R.string.country_mu));
        countryNames.put("mw", MainApp.appContext.getString(R.string.country_mw));
        countryNames.put("mx", MainApp.appContext.getString(R.string.country_mx));
        countryNames.put("my", MainApp.appContext.getString(R.string.country_my));
        countryNames.put("na", MainApp.appContext.getString(R.string.country_na));
        countryNames.put("nl", MainApp.appContext.getString(R.string.country_nl));
        countryNames.put("no", MainApp.appContext.getString(R.string.country_no));
        countryNames.put("nz", MainApp.appContext.getString(R.string.country_nz));
        countryNames.put("om", MainApp.appContext.getString(R.string.country_om));
        countryNames.put("pe", MainApp.appContext.getString(R.string.country_pe));
        countryNames.put("ph", MainApp.appContext.getString(R.string.country_ph));
        countryNames.put("pk", MainApp.appContext.getString(R.string.country_pk));
        countryNames.put("pl", MainApp.appContext.getString(R.string.country_pl));
        countryNames.put("ps", MainApp.appContext.getString(R.string.country_ps));
        countryNames.put("pt", MainApp.appContext.getString(R.string.country_pt));
        countryNames.put("qa", MainApp.appContext.getString(R.string.country_qa));
        countryNames.put("ro", MainApp.appContext.getString(R.string.country_ro));
        countryNames.put("ru", MainApp.appContext.getString(R.string.country_ru));
        countryNames.put("rw", MainApp.appContext.getString(R.string.country_rw));
        countryNames.put("sa", MainApp.appContext.getString(R.string.country_sa));
        countryNames.put("se", MainApp.appContext.getString(R.string.country_se));
        countryNames.put("sg", MainApp.appContext.getString(R.string.country_sg));
        countryNames.put("si", MainApp.appContext.getString(R.string.country_si));
        countryNames.put("sk", MainApp.appContext.getString(R.string.country_sk));
        countryNames.put("th", MainApp.appContext.getString(R.string.country_th));
        countryNames.put("tn", MainApp.appContext.getString(R.string.country_tn));
        countryNames.put("tr", MainApp.appContext.getString(R.string.country_tr));
        countryNames.put("tw", MainApp.appContext.getString(R.string.country_tw));
        countryNames.put("tz", MainApp.appContext.getString(R.string.country_tz));
        countryNames.put("ua", MainApp.appContext.getString(R.string.country_ua));
        countryNames.put("us", MainApp.appContext.getString(R.string.country_us));
        countryNames.put("ve", MainApp.appContext.getString(R.string.country_ve));
        countryNames.put("vn", MainApp.appContext.getString(R.string.country_vn));
        countryNames.put("za", MainApp.appContext.getString(R.string.country_za));
        countryNames.put("zw", MainApp.appContext.getString(R.string.country_zw));
        
        return countryNames;
    }

    /**
     * Of these twelve codes, "iq", "sy" and "ye" have no countryNames entry; the other nine do.
     * "eg" is kept only in africaCodes.
     */
    public static String[] middleEastCodes() {
        return new String[]{
                "bh", "iq", "il", "jo", "kw", "lb", "om", "qa", "sa", "sy", "ae", "ye"
        };
    }

    /**
     * Besides island codes, the array holds mainland North and Central American codes such as
     * "ca", "us", "mx", "gt" and "gl", so those codes are found here and in no other region
     * method.
     */
    public static String[] caribbeanCodes() {
        return new String[]{
                "ai", "ag", "aw", "bs", "bb", "bz", "bm", "vg", "ca", "ky", "cr", "cu", "dm", "do", "sv", "gl", "gd", "gp",
                "gt", "ht", "hn", "jm", "mq", "mx", "ms", "an", "ni", "pa", "pr", "bl", "kn", "lc", "mf", "pm", "vc", "tt",
                "tc", "us", "vi"
        };
    }

    /**
     * Of these 26 codes, only "au" and "nz" have entries in countryNames; a name lookup for any
     * other code here returns null.
     */
    public static String[] oceaniaCodes() {
        return new String[]{
                "as", "au", "ck", "fj", "pf", "gu", "ki", "mh", "fm", "nr", "nc", "nz", "nu", "nf", "mp", "pw", "pg", "pn",
                "ws", "sb", "tk", "to", "tv", "um", "vu", "wf"
        };
    }

    /**
     * Ordered by country name, which is why "py" precedes "pe". Only "ar", "br", "cl", "co", "ec",
     * "pe" and "ve" have countryNames entries.
     */
    public static String[] southAmericaCodes() {
        return new String[]{
                "ar", "bo", "br", "cl", "co", "ec", "fk", "gf", "gy", "py", "pe", "sr", "uy", "ve"
        };
    }
}
