/*
 * Holds a reply's int status, read and set through accessors, and its MarketShare list as a public
 * field.
 */
package app.model;

import java.util.ArrayList;

public class MarketsResponse {

    private int status;

    public ArrayList<MarketShare> items;


    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

}
