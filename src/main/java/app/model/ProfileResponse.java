/*
 * Holds a reply's int status through accessors and a single Profile as a public field.
 */
package app.model;

public class ProfileResponse {

    private int status;

    public Profile profile;


    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

}
