package standin;

import java.util.List;
import java.util.Map;

/**
 * Part of the stand-in API server (see StandInServer): market holidays over data/holidays.json.
 * GET holidays: lang, countries (CSV of country codes, all when empty), date_from and date_to (on
 * "date") -> {"items":[...]}.
 */
public class HolidaysHandler extends Handler {
    @Override
    public void serve(Request request) throws Exception {
        if (!request.keyPresent()) return;
        List<Map<String, Object>> rows = inLanguage(records("holidays.json"), request.param("lang"));
        rows = anyOf(rows, "country_code", request.param("countries"));
        rows = between(rows, "date", request.param("date_from"), request.param("date_to"));
        request.json(object("items", rows));
    }
}
