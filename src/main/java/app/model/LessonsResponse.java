/*
 * Holds a reply's int status, read and set through accessors, and its Lesson list as a public
 * field.
 */
package app.model;

import java.util.ArrayList;

public class LessonsResponse {

    private int status;

    public ArrayList<Lesson> items;


    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

}
