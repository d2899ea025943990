/*
 * Keeps a TCP link to a set host and port open on background threads and reports link state and
 * received bytes to an Android Handler. connect() starts a thread that closes any earlier link,
 * opens a socket through NetworkBinder, and then runs the read loop. Meanwhile a WriterThread
 * drains the shared write queue and a Timer queues a heartbeat every second. Host, port and
 * handler should be set before connect(). Any read failure closes the link and posts a delayed
 * loss message.
 */
package app.net.socket;

import android.os.Handler;
import android.os.Message;

import com.valdelix.baselibrary.model.ConfigureInfo;

import java.io.EOFException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ArrayBlockingQueue;

public class QueuedTcpSocket extends Socket {

    /**
     * Bounded queue shared by enqueue(), the heartbeat timer and WriterThread. Its capacity is
     * read from queueCapacity when the instance is built, so changing that static affects only
     * later instances.
     */
    private final ArrayBlockingQueue<byte[]> writeQueue = new ArrayBlockingQueue<byte[]>(queueCapacity);
    public static int queueCapacity = 2048;//队列上限
    private Socket socket;
    private String host;
    private int port;
    private OutputStream outputStream;
    private InputStream inputStream;
    private Handler handler;
    private Timer timer;
    private static final byte[] heartbeatBytes = {0x00, 0x01, 0x02, 0x03, 0x04, 0x05, 0x06, 0x07, 0x08, 0x09, 0x25, 0x25};

    @Override
    public void close() {
        writeQueue.clear();
        try {
            if (timer != null) {
                timer.cancel();
            }
            if (socket != null) {
                socket.close();
                socket = null;
            }
            if (inputStream != null) {
                inputStream.close();
            }
            if (outputStream != null) {
                outputStream.close();
            }
        } catch (Exception e) {
        }
    }

    public void connect() {
        writeQueue.clear();
        if (timer != null) {
            timer.cancel();
        }
        new Thread() {
            @Override
            public void run() {
                super.run();
                // Closing first releases the earlier socket, streams and timer, so repeated
                // connect() calls do not leave an old link open.
                close();
                try {
                    socket = NetworkBinder.getInstance().createSocket(host,port);
                    outputStream = socket.getOutputStream();
                    inputStream = socket.getInputStream();
                    // 2701: connected, 2702: data received, 2703: connection lost/timed out
                    if (handler != null) {
                        // Dropping a pending loss message keeps a successful reconnect from being
                        // reported as lost.
                        handler.removeMessages(2703);
                        handler.sendEmptyMessage(2701);
                    }
                    new WriterThread().start();
                    timer = new Timer();
                    // The first heartbeat is queued at once, then one every 1000 ms; it goes
                    // through the queue like any other write.
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            enqueue(heartbeatBytes);
                        }
                    }, 0, 1000);
                    while (socket.isConnected()) {
                        if (ConfigureInfo.checkTcp) {
                            if (handler != null) {
                                handler.removeMessages(2703);
                                // Only when ConfigureInfo.checkTcp is set, each pass re-arms a
                                // 15-second watchdog: if no read completes within 15 s, 2703 is
                                // delivered.
                                handler.sendEmptyMessageDelayed(2703, 15000);
                            }
                        }
                        byte[] bytes = new byte[1024 * 1024];
                        int bytesSize = inputStream.read(bytes);
                        // The drone closed the link: end like any other failure.
                        if (bytesSize < 0) {
                            throw new EOFException();
                        }
                        // A read returning 0 posts nothing.
                        if (handler != null && bytesSize > 0) {
                            // Only the bytes read are copied, so a 12-byte read posts a 12-byte
                            // array rather than the 1 MiB buffer.
                            byte[] data = new byte[bytesSize];
                            System.arraycopy(bytes, 0, data, 0, bytesSize);
                            Message message = new Message();
                            message.obj = data;
                            message.what = 2702;
                            handler.sendMessage(message);
                        }
                    }
                } catch (Exception e) {
                    close();
                    if (handler != null) {
                        handler.removeMessages(2703);
                        // A failure posts loss after 5 s and replaces any pending 15-second
                        // watchdog message.
                        handler.sendEmptyMessageDelayed(2703, 5000);
                    }
                }
            }
        }.start();
    }

    public void enqueue(byte[] data) {
        // offer() never blocks. When queueCapacity arrays are already waiting, it returns false
        // and these bytes are dropped.
        writeQueue.offer(data);
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public void setPort(int port) {
        this.port = port;
    }

    class WriterThread extends Thread {
        @Override
        public void run() {
            super.run();
            try {
                // Writes and flushes one queued array per pass and sleeps 10 ms when the queue is
                // empty. The loop ends when close() nulls the socket or when a write throws.
                while (socket != null && socket.isConnected()) {
                    if (!writeQueue.isEmpty()) {
                        outputStream.write(writeQueue.poll());
                        outputStream.flush();
                    } else {
                        Thread.sleep(10);
                    }
                }
                writeQueue.clear();
            } catch (Exception e) {
            }
        }
    }
}
