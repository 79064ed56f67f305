package standin;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Part of the stand-in API server (see StandInServer): video analyses over data/videos.json
 * (created_at in UTC). GET videos: lang, pair_like (comma list; a part of pair_ for any, "/"
 * ignored), date_from/date_to (the video's period date_from..date_to must overlap them), page,
 * limit, timezone (UTC offset minutes) -> {"pagination":{"pageCount"},"items":{id:{...}}}.
 * GET videos/{id}: one video, or 404.
 */
public class VideosHandler extends Handler {
    @Override
    public void serve(Request request) throws Exception {
        if (!request.keyPresent()) return;
        int shift = request.intParam("timezone", 0);
        List<Map<String, Object>> all = new ArrayList<>();
        for (Map<String, Object> r : records("videos.json")) all.add(shifted(r, "created_at", shift));
        if (!request.segment(1).isEmpty()) {
            for (Map<String, Object> r : all) {
                if (str(r, "id").equals(request.segment(1))) {
                    request.json(r);
                    return;
                }
            }
            request.status(404, "no such video");
            return;
        }
        String from = request.param("date_from");
        String to = request.param("date_to");
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> r : inLanguage(all, request.param("lang"))) {
            if (!pairLike(r, request.param("pair_like"))) continue;
            if (!to.isEmpty() && str(r, "date_from").compareTo(to) > 0) continue;
            if (!from.isEmpty() && str(r, "date_to").compareTo(from) < 0) continue;
            rows.add(r);
        }
        rows = sorted(rows, "created_at", true);
        int limit = request.intParam("limit", 10);
        request.json(object("pagination", object("pageCount", pageCount(rows.size(), limit)),
                "items", keyed(page(rows, request.intParam("page", 1), limit), "id", "")));
    }
}
