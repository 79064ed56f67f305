/*
 * Forwards list-diff events, such as those DiffUtil emits through ListUpdateCallback, to the
 * matching notify calls on a RecyclerView adapter, so only the affected rows are rebound. Every
 * position goes through mapPosition first, which returns it unchanged here. A subclass can
 * override mapPosition to shift positions, while counts and payloads pass through as they are.
 */
package app.core;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.ListUpdateCallback;

public class AdapterUpdateBridge  implements ListUpdateCallback {

    private final RecyclerView.Adapter adapter;

    public AdapterUpdateBridge(RecyclerView.Adapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onInserted(int position, int count) {
        adapter.notifyItemRangeInserted(mapPosition(position), count);
    }

    @Override
    public void onMoved(int fromPosition, int toPosition) {
        adapter.notifyItemMoved(mapPosition(fromPosition), mapPosition(toPosition));
    }

    @Override
    public void onRemoved(int position, int count) {
        adapter.notifyItemRangeRemoved(mapPosition(position), count);
    }

    @Override
    public void onChanged(int position, int count, Object payload) {
        adapter.notifyItemRangeChanged(mapPosition(position), count, payload);
    }

    public int mapPosition(int position) {
        return position;
    }
}
