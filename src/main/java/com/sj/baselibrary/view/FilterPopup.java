/*
 * Shows a focusable popup, centred in the anchor's window, with a horizontal list of filter types
 * fed to ModeAdapter and a button that only closes it. The selection listener is handed straight
 * to the adapter, and the adapter's selection is reset on every showPopup before the popup
 * appears.
 */
package com.sj.baselibrary.view;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.res.LayoutRes;
import app.res.ResourceIds;
import app.ui.mode.ModeAdapter;
import app.media.core.render.filter.type.FilterType;

public class FilterPopup
{
    private View contentView;
    private Button confirmButton;
    private PopupWindow popupWindow;
    private RecyclerView recyclerView;
    private ModeAdapter adapter;
    /**
     * The order here is the order the list shows, since the adapter receives this array as is.
     */
    private final FilterType filters[] = new FilterType[] {
            FilterType.SOURCE,
            FilterType.TOON,
            FilterType.SKETCH,
            FilterType.BLACKWHITE,
            FilterType.EMBOSS,
            FilterType.PIXELATION,
            FilterType.NEMUS,
    };

    public FilterPopup(Context context)
    {
        contentView = LayoutInflater.from(context).inflate(LayoutRes.layoutFilterPopup, null);
        recyclerView = contentView.findViewById(ResourceIds.filterList);
        confirmButton = contentView.findViewById(ResourceIds.confirmButton);
        recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        adapter = new ModeAdapter(filters);
        recyclerView.setAdapter(adapter);
        confirmButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dismissPopup();
            }
        });
        // The last argument makes the popup focusable, so it takes key and touch focus while it is
        // open.
        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
    }

    public void dismissPopup()
    {
        popupWindow.dismiss();
    }

    /**
     * Stored in the adapter, not in this class; the adapter decides when the listener is called.
     */
    public void setOnFilterSelectedListener(OnFilterSelectedListener listener)
    {
        adapter.setListener(listener);
    }

    public void showPopup(View anchor)
    {
        adapter.resetSelection();
        popupWindow.showAtLocation(anchor, Gravity.CENTER, 0, 0);
    }

    public interface OnFilterSelectedListener
    {
        void onFilterSelected(FilterType type);
    }
}
