package app.model;

/**
 * A navigation tab: its id, icon and title resources and a fourth value, all fixed at
 * construction; this constructor always sets children to null.
 */
public class ChartNode {
    private final int id;
    private final int iconRes;
    private final int titleRes;
    private final int height;
    private final ChartNode[] children;
    private ChartGroup parent;


    public ChartNode(int id, int iconRes, int titleRes, int height) {
        this.id = id;
        this.iconRes = iconRes;
        this.titleRes = titleRes;
        this.height = height;
        children = null;
    }

    public int getIconRes() {
        return iconRes;
    }

    public ChartNode[] getChildren() {
        return children;
    }

    public int getId() {
        return id;
    }

    public int getTitleRes() {
        return titleRes;
    }

    public ChartGroup getParent() {
        return parent;
    }
}
