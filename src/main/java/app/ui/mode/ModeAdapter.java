/*
 * Lists filter types as tappable icons with names and marks the selected one. A tap records the
 * type, tells the optional listener and rebinds every row, so only the new choice carries the
 * mark. Selection starts at FilterType.SOURCE, and resetSelection returns it there.
 */
package app.ui.mode;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.res.DrawableIds;
import app.res.LayoutRes;
import app.res.ResourceIds;
import app.drone.alerts.FilterResources;

import com.sj.baselibrary.view.FilterPopup;

import app.media.core.render.filter.type.FilterType;

public class ModeAdapter extends RecyclerView.Adapter<ModeAdapter.ModeViewHolder> {

    private FilterType[] modes;
    private FilterPopup.OnFilterSelectedListener listener;
    /**
     * If SOURCE is not among modes, no row shows the mark until a tap.
     */
    private FilterType selectedMode = FilterType.SOURCE;

    public ModeAdapter(FilterType[] filterTypes) {
        this.modes = filterTypes;
    }

    @Override
    public int getItemCount() {
        // A null array yields an empty list instead of throwing.
        return modes == null ? 0 : modes.length;
    }

    @Override
    public void onBindViewHolder(ModeViewHolder holder, int position) {
        FilterType mode = modes[position];
        holder.icon.setBackgroundResource(FilterResources.filterIconResId(mode));
        holder.label.setText(FilterResources.filterNameResId(mode));
        // Resource id 0 clears the image, which removes the mark from rows that are not selected.
        holder.icon.setImageResource(selectedMode == mode ? DrawableIds.selectedIcon : 0);
        holder.icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click uses the mode bound to this position at bind time; each rebind
                // replaces the click listener.
                selectedMode = mode;
                if (listener != null) {
                    listener.onFilterSelected(mode);
                }
                // Rebinding every row is what clears the mark from the previously selected row.
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public ModeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(LayoutRes.itemMode, parent, false);
        return new ModeViewHolder(view);
    }

    public void setListener(FilterPopup.OnFilterSelectedListener listener) {
        this.listener = listener;
    }

    /**
     * Unlike a tap, this does not notify the listener.
     */
    public void resetSelection() {
        selectedMode = FilterType.SOURCE;
        notifyDataSetChanged();
    }

    class ModeViewHolder extends RecyclerView.ViewHolder {

        private ImageView icon;
        private TextView label;

        ModeViewHolder(View itemView) {
            // Views are looked up once per holder, not on every bind.
            super(itemView);
            icon = itemView.findViewById(ResourceIds.modeIcon);
            label = itemView.findViewById(ResourceIds.modeLabel);
        }
    }
}
