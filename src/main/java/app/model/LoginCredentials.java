/*
 * Holds a username and password fixed at construction, and a remembered flag that setRemembered
 * can change afterwards.
 */
package app.model;

public class LoginCredentials {
    private final String username;
    private final String password;
    private boolean remembered;

    public LoginCredentials(String username, String password, boolean remember) {
        this.username = username;
        this.password = password;
        this.remembered = remember;
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }

    public boolean isRemembered() {
        return remembered;
    }

    public void setRemembered(boolean remembered) {
        this.remembered = remembered;
    }
}
