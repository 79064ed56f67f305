package app.core;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.l_2;

/**
 * Forwards each callback to the adapter with positions passed through mapPosition. Counts and
 * payloads pass unchanged.
 */
public class AdapterUpdateBridge  implements l_2 {

    private final RecyclerView.g_2 adapter;

    public AdapterUpdateBridge(RecyclerView.g_2 adapter) {
        this.adapter = adapter;
    }

    @Override
    public void a(int position, int count) {
        adapter.x(mapPosition(position), count);
    }

    @Override
    public void b(int fromPosition, int toPosition) {
        adapter.t(mapPosition(fromPosition), mapPosition(toPosition));
    }

    @Override
    public void c(int position, int count) {
        adapter.w(mapPosition(position), count);
    }

    @Override
    public void d(int position, int count, Object payload) {
        adapter.v(mapPosition(position), count, payload);
    }

    /**
     * Identity by default. An override returning position + 1 would shift every forwarded index by
     * one.
     */
    public int mapPosition(int position) {
        return position;
    }
}
