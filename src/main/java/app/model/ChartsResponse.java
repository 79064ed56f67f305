/*
 * Holds a reply's int status and a public map of named ChartSeries maps; the outer LinkedHashMap
 * keeps key insertion order, while the inner HashMaps do not.
 */
package app.model;

import java.util.HashMap;
import java.util.LinkedHashMap;

public class ChartsResponse {

    private int status;

    public LinkedHashMap<String, HashMap<String, ChartSeries>> charts;


    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

}
