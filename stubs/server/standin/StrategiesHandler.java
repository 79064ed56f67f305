package standin;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Part of the stand-in API server (see StandInServer): trading strategies over
 * data/strategies.json. GET strategies: lang, page, limit -> {"pagination":{"pageCount"},
 * "items":[{id, title, img, status, created_at, timeframe}]}, newest first. GET strategies/{id}:
 * lang -> the strategy in that language (English when the data has none), or 404.
 */
public class StrategiesHandler extends Handler {
    @Override
    public void serve(Request request) throws Exception {
        if (!request.keyPresent()) return;
        if (request.segment(1).isEmpty()) {
            List<Map<String, Object>> rows = sorted(inLanguage(records("strategies.json"), request.param("lang")), "created_at", true);
            int limit = request.intParam("limit", 20);
            List<Object> items = new ArrayList<>();
            for (Map<String, Object> r : page(rows, request.intParam("page", 1), limit))
                items.add(fields(r, "id,title,img,status,created_at,timeframe"));
            request.json(object("pagination", object("pageCount", pageCount(rows.size(), limit)), "items", items));
            return;
        }
        for (Map<String, Object> r : inLanguage(where(records("strategies.json"), "id", request.segment(1)), request.param("lang"))) {
            if (str(r, "id").equals(request.segment(1))) {
                request.json(r);
                return;
            }
        }
        request.status(404, "no such strategy");
    }
}
