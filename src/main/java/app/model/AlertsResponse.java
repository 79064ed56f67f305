/*
 * Holds a reply's int status, read and set through accessors, and its Alert list as a public
 * field.
 */
package app.model;

import java.util.ArrayList;

public class AlertsResponse {

    private int status;

    public ArrayList<Alert> items;


    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

}
