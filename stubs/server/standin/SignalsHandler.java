package standin;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Part of the stand-in API server (see StandInServer): indicator signals over data/signals.json,
 * one record per pair with its group, binary-options flag, date (UTC) and, per time frame, the ten
 * indicator values followed by the recommendation. GET signals: filter (pair group, "all" = every
 * group), boptions ("1" = only pairs offered for binary options), pair (one pair, "" = all),
 * fields -> {"items":{"<pair>_<frame>":{pair, pair_, group_name, date, ma10 ... zigzag,
 * recommendation_text}}}.
 */
public class SignalsHandler extends Handler {
    private static final String[] INDICATORS = {"ma10", "ma20", "ma50", "ma100", "macd", "bbands",
            "ichimoku", "stochastic", "williams", "zigzag", "recommendation_text"};

    @Override
    @SuppressWarnings("unchecked")
    public void serve(Request request) throws Exception {
        if (!request.keyPresent()) return;
        String filter = request.param("filter");
        Map<String, Object> items = new LinkedHashMap<>();
        for (Map<String, Object> r : where(records("signals.json"), "pair", request.param("pair"))) {
            if (!filter.isEmpty() && !filter.equals("all") && !str(r, "group").equals(filter)) continue;
            if (request.param("boptions").equals("1") && !Boolean.TRUE.equals(r.get("boptions"))) continue;
            for (Map.Entry<String, Object> frame : ((Map<String, Object>) r.get("frames")).entrySet()) {
                List<Object> values = (List<Object>) frame.getValue();
                Map<String, Object> row = object("pair", str(r, "pair"), "pair_", str(r, "pair_"),
                        "group_name", frame.getKey(), "date", str(r, "date"));
                for (int k = 0; k < INDICATORS.length && k < values.size(); k++) row.put(INDICATORS[k], values.get(k));
                items.put(str(r, "pair") + "_" + frame.getKey(), fields(row, request.param("fields")));
            }
        }
        request.json(object("items", items));
    }
}
