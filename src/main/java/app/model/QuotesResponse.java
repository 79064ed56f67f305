/*
 * Holds a reply's int status through accessors and its Quote list as a public field.
 */
package app.model;

import java.util.List;

public class QuotesResponse {

    private int status;

    public List<Quote> items;


    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

}
