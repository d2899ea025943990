/*
 * Receives state changes that CacheRegistry.dispatchState broadcasts to every registered listener.
 */
package app.listener;

public interface StateListener {

    void onStateChanged(int state, boolean isActive);

}
