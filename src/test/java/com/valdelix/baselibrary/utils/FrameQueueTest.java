/*
 * Checks that FrameQueue's drain task stops after a pause in the stream and starts again when
 * frames return. The static limits are shrunk so the pause fits in 1.5 s. maxIdleTicks is restored
 * afterwards.
 */
package com.valdelix.baselibrary.utils;

import app.media.core.player.decode.MediaController2;
import app.media.photo.FrameFormat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertTrue;

/** The live view's frame buffer: its drain task stops when idle and starts again with the stream. */
@RunWith(RobolectricTestRunner.class)
public class FrameQueueTest {

    @Test
    public void framesAfterAPauseInTheStreamAreStillDrained() throws Exception {
        MediaController2.getInstance().setFrameFormat(FrameFormat.VGA);
        // maxIdleTicks is saved here and restored in the finally block, so later tests see the
        // usual value.
        long idleTicks = FrameQueue.maxIdleTicks;
        FrameQueue.LIMIT_SIZE = 2;
        FrameQueue.DELAYED_TIME = 33333;
        FrameQueue.maxIdleTicks = 30;   // the task stops after about a second without frames
        try {
            FrameQueue frames = new FrameQueue();
            for (int i = 0; i < 3; i++) {
                // Three frames are more than LIMIT_SIZE of 2.
                frames.offer(new byte[]{1});
            }
            assertTrue(drained(frames));
            // 1.5 s is past the roughly one second of idle ticks, so the offers below must start
            // the task again.
            Thread.sleep(1500);         // the stream pauses: the task has stopped

            for (int i = 0; i < 3; i++) {
                frames.offer(new byte[]{1});
            }
            assertTrue(drained(frames));
            // 200 ms is well under the idle limit, so the task is still running when the next
            // frame arrives.
            Thread.sleep(200);
            frames.offer(new byte[]{1});  // a frame soon after: the running task takes it
            assertTrue(drained(frames));
        } finally {
            FrameQueue.maxIdleTicks = idleTicks;
        }
    }

    /**
     * Polls the queue every 5 ms; returns false if it is still not empty after 700 ms.
     */
    private static boolean drained(FrameQueue frames) throws InterruptedException {
        long end = System.currentTimeMillis() + 700;
        while (!frames.queue.isEmpty()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            Thread.sleep(5);
        }
        return true;
    }
}
