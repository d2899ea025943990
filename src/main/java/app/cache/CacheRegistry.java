/*
 * Static hub: dispatchState records the active flag and notifies every StateListener added through
 * addListener, while dispatchIndex forwards an index to the single callback and does nothing when
 * it is null.
 */
package app.cache;

import app.listener.IndexListener;
import app.listener.StateListener;
import java.util.ArrayList;
import java.util.List;

public class CacheRegistry {
    public static IndexListener callback;
    public static boolean active = false;

    private static List<StateListener> listeners = new ArrayList<>();

    public static void addListener(StateListener listener) {
        listeners.add(listener);
    }

    public static void removeListener(StateListener listener) {
        listeners.remove(listener);
    }

    public static void dispatchState(int state, boolean isActive) {
        // active is set before the listeners run, so they already see the new value.
        active = isActive;
        for (StateListener listener : listeners) {
            listener.onStateChanged(state, isActive);
        }
    }

    public static void dispatchIndex(int i){
        if(callback!=null){
            callback.onIndex(i);
        }
    }
}
