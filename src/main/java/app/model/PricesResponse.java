/*
 * Holds a reply's int status, read and set through accessors, and its Price list as a public
 * field.
 */
package app.model;

import java.util.ArrayList;

public class PricesResponse {

    private int status;

    public ArrayList<Price> items;


    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

}
