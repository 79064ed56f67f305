/*
 * Holds a reply's int status, read and set through accessors, and its Holiday list as a public
 * field.
 */
package app.model;

import java.util.ArrayList;

public class TradesResponse {

    private int status;

    public ArrayList<Holiday> items;


    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

}
