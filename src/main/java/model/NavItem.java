/*
 * An immutable holder of a bottom-bar tab's id and its icon and title resource ids, all set once
 * in the constructor.
 */
package model;

/**
 * One tab of the bottom bar: its id, icon and title resources.
 */
public class NavItem {
    private final int id;
    private final int icon;
    private final int title;

    public NavItem(int id, int icon, int title) {
        this.id = id;
        this.icon = icon;
        this.title = title;
    }

    public int getId() {
        return id;
    }

    public int getIcon() {
        return icon;
    }

    public int getTitle() {
        return title;
    }
}
