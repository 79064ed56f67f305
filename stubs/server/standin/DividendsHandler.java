package standin;

import java.util.List;
import java.util.Map;

/**
 * Part of the stand-in API server (see StandInServer): dividend dates over data/dividends.json.
 * GET dividends: search (company or symbol), date_from/date_to (on DATE), sort ("FIELD:desc",
 * field names case-insensitive), page, per_page -> {"items":[...]} (empty past the last page).
 */
public class DividendsHandler extends Handler {
    @Override
    public void serve(Request request) throws Exception {
        if (!request.keyPresent()) return;
        List<Map<String, Object>> rows = records("dividends.json");
        String search = request.param("search");
        if (!search.isEmpty()) {
            List<Map<String, Object>> bySymbol = containing(rows, "SYMBOL", search);
            rows = containing(rows, "COMPANY", search);
            for (Map<String, Object> r : bySymbol) if (!rows.contains(r)) rows.add(r);
        }
        rows = between(rows, "DATE", request.param("date_from").replaceAll(" .*", ""), request.param("date_to").replaceAll(" .*", ""));
        String[] sort = (request.param("sort").isEmpty() ? "date:desc" : request.param("sort")).split(":");
        rows = sorted(rows, sort[0].toUpperCase(), sort.length > 1 && sort[1].equalsIgnoreCase("desc"));
        rows = page(rows, request.intParam("page", 1), request.intParam("per_page", 20));
        request.json(object("items", rows));
    }
}
