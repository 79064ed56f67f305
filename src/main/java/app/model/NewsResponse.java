/*
 * Holds a reply's int status through accessors and its NewsItem list as a public field.
 */
package app.model;

import java.util.List;

public class NewsResponse {

    private int status;

    public List<NewsItem> items;


    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

}
