package standin;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Part of the stand-in API server (see StandInServer): analyses over data/analytics.json
 * (created_at in UTC). GET analytics: lang, type ("", "technical", "fundamental"), pair_like
 * (comma list; a part of any of the pairs, "/" ignored), date_from/date_to (local), order (field,
 * newest first), page, limit, fields, timezone (UTC offset minutes)
 * -> {"pagination":{"pageCount"},"items":{id:{...}}}. GET analytics/{id}: the analysis with every field, or 404.
 */
public class AnalyticsHandler extends Handler {
    @Override
    public void serve(Request request) throws Exception {
        if (!request.keyPresent()) return;
        int shift = request.intParam("timezone", 0);
        List<Map<String, Object>> all = new ArrayList<>();
        for (Map<String, Object> r : records("analytics.json")) all.add(shifted(r, "created_at", shift));
        if (!request.segment(1).isEmpty()) {
            for (Map<String, Object> r : all) {
                if (str(r, "id").equals(request.segment(1))) {
                    request.json(r);
                    return;
                }
            }
            request.status(404, "no such analysis");
            return;
        }
        List<Map<String, Object>> rows = inLanguage(all, request.param("lang"));
        rows = where(rows, "kind", request.param("type"));
        List<Map<String, Object>> byPair = new ArrayList<>();
        for (Map<String, Object> r : rows) if (pairLike(r, request.param("pair_like"))) byPair.add(r);
        rows = between(byPair, "created_at", request.param("date_from"), request.param("date_to"));
        rows = sorted(rows, request.param("order").isEmpty() ? "created_at" : request.param("order"), true);
        int limit = request.intParam("limit", 20);
        List<Map<String, Object>> page = page(rows, request.intParam("page", 1), limit);
        request.json(object("pagination", object("pageCount", pageCount(rows.size(), limit)),
                "items", keyed(page, "id", request.param("fields"))));
    }
}
