/*
 * Builds a full-width bar of three equal buttons at the bottom of the screen and forwards their
 * taps to the Listener given to setListener. onCreateView creates the buttons and resets the
 * select toggle. onStart runs once the dialog exists and turns its window into a 52 dp strip with
 * no dimming that passes outside touches on. The select button keeps its state in allSelected and
 * changes its label on each tap.
 */
package app.video.dialog;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.fragment.app.DialogFragment;

import com.valdelix.macrochip.ruko.drone.R;

/**
 * The album's edit bar at the bottom of the screen: select all / unselect all, share, delete.
 * The list above stays touchable while it shows.
 */
public class EditPanel extends DialogFragment {

    /**
     * Callbacks for the three buttons; selectAll receives the toggle's new state, where true means
     * every item should now be selected.
     */
    public interface Listener {
        void selectAll(boolean isSelect);

        void share();

        void delete();
    }

    private Listener listener;
    /**
     * Reset to false each time the view is built, so a recreated panel always starts with the
     * select-all label.
     */
    private boolean allSelected;

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        allSelected = false;
        LinearLayout panel = new LinearLayout(getContext());
        panel.setBackgroundColor(Color.parseColor("#FF2A2A2A"));
        final Button selectButton = addButton(panel, R.string.album_select_all);
        selectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is flipped first, then the label and the listener both use the new
                // value. The first tap sends true and shows the unselect label, and the second
                // sends false. The label changes even when no listener is set.
                allSelected = !allSelected;
                selectButton.setText(allSelected ? R.string.album_unselect_all : R.string.album_select_all);
                if (listener != null) {
                    listener.selectAll(allSelected);
                }
            }
        });
        addButton(panel, R.string.album_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.share();
                }
            }
        });
        addButton(panel, R.string.album_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.delete();
                }
            }
        });
        return panel;
    }

    private Button addButton(LinearLayout panel, int textRes) {
        Button button = new Button(getContext());
        button.setText(textRes);
        button.setBackgroundColor(Color.TRANSPARENT);
        button.setTextColor(Color.WHITE);
        // A width of 0 with weight 1 splits the row evenly, so each of the three buttons takes a
        // third of it.
        panel.addView(button, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
        return button;
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog().getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setGravity(Gravity.BOTTOM);
        // 52 dp converted to pixels for the screen's density; at a density of 2.0 the bar is 104
        // px tall.
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 52, getResources().getDisplayMetrics()));
        window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        // FLAG_NOT_TOUCH_MODAL sends touches outside the bar's bounds to the window behind instead
        // of letting the dialog take them. Clearing FLAG_DIM_BEHIND leaves that window unshaded.
        window.addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
    }
}
