/*
 * Holds a reply's int status, read and set through accessors, and its Event list as a public
 * field.
 */
package app.model;

import java.util.ArrayList;

public class EventsResponse {

    private int status;

    public ArrayList<Event> items;


    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

}
