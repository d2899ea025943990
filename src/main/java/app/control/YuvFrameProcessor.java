/*
 * Polls for the latest YUV frame from setFrame and passes it, with the current ready flag and
 * config, to JNIManage.setYUVData. It reports through the Handler: message 180600 when that call
 * returns true, the result array in 180601, and the elapsed milliseconds in 180602. Clearing frame
 * afterwards makes the loop wait for the next setFrame.
 */
package app.control;

import android.os.Handler;
import android.os.Message;

import com.valdelix.macrochip.sdk.JNIManage;

public class YuvFrameProcessor extends Thread {
    private volatile boolean running = true;
    private boolean ready;

    private volatile byte[] frame;

    private int width;
    private int height;

    private int[] result = new int[4];
    private Handler handler;
    private int[] config = new int[4];

    public YuvFrameProcessor(Handler handler) {
        this.handler = handler;
    }

    /**
     * Only clears the flag, so the loop ends after the frame it is working on.
     */
    public void terminate() {
        running = false;
    }

    public void setReady(boolean ready) {
        this.ready = ready;
    }

    public void setConfig(int[] config) {
        this.config = config;
        // Marking a new config ready makes the next frame pass it to the native call; run clears
        // ready again after a true return.
        this.ready = true;
    }

    public void setFrame(byte[] data, int width, int height) {
        this.frame = data;
        this.width = width;
        this.height = height;
    }

    @Override
    public void run() {
        super.run();
        while (running) {
            if (frame != null) {
                long t = System.currentTimeMillis();

                if (JNIManage.setYUVData(frame, width, height, result, ready, config)) {
                    ready = false;
                    handler.sendEmptyMessage(180600);
                }

                Message msg = new Message();
                msg.obj = result;
                msg.what = 180601;
                handler.sendMessage(msg);

                // Processing time in milliseconds
                t = System.currentTimeMillis() - t;

                msg = new Message();
                msg.obj = t;
                msg.what = 180602;
                handler.sendMessage(msg);
                frame = null;
            }
        }
    }
}
