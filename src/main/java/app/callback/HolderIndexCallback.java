/*
 * Asks the implementer to show a picker for a list row, given its position and view holder.
 */
package app.callback;

import androidx.recyclerview.widget.RecyclerView;

public interface HolderIndexCallback {
    void showPairPicker(int position, final RecyclerView.ViewHolder holder);
}
