/*
 * Callback that receives a block of frame bytes tagged with an integer type.
 */
package app.lifecycle;

public interface FrameDataListener {

    void onFrameData(int dataType, byte[] data);

}
