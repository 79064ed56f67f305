/*
 * Shows indicator signals per chart timeframe, with one row per timeframe showing its update time
 * and an icon for each of ten indicators. populate copies the caller's map into an ordered map
 * limited to seven timeframe keys and fixes the row order in the timeframes array. Rows read their
 * series through that array by position. updateIndicators rebuilds both structures and refreshes
 * every row, with no diff. setSignalIcon turns each signal code into a drawable.
 */
package app.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.wellelia.roboforex.R;

import app.util.AppUtils;

import java.util.HashMap;
import java.util.LinkedHashMap;

import app.model.ChartSeries;

public class SignalsInfoAdapter extends RecyclerView.Adapter<SignalsInfoAdapter.SignalsInfoViewHolder> {
    /**
     * Keys in display order, so position n in the list is timeframes[n]. Its length always equals
     * the map's size.
     */
    private String[] timeframes;
    /**
     * An ordered map, so its keys keep the order in which populate inserts them.
     */
    private LinkedHashMap<String, ChartSeries> indicatorsByTimeframe;
    private LayoutInflater inflater;

    static class SignalsInfoViewHolder extends RecyclerView.ViewHolder {
        View rootView;
        TextView titleView;
        TextView timeView;
        ImageView ma10Image;
        ImageView ma20Image;
        ImageView ma50Image;
        ImageView ma100Image;
        ImageView macdImage;
        ImageView bbanImage;
        ImageView ichiImage;
        ImageView stocImage;
        ImageView willImage;
        ImageView zigzImage;
        SignalsInfoViewHolder(View view) {
            super(view);
            rootView = view;
            titleView = view.findViewById(R.id.titleView);
            timeView = view.findViewById(R.id.timeView);
            ma10Image = view.findViewById(R.id.ma10Image);
            ma20Image = view.findViewById(R.id.ma20Image);
            ma50Image = view.findViewById(R.id.ma50Image);
            ma100Image = view.findViewById(R.id.ma100Image);
            macdImage = view.findViewById(R.id.macdImage);
            bbanImage = view.findViewById(R.id.bbanImage);
            ichiImage = view.findViewById(R.id.ichiImage);
            stocImage = view.findViewById(R.id.stocImage);
            willImage = view.findViewById(R.id.willImage);
            zigzImage = view.findViewById(R.id.zigzImage);
        }
    }

    public SignalsInfoAdapter(HashMap<String, ChartSeries> items) {
        // Rows are built right away; a null or empty map gives zero rows.
        populate(items);
    }

    private ChartSeries getIndicatorAt(int position) {
        return indicatorsByTimeframe.get(timeframes[position]);
    }

    private String getTimeframeAt(int position) {
        return timeframes[position];
    }

    // copies the known timeframes in a fixed order
    private void populate(HashMap<String, ChartSeries> indicators) {
        // A fresh map on every call, so keys from an earlier map never carry over.
        indicatorsByTimeframe = new LinkedHashMap<>();
        if (indicators == null || indicators.size() == 0) {
            // The array is reset as well, so it never keeps keys from a previous map.
            timeframes = new String[0];
            return;
        }

        // Only these seven keys are copied, in this order, whatever order the HashMap holds them
        // in. For example, {"h1", "m5", "w1"} yields rows m5 then h1, and "w1" is dropped.
        if (indicators.containsKey("m1")) indicatorsByTimeframe.put("m1", indicators.get("m1"));
        if (indicators.containsKey("m5")) indicatorsByTimeframe.put("m5", indicators.get("m5"));
        if (indicators.containsKey("m15")) indicatorsByTimeframe.put("m15", indicators.get("m15"));
        if (indicators.containsKey("m30")) indicatorsByTimeframe.put("m30", indicators.get("m30"));
        if (indicators.containsKey("h1")) indicatorsByTimeframe.put("h1", indicators.get("h1"));
        if (indicators.containsKey("h4")) indicatorsByTimeframe.put("h4", indicators.get("h4"));
        if (indicators.containsKey("d1")) indicatorsByTimeframe.put("d1", indicators.get("d1"));

        // The array comes from the map's key set, so its order and length match the rows.
        timeframes = indicatorsByTimeframe.keySet().toArray(new String[]{});
    }

    public void updateIndicators(HashMap<String, ChartSeries> newItems) {
        populate(newItems);
        // A full refresh, since both the order and the count of rows may change.
        notifyDataSetChanged();
    }

    /**
     * 1 to 3 show down icons, 4 to 6 up icons and 7 the right icon. Any other value shows no
     * image.
     */
    private void setSignalIcon(int signal, ImageView target) {
        switch (signal) {
            case 1:
                target.setImageResource(R.drawable.ic_down1);
                break;
            case 2:
                target.setImageResource(R.drawable.ic_down2);
                break;
            case 3:
                target.setImageResource(R.drawable.ic_down3);
                break;
            case 4:
                target.setImageResource(R.drawable.ic_up1);
                break;
            case 5:
                target.setImageResource(R.drawable.ic_up2);
                break;
            case 6:
                target.setImageResource(R.drawable.ic_up3);
                break;
            case 7:
                target.setImageResource(R.drawable.ic_right1);
                break;
            default:
                // Clearing the image matters on a recycled row, which would otherwise keep the
                // icon of the timeframe it showed before.
                target.setImageDrawable(null);
                break;
        }
    }

    @Override
    public SignalsInfoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (inflater == null) {
            // The first holder creates the inflater from the parent's context; later holders reuse
            // it.
            inflater = LayoutInflater.from(parent.getContext());
        }
        View view = inflater.inflate(viewType, parent, false);
        return new SignalsInfoViewHolder(view);
    }

    @Override
    public void onBindViewHolder(SignalsInfoViewHolder holder, int position) {
        // The key is shown in upper case, so "m15" reads "M15".
        holder.titleView.setText(getTimeframeAt(position).toUpperCase());
        // The time is parsed with the first pattern and printed with the second, so a value ending
        // in "14:05:30" shows as "14:05".
        holder.timeView.setText(AppUtils.formatDate("yyyy-MM-dd HH:mm:ss", "HH:mm", getIndicatorAt(position).getTime()));
        setSignalIcon(getIndicatorAt(position).getMa10Signal(), holder.ma10Image);
        setSignalIcon(getIndicatorAt(position).getMa20Signal(), holder.ma20Image);
        setSignalIcon(getIndicatorAt(position).getMa50Signal(), holder.ma50Image);
        setSignalIcon(getIndicatorAt(position).getMa100Signal(), holder.ma100Image);
        setSignalIcon(getIndicatorAt(position).getMacdSignal(), holder.macdImage);
        setSignalIcon(getIndicatorAt(position).getBbanSignal(), holder.bbanImage);
        setSignalIcon(getIndicatorAt(position).getIchiSignal(), holder.ichiImage);
        setSignalIcon(getIndicatorAt(position).getStocSignal(), holder.stocImage);
        setSignalIcon(getIndicatorAt(position).getWillSignal(), holder.willImage);
        setSignalIcon(getIndicatorAt(position).getZigzSignal(), holder.zigzImage);
    }

    @Override
    public int getItemCount() {
        // Counts the map, which holds the same keys as timeframes.
        return indicatorsByTimeframe == null? 0 : indicatorsByTimeframe.size();
    }

    @Override
    public long getItemId(int position) {
        // The id is the row's series hashCode widened to long.
        return getIndicatorAt(position).hashCode();
    }

    @Override
    public int getItemViewType(int position) {
        return R.layout.signals_info_list_item;
    }
}
