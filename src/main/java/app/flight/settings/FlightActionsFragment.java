/*
 * Builds the flight command panel. Most buttons are handed to the hosting FlightMapActivity after
 * the parent dialog is dismissed. A hidden unlock button, tapped rapidly, reveals three extra
 * buttons that send toggle, arm and video-stop commands through DroneApplication. Replies arrive
 * as EventBus messages, which are delivered only while the fragment is started, and update those
 * buttons' labels. A Handler posts the delayed label resets and re-enables, and onDestroyView
 * clears all of them.
 */
package app.flight.settings;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import app.res.LayoutRes;
import app.res.ResourceIds;
import app.res.StringIds;
import app.drone.alerts.PackageChecks;
import app.flight.DroneApplication;
import app.flight.FlightMapActivity;

import com.sj.baselibrary.model.EventMessage;
import com.valdelix.baselibrary.utils.ViewUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 飞行命令界面
 */
public class FlightActionsFragment extends Fragment implements View.OnClickListener {

    private Button startButton;

    private Button stopButton;

    private Button resetButton;

    private Button returnHomeButton;

    private Button quaternaryButton;

    private Button unlockButton;

    private Button toggleButton;

    private Button actionButton;

    private Button readButton;

    /**
     * Time of the previous unlock click, compared with CLICK_INTERVAL_MS to decide whether the
     * next click continues the streak.
     */
    private long lastClickTime = 0L;

    /**
     * Two unlock clicks less than this many milliseconds apart count as one streak.
     */
    private static final long CLICK_INTERVAL_MS = 700L;

    private static final int UNLOCK_CLICKS = 7;

    /**
     * Delay in milliseconds before the buttons are enabled again after unlocking.
     */
    private static final int ONE_AND_HALF_SECOND = 1500;

    /**
     * Flipped and sent on each toggle click. Message 100 only relabels the button and does not
     * change this flag.
     */
    private boolean toggled = false;

    private int clickCount = 0;

    /**
     * Bound to the looper of the thread that constructs the fragment, so posted tasks run on that
     * thread.
     */
    private final Handler handler = new Handler(Looper.myLooper());

    /**
     * Enables all eight command buttons, including the three revealed by unlocking.
     */
    private void enableButtons() {
        ViewUtils.setViewsEnabled(true, startButton, stopButton, resetButton, quaternaryButton, toggleButton, actionButton, readButton, returnHomeButton);
    }

    /**
     * Guarded because it runs 3 s after a message, when the view may already be gone.
     */
    private void resetActionText() {
        if (actionButton != null) {
            actionButton.setText(StringIds.action_label);
        }
    }

    /**
     * Timeout for a read: if no message 102 arrives within 5 s, the label is restored and the
     * button is enabled again.
     */
    private final Runnable resetReadingTask = new Runnable() {
        @Override
        public void run() {
            if (readButton != null) {
                readButton.setText(StringIds.read_label);
                readButton.setEnabled(true);
            }
        }
    };

    @Override
    public void onClick(View v) {
        // The first click of a streak sets the count to 0, and each quick click after it adds 1.
        // Reaching UNLOCK_CLICKS therefore takes 8 rapid clicks; a slow click restarts the count.
        if (v.getId() == ResourceIds.btn_unlock) {
            long currentTime = System.currentTimeMillis();
            if (currentTime - lastClickTime < CLICK_INTERVAL_MS) {
                clickCount++;
            } else {
                clickCount = 0;
            }
            lastClickTime = currentTime;

            if (clickCount < UNLOCK_CLICKS) {
                return;
            }

            // Once unlocked, the unlock button is removed, so the streak cannot fire again. Every
            // command button is then disabled for ONE_AND_HALF_SECOND before enableButtons
            // restores them.
            clickCount = 0;
            ViewUtils.show(toggleButton, actionButton, readButton);
            unlockButton.setVisibility(View.GONE);
            ViewUtils.setViewsEnabled(false, startButton, stopButton, resetButton, quaternaryButton, toggleButton, actionButton, readButton, returnHomeButton);
            handler.postDelayed(() -> enableButtons(), ONE_AND_HALF_SECOND);

        } else if (v.getId() == ResourceIds.btn_toggle) {
            toggled = !toggled;
            DroneApplication.sendToggle(toggled);
        } else if (v.getId() == ResourceIds.btn_action) {
            DroneApplication.sendArm();
        } else if (v.getId() == ResourceIds.btn_read) {
            // The marker is appended to the current label, and the button stays disabled until
            // message 102 or the 5 s timeout.
            readButton.append("(reading)");
            readButton.setEnabled(false);
            DroneApplication.sendVideoStop();
            handler.postDelayed(resetReadingTask, 5000);
        } else {
            // Any other button is passed to the parent DialogFragment and then to the host. The host is cast
            // without a check, so it must be a FlightMapActivity.
            androidx.fragment.app.DialogFragment parent = (androidx.fragment.app.DialogFragment) getParentFragment();
            parent.dismiss();

            FlightMapActivity activity = (FlightMapActivity) getActivity();
            activity.callBackClick(v);

        }
    }


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(LayoutRes.fragment_flight_actions, container, false);
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Passing null drops every pending task (the unlock re-enable, the action text reset and
        // the read timeout), so none of them touches views after they are destroyed.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Runs on the main thread and only between onStart and onStop. The data type depends on
     * msg.type: boolean for 100 and int for 102.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessage(EventMessage msg) {
        switch (msg.type) {
            case 100:
                boolean value = (boolean) msg.data;
                // The switch label is followed by ON or OFF according to the reported state.
                toggleButton.setText(String.format(getString(StringIds.toggle_label) + "：%s", value ? "ON" : "OFF"));
                break;
            case 101:
                // Shows the result label for 3000 ms, after which resetActionText puts back the
                // plain action label.
                actionButton.setText(StringIds.action_result_label);
                handler.postDelayed(() -> resetActionText(), 3000);
                break;
            case 102:
                // Cancels the read timeout first, so a late timeout cannot overwrite the result. A
                // value of 42, for example, shows as the read label followed by ":42".
                handler.removeCallbacks(resetReadingTask);
                readButton.setEnabled(true);
                int max = (int) msg.data;
                readButton.setText(StringIds.read_label);
                readButton.append(":");
                readButton.append(String.valueOf(max));
                break;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registration here matches the unregister call in onStop, so messages reach only a
        // started fragment.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        startButton = view.findViewById(ResourceIds.btn_start);
        stopButton = view.findViewById(ResourceIds.btn_stop);
        resetButton = view.findViewById(ResourceIds.btn_reset);
        returnHomeButton = view.findViewById(ResourceIds.btn_return_home);
        quaternaryButton = view.findViewById(ResourceIds.btn_quaternary);
        unlockButton = view.findViewById(ResourceIds.btn_unlock);
        toggleButton = view.findViewById(ResourceIds.btn_toggle);
        actionButton = view.findViewById(ResourceIds.btn_action);
        readButton = view.findViewById(ResourceIds.btn_read);

        startButton.setOnClickListener(this);
        stopButton.setOnClickListener(this);
        resetButton.setOnClickListener(this);
        returnHomeButton.setOnClickListener(this);
        quaternaryButton.setOnClickListener(this);
        toggleButton.setOnClickListener(this);
        actionButton.setOnClickListener(this);
        unlockButton.setOnClickListener(this);
        readButton.setOnClickListener(this);
        // Return-home replaces the start button only in the full or home-return variants, and only
        // when droneType is 3.
        if (PackageChecks.isFullVariant() || PackageChecks.isHomeReturnVariant()) {
            // The check on droneType == 3 runs only for the full or home-return variants.
            if (DroneApplication.droneType == 3) {
                returnHomeButton.setVisibility(View.VISIBLE);
                startButton.setVisibility(View.GONE);
            } else {
                returnHomeButton.setVisibility(View.GONE);
                startButton.setVisibility(View.VISIBLE);
            }
        } else {
            returnHomeButton.setVisibility(View.GONE);
            startButton.setVisibility(View.VISIBLE);
        }
    }
}
