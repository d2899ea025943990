/*
 * Events a stream source reports: data chunks, start, and failure.
 */
package app.net.socket;

interface StreamCallbacks {
    void onStreamData(byte[] data, int len);

    void onStreamStart();

    void onStreamError();
}
