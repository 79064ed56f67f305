/*
 * Holds a session's token, user id and email, fixed at construction, and a loggedIn flag, which is
 * the only field that can change afterwards.
 */
package app.model;

public class SessionInfo {
    private final String token;
    private final String userId;
    private final String email;
    private boolean loggedIn;


    public SessionInfo(String token, String userId, String email, boolean loggedIn) {
        this.token = token;
        this.userId = userId;
        this.email = email;
        this.loggedIn = loggedIn;
    }

    public String getToken() {
        return token;
    }

    public String getEmail() {
        return email;
    }

    public String getUserId() {
        return userId;
    }

    public boolean isLoggedIn() {
        return loggedIn;
    }

    public void setLoggedIn(boolean loggedIn) {
        this.loggedIn = loggedIn;
    }
}
