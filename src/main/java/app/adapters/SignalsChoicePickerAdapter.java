/*
 * Lets the user pick one session from a fixed array of SessionInfo entries shown as radio rows.
 * The constructor takes the entries' logged-in flags as the starting selection. A click moves that
 * flag to the clicked row and updates selectedOption, and onBindViewHolder draws the active or
 * inactive radio icon from the same flag. Click handlers are set when a row is attached and
 * cleared when it is detached.
 */
package app.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.wellelia.roboforex.R;

import app.model.SessionInfo;
import app.util.AppUtils;

public class SignalsChoicePickerAdapter  extends RecyclerView.Adapter<SignalsChoicePickerAdapter.PickerViewHolder> {
    private final SessionInfo[] options;
    private LayoutInflater inflater;
    /**
     * Null until an option is selected, either by a logged-in entry at construction or by a click.
     */
    private SessionInfo selectedOption;

    static class PickerViewHolder extends RecyclerView.ViewHolder {
        View rootView;
        TextView titleView;
        TextView subtitleView;
        ImageView switchView;
        ImageView leftPairImage;
        ImageView rightPairImage;
        PickerViewHolder(View view) {
            super(view);
            rootView = view;
            titleView = view.findViewById(R.id.title);
            subtitleView = view.findViewById(R.id.subTitle);
            switchView = view.findViewById(R.id.switchButton);
            leftPairImage = view.findViewById(R.id.pairLeftImage);
            rightPairImage = view.findViewById(R.id.pairRightImage);
        }
    }

    public SignalsChoicePickerAdapter(SessionInfo[] options) {
        this.options = options;
        // If several entries are logged in, the last one wins: flags [false, true, true] select
        // options[2]. With none logged in, selectedOption stays null.
        if (options != null && options.length > 0) {
            for (int i = 0; i < options.length; i++) {
                if (getOption(i).isLoggedIn()) {
                    selectedOption = getOption(i);
                }
            }
        }
    }

    private SessionInfo getOption(int position) {
        return options[position];
    }

    // deselects every other option and selects the clicked one
    private void onOptionClicked(PickerViewHolder holder, View view) {
        for (int i = 0; i < options.length; i++) {
            // Only rows whose flag actually turns off are notified, so unchanged rows are not
            // redrawn.
            if (getOption(i).isLoggedIn() && i != holder.getAdapterPosition()) {
                getOption(i).setLoggedIn(false);
                notifyItemChanged(i);
            }
        }
        // After a click exactly one option, the clicked one, is logged in. notifyItemChanged() runs for every row
        // whose flag changed and for the clicked row.
        getOption(holder.getAdapterPosition()).setLoggedIn(true);
        notifyItemChanged(holder.getAdapterPosition());
        selectedOption = getOption(holder.getAdapterPosition());
    }

    /**
     * May return null when no entry was logged in and nothing has been clicked.
     */
    public SessionInfo getSelectedOption() {
        return selectedOption;
    }

    @Override
    public PickerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The first holder creates the inflater from the parent's context; later holders reuse it.
        if (inflater == null) {
            inflater = LayoutInflater.from(parent.getContext());
        }
        View view = inflater.inflate(viewType, parent, false);
        return new PickerViewHolder(view);
    }

    @Override
    public void onBindViewHolder(PickerViewHolder holder, int position) {
        holder.titleView.setText(getOption(position).getUserId());
        // Both the user id and the email go to loadFlagOrPair, which fills the two pair images.
        AppUtils.loadFlagOrPair(getOption(position).getUserId(), getOption(position).getEmail(), holder.leftPairImage, holder.rightPairImage);
        if (getOption(position).isLoggedIn()) {
            holder.switchView.setImageResource(R.drawable.ic_radio_active);
        } else {
            holder.switchView.setImageResource(R.drawable.ic_radio_inactive);
        }
    }

    /**
     * The handler keeps the holder rather than a position, so the row is read from holder.getAdapterPosition() at
     * click time. onViewDetachedFromWindow removes the handler again.
     */
    @Override
    public void onViewAttachedToWindow(PickerViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        holder.rootView.setOnClickListener(view -> onOptionClicked(holder, view));
    }

    @Override
    public void onViewDetachedFromWindow(PickerViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        // Clearing the handler stops a detached row from reacting to clicks; the next attach sets
        // it again.
        if (holder.rootView != null && holder.rootView.hasOnClickListeners()) {
            holder.rootView.setOnClickListener(null);
        }
    }

    @Override
    public int getItemCount() {
        // A null array shows no rows.
        return options == null? 0 : options.length;
    }

    @Override
    public int getItemViewType(int position) {
        return R.layout.signals_choice_picker_item;
    }

}
