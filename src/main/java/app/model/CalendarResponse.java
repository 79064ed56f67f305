/*
 * Holds a reply's int status, read and set through accessors, and its CalendarEvent2 list as a
 * public field.
 */
package app.model;

import java.util.ArrayList;

public class CalendarResponse {

    private int status;

    public ArrayList<CalendarEvent2> items;


    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

}
