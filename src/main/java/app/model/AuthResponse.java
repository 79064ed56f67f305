/*
 * Parses an authentication JSON reply in the constructor and exposes a token, a role and whether
 * parsing succeeded.
 */
package app.model;

import org.json.JSONObject;

import app.util.AppUtils;
import app.util.LogUtil;

public class AuthResponse {

    private String token = null;
    private String role  = null;
    private boolean parsed = false;

    public AuthResponse(String response) {
        try {
            final JSONObject jsonObject = new JSONObject(response);
            // Only an "items" object sets parsed; otherwise, or on any exception, token and role
            // stay null. A missing token or role key inside it gives an empty string, so null
            // means not parsed.
            if (jsonObject.has("items") && jsonObject.get("items") instanceof JSONObject) {
                JSONObject data = jsonObject.getJSONObject("items");
                token = data.has("token") ? AppUtils.sanitizeString(data.getString("token")): "";
                role = data.has("role") ? AppUtils.sanitizeString(data.getString("role")): "";
                parsed = true;
            }
        } catch (Exception e) {
            LogUtil.logException(e);
        }
    }

    public String getRole() {
        return role;
    }

    public boolean isParsed() {
        return parsed;
    }

    public String getToken() {
        return token;
    }

}
