package app.model;

/**
 * Parent group of a ChartNode. No node is given one yet, so getParent() is always null.
 */
public class ChartGroup {
}
