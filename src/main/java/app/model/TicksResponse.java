/*
 * Holds a reply's int status, read and set through accessors, and its Item list as a public field.
 */
package app.model;

import java.util.ArrayList;

public class TicksResponse {

    private int status;

    public ArrayList<Item> items;


    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

}
