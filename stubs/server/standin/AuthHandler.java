package standin;

import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.UUID;

/**
 * Part of the stand-in API server (see StandInServer): sign-in, POST authorize (form fields key,
 * lang, login, password, format). Checks login and password against data/users.json: a match
 * answers {"items":{"token","role"}}; a match whose user has no access answers 403; no match
 * answers 200 without "items" (the app shows wrong_login).
 */
public class AuthHandler extends Handler {
    @Override
    public void serve(Request request) throws Exception {
        if (!request.keyPresent()) return;
        for (Map<String, Object> user : records("users.json")) {
            if (str(user, "login").equals(request.param("login")) && str(user, "password").equals(request.param("password"))) {
                if (!Boolean.TRUE.equals(user.get("access"))) {
                    request.status(403, "no access for this user");
                    return;
                }
                String token = UUID.nameUUIDFromBytes((str(user, "login") + ":" + str(user, "password"))
                        .getBytes(StandardCharsets.UTF_8)).toString();
                request.json(object("items", object("token", token, "role", str(user, "role"))));
                return;
            }
        }
        request.json(object("error", "wrong login or password"));
    }
}
