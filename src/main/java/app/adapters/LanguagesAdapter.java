/*
 * Shows a list of LoginCredentials as single-choice rows, each taking its text from getPassword()
 * and its icon from isRemembered(). Clicking a row that is not yet remembered clears the flag on
 * every remembered entry and sets it on every entry with the clicked one's username. Each changed
 * row is notified so it rebinds with the matching icon. The flags are changed on the list passed
 * to the constructor, so the caller sees the choice in that list. Click listeners exist only while
 * a row is attached.
 */
package app.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.wellelia.roboforex.R;

import java.util.ArrayList;

import app.model.LoginCredentials;

public class LanguagesAdapter extends RecyclerView.Adapter<LanguagesAdapter.LanguageViewHolder> {

    private final ArrayList<LoginCredentials> languages;

    private LayoutInflater inflater;

    public LanguagesAdapter(ArrayList<LoginCredentials> languages) {
        this.languages = languages;
    }

    private LoginCredentials getLanguage(int position) {
        return languages.get(position);
    }

    private void onLanguageClick(LanguageViewHolder holder, View v) {
        // A click on the row that is already chosen changes nothing.
        if (getLanguage(holder.getAdapterPosition()).isRemembered()) {
            return;
        }

        // Example: with row 1 remembered and row 2 clicked, i = 1 is cleared and i = 2 is set, so
        // rows 1 and 2 rebind; entries sharing the clicked username are all set.
        for (int i = 0; i < languages.size(); i++) {
            if (languages.get(i).isRemembered()) {
                languages.get(i).setRemembered(false);
                notifyItemChanged(i);
            }
            if (languages.get(i).getUsername().equals(getLanguage(holder.getAdapterPosition()).getUsername())) {
                languages.get(i).setRemembered(true);
                notifyItemChanged(i);
            }
        }
    }

    @Override
    public void onBindViewHolder(LanguageViewHolder holder, int position) {
        holder.titleView.setText(getLanguage(position).getPassword());

        if (getLanguage(position).isRemembered()) {
            holder.switchButton.setImageResource(R.drawable.ic_radio_active);
        } else {
            holder.switchButton.setImageResource(R.drawable.ic_radio_inactive);
        }
    }

    @Override
    public LanguageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (inflater == null)
            inflater = LayoutInflater.from(parent.getContext());

        return new LanguageViewHolder(inflater.inflate(viewType, parent, false));
    }

    @Override
    public void onViewAttachedToWindow(LanguageViewHolder holder) {
        super.onViewAttachedToWindow(holder);

        holder.rootView.setOnClickListener(v -> onLanguageClick(holder, v));
    }

    @Override
    public void onViewDetachedFromWindow(LanguageViewHolder holder) {
        super.onViewDetachedFromWindow(holder);

        if (holder.rootView != null && holder.rootView.hasOnClickListeners()) {
            holder.rootView.setOnClickListener(null);
        }
    }

    @Override
    public int getItemCount() {
        if (this.languages == null) {
            return 0;
        }
        return this.languages.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Returned as the layout id that onCreateViewHolder inflates.
        return R.layout.languages_picker_item;
    }

    static class LanguageViewHolder extends RecyclerView.ViewHolder {
        View rootView;
        TextView titleView;
        ImageView switchButton;

        LanguageViewHolder(View itemView) {
            super(itemView);
            this.rootView = itemView;
            this.titleView = itemView.findViewById(R.id.title);
            this.switchButton = itemView.findViewById(R.id.switchButton);
        }
    }
}
