/*
 * Shows a single return button that forwards its click to a FlightMapActivity host and then closes
 * the enclosing dialog.
 */
package app.flight.settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import app.res.LayoutRes;
import app.res.ResourceIds;
import app.flight.FlightMapActivity;

/**
 * 返回界面
 */
public class ReturnFragment extends Fragment {

    Button returnButton;



    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(LayoutRes.fragment_return, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        returnButton = view.findViewById(ResourceIds.btn_return);
        // The host is notified only if it is a FlightMapActivity. The parent is then cast to DialogFragment
        // every time, so this fragment must be nested inside one.
        returnButton.setOnClickListener(v -> {
            if (getActivity() instanceof FlightMapActivity) {
                FlightMapActivity activity = (FlightMapActivity) getActivity();
                activity.callBackClick(v);
            }
            // The dismiss comes after the host callback, so the host handles the click while the
            // dialog is still attached.
            androidx.fragment.app.DialogFragment fragmentContainer = (androidx.fragment.app.DialogFragment) getParentFragment();
            fragmentContainer.dismiss();
        });
    }
}
