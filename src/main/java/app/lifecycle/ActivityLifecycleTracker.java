/*
 * Registered as Application lifecycle callbacks, it keeps the list of live activities and, through
 * the given handler, queues or cancels an app exit as the app leaves or returns to the foreground.
 */
package app.lifecycle;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;

import app.ui.AppContext;

import com.valdelix.baselibrary.model.ConfigureInfo;
import com.valdelix.baselibrary.utils.FileLogger;

import java.util.ArrayList;
import java.util.List;

/**
 * Counts started activities. At zero it posts AppContext.MSG_EXIT_APP after
 * ConfigureInfo.exitAppDelayed, and any activity started within that delay cancels it.
 */
public class ActivityLifecycleTracker implements Application.ActivityLifecycleCallbacks {

    /**
     * Rises on each start and falls on each stop, e.g. A started (1), B started (2), A stopped
     * (1), B stopped (0); only the step to 0 queues the exit.
     */
    private int startedCount = 0;

    private Handler handler;
    private List<Activity> activities;

    public ActivityLifecycleTracker(Handler handler) {
        this.handler = handler;
        activities = new ArrayList<>();
    }

    /**
     * Returns the list itself, so callers see later additions and removals.
     */
    public List<Activity> getActivities(){
        return activities;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // Added on create and removed on destroy, so stopped activities stay in the list until
        // destroyed.
        activities.add(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        FileLogger.log("activityStarted:" + activity.getClass().getName());
        startedCount++;
        // A null handler turns the exit timer off; counting and logging still happen.
        if (handler != null){
            handler.removeMessages(AppContext.MSG_EXIT_APP);
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {

    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {
        FileLogger.log("activityStopped:" + activity.getClass().getName());
        startedCount--;
        if (startedCount == 0){
            FileLogger.log("----Backstage----");
            // The log is flushed at the moment the app goes to the background, before the exit is
            // queued.
            FileLogger.flush();
            if (handler != null){
                handler.sendEmptyMessageDelayed(AppContext.MSG_EXIT_APP, ConfigureInfo.exitAppDelayed);
            }
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        activities.remove(activity);
    }
}
