/*
 * Runs as a thread that polls every 40 ms. Once a frame has been fed and setReady(true) holds, it
 * sends one empty message to the given handler: 180501 in mode 1 and 180502 in any other mode. The
 * fired flag then blocks further messages until clean(true) clears it. terminate or an interrupt
 * ends the loop.
 */
package app.control;

import android.os.Handler;

/**
 * Plain stand-in for gesture shooting (the hand detection behind it is not to be had: no gesture
 * is looked for in the frames). It takes the live frames and, once the stream is ready, signals the
 * flight screen's handler to shoot: mode 1 (photo) posts 180501 (the 3-2-1 countdown, then a
 * photo), mode 0 (video) posts 180502 (start recording). It signals once until {@link #clean}
 * re-arms it.
 */
public class StreamPlayer extends Thread {
    private final Handler handler;
    private volatile boolean running = true;
    private volatile boolean ready;
    private volatile boolean fired;
    private int mode;

    /**
     * Only whether a frame is present matters; the loop clears it on every pass, so a message
     * needs a frame fed within about the last 40 ms.
     */
    private byte[] frame;

    public StreamPlayer(Handler handler) {
        this.handler = handler;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setReady(boolean ready) {
        this.ready = ready;
    }

    public void feedFrame(byte[] data, int width, int height) {
        this.frame = data;
    }

    /**
     * Clears the last signal, so the next ready frame signals again.
     */
    public void clean(boolean clear) {
        if (clear) {
            // clean(false) leaves the flag set, so no new message is sent.
            fired = false;
        }
    }

    public void terminate() {
        running = false;
    }

    @Override
    public void run() {
        while (running) {
            if (frame != null && ready && !fired) {
                fired = true;
                // mode is read at firing time, so a setMode call takes effect on the next message.
                handler.sendEmptyMessage(mode == 1 ? 180501 : 180502);
            }
            // Cleared on every pass, whether or not a message was sent.
            frame = null;
            try {
                Thread.sleep(40);
            } catch (InterruptedException e) {
                // An interrupt ends the thread just as terminate does.
                return;
            }
        }
    }
}
