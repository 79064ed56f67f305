package standin;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Part of the stand-in API server (see StandInServer): video courses over data/video-courses.json.
 * GET video-courses: lang -> {"items":[{id, title, url, player}]} in that language (English when
 * the data has none).
 */
public class CoursesHandler extends Handler {
    @Override
    public void serve(Request request) throws Exception {
        if (!request.keyPresent()) return;
        List<Object> items = new ArrayList<>();
        for (Map<String, Object> r : inLanguage(records("video-courses.json"), request.param("lang"))) {
            items.add(fields(r, "id,title,url,player"));
        }
        request.json(object("items", items));
    }
}
