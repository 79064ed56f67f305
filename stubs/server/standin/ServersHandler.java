package standin;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Part of the stand-in API server (see StandInServer): trading servers over
 * data/metatrader-servers.json. GET metatrader-servers: broker -> {"servers":[{id, name,
 * description}]} of that broker.
 */
public class ServersHandler extends Handler {
    @Override
    public void serve(Request request) throws Exception {
        if (!request.keyPresent()) return;
        List<Object> servers = new ArrayList<>();
        for (Map<String, Object> r : where(records("metatrader-servers.json"), "broker", request.param("broker"))) {
            servers.add(fields(r, "id,name,description"));
        }
        request.json(object("servers", servers));
    }
}
