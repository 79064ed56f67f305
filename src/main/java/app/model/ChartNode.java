package app.model;

/**
 * Rectangle given by x, y, width and height, all fixed at construction; this constructor always
 * sets children to null.
 */
public class ChartNode {
    private final int x;
    private final int y;
    private final int width;
    private final int height;
    private final ChartNode[] children;
    private ChartGroup parent;


    public ChartNode(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        children = null;
    }

    public int getY() {
        return y;
    }

    public ChartNode[] getChildren() {
        return children;
    }

    public int getX() {
        return x;
    }

    public int getWidth() {
        return width;
    }

    public ChartGroup getParent() {
        return parent;
    }
}
