/*
 * Recording start and stop callbacks; onError does nothing unless overridden.
 */
package app.lifecycle;

public abstract class RecordStateListener {

    public abstract void onStart();

    public abstract void onStop();

    public void onError(Throwable throwable) {
    }
}
