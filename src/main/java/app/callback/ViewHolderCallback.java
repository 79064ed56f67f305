/*
 * Lets the implementer bind a list row, given its position and view holder.
 */
package app.callback;

import androidx.recyclerview.widget.RecyclerView;

public interface ViewHolderCallback {
    void onBind(int position, RecyclerView.ViewHolder item);
}
