/*
 * A mutable tree node with public fields. children stays null until assigned, and expanded, level
 * and count default to false, 0 and 0. code is set only by the five-argument constructor.
 */
package app.model;

import java.util.ArrayList;

public class TreeNode {
    public String name;
    public String code;
    public int id;
    public boolean expanded = false;
    public ArrayList<TreeNode> children;
    public int level = 0;
    public int count = 0;

    public TreeNode(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public TreeNode(int id, String name, int level) {
        this.id = id;
        this.name = name;
        this.level = level;
    }

    public TreeNode(int id, String name, String code, int level, int count) {
        this.id = id;
        this.name = name;
        this.code = code;
        this.level = level;
        this.count = count;
    }
}
