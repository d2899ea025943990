/*
 * Opens a TCP connection on a background thread, writes a fixed heartbeat straight to the output
 * stream every second, and passes each read chunk to a StreamCallbacks listener. connect() returns
 * at once. The worker calls onStreamStart once the streams are ready and reads until an exception.
 * It then calls onStreamError and closes. close() also clears the listener, so the read loop and
 * error path stop calling it.
 */
package app.net.socket;

import com.valdelix.baselibrary.utils.VLog;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.Timer;
import java.util.TimerTask;

public class TcpClient {


    private StreamCallbacks listener;
    private Socket socket;
    private OutputStream outputStream;
    private InputStream inputStream;
    private String host;
    private int port;
    private Timer heartbeatTimer;
    private boolean connected = false;


    public void close() {
        try {
            // The listener is cleared first, so even if a later close step throws, no more data or
            // error callbacks are made.
            this.listener = null;
            if (heartbeatTimer != null) {
                heartbeatTimer.cancel();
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

    public TcpClient(String ip, int port, StreamCallbacks listener) {
        this.host = ip;
        this.port = port;
        this.listener = listener;
    }

    /**
     * 做连接操作，链接过程中不会阻塞方法调用，所以连接操作是异步的。
     */

    public void connect() {
        if (heartbeatTimer != null) {
            heartbeatTimer.cancel();
        }
        new Thread() {
            @Override
            public void run() {
                super.run();
                try {

                    VLog.logInfo("准备创建tcp");
                    socket = NetworkBinder.getInstance().createSocket(host,port);
                    outputStream = socket.getOutputStream();
                    inputStream = socket.getInputStream();
                    // The listener must be non-null here; it is the one given to the constructor
                    // unless close() ran in between.
                    listener.onStreamStart();
                    connected = true;
                    //start heart beat
                    heartbeatTimer = new Timer();
                    heartbeatTimer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            // The heartbeat is written directly from the timer thread, and write
                            // errors are swallowed so the timer keeps firing.
                            byte[] heart = new byte[]{0x01, 0x02, 0x03, 0x04, 0x05, 0x06, 0x07, 0x08, 0x09, 0x28, 0x28};
                            if (outputStream != null) {
                                try {
                                    outputStream.write(heart);
                                    outputStream.flush();
                                } catch (Exception e) {
                                }
                            }
                        }
                    }, 0, 1000);
                    byte[] buffer = new byte[1024 * 1024];
                    // connected is cleared only in the catch block, so this loop ends only through
                    // an exception. At end of stream read returns -1, and new byte[-1] then
                    // throws, taking the error path.
                    while (connected) {
                        int len = inputStream.read(buffer);
                        // Copies exactly len bytes; a 200-byte read hands the listener a 200-byte
                        // array along with 200.
                        byte[] useful = new byte[len];
                        System.arraycopy(buffer, 0, useful, 0, len);
                        if (listener != null) {
                            listener.onStreamData(useful, len);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (listener != null) {
                        listener.onStreamError();
                    }
                    connected = false;
                    close();
                }
            }
        }.start();
    }

}
