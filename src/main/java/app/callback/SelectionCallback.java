package app.callback;

/**
 * The MetaTrader server list as its adapter reports to it: a picked server, rows shown, row count
 * changed.
 */
public interface SelectionCallback {
    void onServerPicked(String value);
    void showContent();
    void updateListDivider();
}
