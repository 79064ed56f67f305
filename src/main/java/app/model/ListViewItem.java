/*
 * Pairs a list position with its View and a selected flag; the listener is always null, since
 * neither constructor sets it.
 */
package app.model;

import android.view.View;

import app.callback.RefreshActionListener;

public class ListViewItem {
    /**
     * The boxed fields are filled from primitive parameters, so the int and boolean getters never
     * unbox null.
     */
    private final Integer position;
    private final View view;
    private final Boolean selected;
    private final RefreshActionListener listener;


    public ListViewItem(int position, View view, boolean selected) {
        this.position = position;
        this.view = view;
        this.selected = selected;
        this.listener = null;
    }

    public int getPosition() {
        return position;
    }

    public View getView() {
        return view;
    }

    public RefreshActionListener getListener() {
        return listener;
    }

    public boolean isSelected() {
        return selected;
    }

    /**
     * Same as the three-argument form with selected false.
     */
    public ListViewItem(int position, View view) {
        this.position = position;
        this.view = view;
        this.selected = false;
        this.listener = null;
    }

}
