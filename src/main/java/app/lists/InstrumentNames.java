/*
 * Maps lowercase instrument keys to the labels shown for them, in a fixed order. The labels are
 * plain literals rather than resources, so they are the same in every locale and the method needs
 * no application context.
 */
package app.lists;

import java.util.LinkedHashMap;

public class InstrumentNames {
    /**
     * Builds a new map on every call; iteration follows insertion order, so a list built from
     * values() starts with "EURUSD" and ends with "ZECUSD".
     */
    public static LinkedHashMap<String, String> instrumentNames() {

        LinkedHashMap<String, String> names = new LinkedHashMap<>();

        // Most labels are the key upper-cased, e.g. "eurusd" gives "EURUSD", but labels cannot be
        // derived that way: "silver" gives "Silver" and "uscrude" gives "USCrude". Lookup is
        // case-sensitive, so get("EURUSD") returns null.
        names.put("eurusd", "EURUSD");
        names.put("gbpusd", "GBPUSD");
        names.put("usdjpy", "USDJPY");
        names.put("audusd", "AUDUSD");
        names.put("nzdusd", "NZDUSD");
        names.put("usdcad", "USDCAD");
        names.put("usdchf", "USDCHF");
        names.put("eurjpy", "EURJPY");
        names.put("gbpjpy", "GBPJPY");
        names.put("audjpy", "AUDJPY");
        names.put("eurgbp", "EURGBP");
        names.put("usdtry", "USDTRY");
        names.put("eurtry", "EURTRY");
        names.put("gbptry", "GBPTRY");
        // Word-named entries keep mixed case, as with "gold" giving "Gold" and "stocks" giving
        // "Stocks".
        names.put("silver", "Silver");
        names.put("brent", "BRENT");
        names.put("uscrude", "USCrude");
        names.put("gold", "Gold");
        names.put("stocks", "Stocks");
        names.put("ftse", "FTSE");
        names.put("fdax", "FDAX");
        names.put("sx5e", "SX5E");
        names.put("spx", "SPX");
        names.put("ym", "YM");
        names.put("cac", "CAC");
        names.put("nq", "NQ");
        // Entries are not sorted by key; crosses such as "audcad" come after the index entries,
        // and this order is what any iteration sees.
        names.put("audcad", "AUDCAD");
        names.put("audchf", "AUDCHF");
        names.put("audnzd", "AUDNZD");
        names.put("cadchf", "CADCHF");
        names.put("cadjpy", "CADJPY");
        names.put("chfjpy", "CHFJPY");
        names.put("euraud", "EURAUD");
        names.put("eurcad", "EURCAD");
        names.put("eurchf", "EURCHF");
        names.put("eurnzd", "EURNZD");
        names.put("eurpln", "EURPLN");
        names.put("eurrub", "EURRUB");
        names.put("gbpaud", "GBPAUD");
        names.put("gbpcad", "GBPCAD");
        names.put("gbpchf", "GBPCHF");
        names.put("gbpdkk", "GBPDKK");
        names.put("gbpnzd", "GBPNZD");
        names.put("gbpsek", "GBPSEK");
        names.put("gbpzar", "GBPZAR");
        names.put("nzdjpy", "NZDJPY");
        names.put("usdcnh", "USDCNH");
        names.put("usdczk", "USDCZK");
        names.put("usddkk", "USDDKK");
        names.put("usdhuf", "USDHUF");
        names.put("usdmxn", "USDMXN");
        names.put("usdnok", "USDNOK");
        names.put("usdpln", "USDPLN");
        names.put("usdrub", "USDRUB");
        names.put("usdsek", "USDSEK");
        names.put("usdsgd", "USDSGD");
        names.put("usdzar", "USDZAR");
        names.put("hk50", "HK50");
        names.put("ni225", "NI225");
        names.put("ibex35", "IBEX35");
        names.put("asx200", "ASX200");
        names.put("gbpnok", "GBPNOK");
        names.put("usdils", "USDILS");
        names.put("xptusd", "XPTUSD");
        names.put("xpdusd", "XPDUSD");
        names.put("ned25", "NED25");
        names.put("swiss20", "SWISS20");
        // "bitcoin" and "ethereum" use title case, while the pair keys that follow are upper-cased
        // in full.
        names.put("bitcoin", "Bitcoin");
        names.put("ethereum", "Ethereum");
        names.put("ethusd", "ETHUSD");
        names.put("bchbtc", "BCHBTC");
        names.put("bcheth", "BCHETH");
        names.put("bchusd", "BCHUSD");
        names.put("dshbtc", "DSHBTC");
        names.put("dshusd", "DSHUSD");
        names.put("etcbtc", "ETCBTC");
        names.put("etcusd", "ETCUSD");
        names.put("btcusd", "BTCUSD");
        names.put("ethbtc", "ETHBTC");
        names.put("ethltc", "ETHLTC");
        names.put("ltcbtc", "LTCBTC");
        names.put("ltcusd", "LTCUSD");
        names.put("xmrbtc", "XMRBTC");
        names.put("xmrusd", "XMRUSD");
        names.put("xrpusd", "XRPUSD");
        names.put("xaiusd", "XAIUSD");
        names.put("zecbtc", "ZECBTC");
        names.put("zecusd", "ZECUSD");

        // Every key is distinct, so no later put overwrites an earlier one and the map holds all
        // 88 entries.
        return names;

    }

}
