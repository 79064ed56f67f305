package standin;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Part of the stand-in API server (see StandInServer): market sentiment over
 * data/market-sentiment.json. GET market-sentiment: tab (instrument group of the records) ->
 * {"items":{pair:{pairName, buy, sell}}} with buy and sell as numbers.
 */
public class MarketHandler extends Handler {
    @Override
    public void serve(Request request) throws Exception {
        if (!request.keyPresent()) return;
        Map<String, Object> items = new LinkedHashMap<>();
        for (Map<String, Object> r : where(records("market-sentiment.json"), "tab", request.param("tab"))) {
            items.put(str(r, "pair"), object("pairName", str(r, "pairName"), "buy", r.get("buy"), "sell", r.get("sell")));
        }
        request.json(object("items", items));
    }
}
