/*
 * Holds a reply's int status, read and set through accessors, and its Profile list as a public
 * field.
 */
package app.model;

import java.util.ArrayList;

public class ProfilesResponse {

    private int status;

    public ArrayList<Profile> items;


    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

}
