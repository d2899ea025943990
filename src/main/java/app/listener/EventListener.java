/*
 * Callback with no arguments, for a signal that carries no data.
 */
package app.listener;

public interface EventListener {
    void onEvent();
}
