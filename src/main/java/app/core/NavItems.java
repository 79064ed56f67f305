/*
 * Returns the settings-group rows as a new two-element array on each call, so changes by one
 * caller never reach another.
 */
package app.core;

import app.model.SymbolInfo;

/**
 * Rows of the "settings" group in the More menu: key = string name, name = link (none here),
 * order = row type (2 opens the settings, 4 the About screen), description = drawable name.
 */
public class NavItems {

    /**
     * Named row types for comparing against a row's order; only 2 and 4 are defined here.
     */
    public static final int TYPE_SETTINGS = 2;
    public static final int TYPE_ABOUT = 4;

    public static SymbolInfo[] getNavItems() {
        return new SymbolInfo[]{
                new SymbolInfo("settings", "", TYPE_SETTINGS, "ic_nav_settings"),
                new SymbolInfo("about_app", "", TYPE_ABOUT, "ic_info")
        };
    }
}
