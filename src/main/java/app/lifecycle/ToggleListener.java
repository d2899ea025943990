/*
 * Callback pair told when a toggle turns on or off.
 */
package app.lifecycle;

public interface ToggleListener {
    void onStarted();
    void onStopped();
}
