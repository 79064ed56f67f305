package standin;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Part of the stand-in API server (see StandInServer): economic calendar over data/calendar.json
 * (times in UTC). GET calendar: lang, countries (CSV of country codes), priority (CSV), date_from
 * and date_to (local), search, order_by, order, limit, fields, timezone (UTC offset minutes + 120)
 * -> {"items":{id:{...}}}. GET calendar/{id}: the event with its "events" history, or 404.
 */
public class CalendarHandler extends Handler {
    @Override
    public void serve(Request request) throws Exception {
        if (!request.keyPresent()) return;
        int shift = request.intParam("timezone", 120) - 120;
        List<Map<String, Object>> all = new ArrayList<>();
        for (Map<String, Object> r : inLanguage(records("calendar.json"), request.param("lang"))) {
            all.add(shifted(r, "time", shift));
        }
        if (!request.segment(1).isEmpty()) {
            for (Map<String, Object> r : all) {
                if (str(r, "id").equals(request.segment(1))) {
                    request.json(fields(r, request.param("fields")));
                    return;
                }
            }
            request.status(404, "no such event");
            return;
        }
        List<Map<String, Object>> rows = anyOf(all, "country_code", request.param("countries"));
        rows = anyOf(rows, "priority", request.param("priority"));
        rows = between(rows, "time", request.param("date_from"), request.param("date_to"));
        rows = containing(rows, "event", request.param("search"));
        String orderBy = request.param("order_by").isEmpty() ? "id" : request.param("order_by");
        rows = sorted(rows, orderBy, !"asc".equalsIgnoreCase(request.param("order")));
        rows = page(rows, 1, request.intParam("limit", rows.size()));
        request.json(object("items", keyed(rows, "id", request.param("fields"))));
    }
}
