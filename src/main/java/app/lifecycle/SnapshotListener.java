/*
 * Callback with a single completion hook for a snapshot.
 */
package app.lifecycle;

public interface SnapshotListener {
    void onComplete();
}
