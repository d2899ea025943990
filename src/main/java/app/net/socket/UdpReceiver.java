/*
 * Listens for UDP datagrams on a caller-chosen port through one shared instance and posts each
 * datagram to an Android Handler as message 11001. startReceiving() binds a new socket and starts
 * a receive thread. stop() clears the flag and handler and closes the socket, which ends a thread
 * blocked in receive().
 */
package app.net.socket;

import android.os.Handler;
import android.os.Message;

import com.valdelix.baselibrary.utils.VLog;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketException;

public class UdpReceiver {

    private boolean running = true;
    private ReceiveThread receiveThread;
    private DatagramSocket socket;
    private Handler handler;
    private static UdpReceiver instance;

    private UdpReceiver() {
    }

    public static UdpReceiver getInstance() {
        if (instance == null) {
            instance = new UdpReceiver();
        }
        return instance;
    }


    public void stop() {
        running = false;
        // With the handler cleared, a datagram already being received after stop() is copied but
        // not posted.
        this.handler = null;
        if (receiveThread != null) {
            receiveThread.interrupt();
            receiveThread = null;
        }
        if (socket != null) {
            socket.close();
        }
    }

    public void startReceiving(int listenPort) {
        // stop() cleared this; the new thread receives while it is set.
        running = true;
        try {
            // The socket is created unbound and then bound to listenPort. If the port is taken,
            // bind throws, only a stack trace is printed, and no thread starts.
            socket = new DatagramSocket(null);
            socket.bind(new InetSocketAddress(listenPort));
            receiveThread = new ReceiveThread();
            receiveThread.start();
        } catch (SocketException e) {
            e.printStackTrace();
        }
    }


    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    class ReceiveThread extends Thread {
        @Override
        public void run() {
            byte[] data = new byte[1024 * 1024];
            final DatagramPacket packet = new DatagramPacket(data, data.length);
            try {
                // running is checked once per datagram, so a stop() only takes effect after
                // receive() returns or the socket closes.
                while (running) {
                    socket.receive(packet);
                    int len = packet.getLength();
                    byte[] useful = new byte[len];
                    System.arraycopy(packet.getData(), 0, useful, 0, len);
                    // handler is read on every pass, so setHandler() can switch the target while
                    // receiving; while it is null, datagrams are dropped.
                    if (handler != null) {
                        Message message = new Message();
                        message.obj = useful;
                        message.what = 11001;
                        handler.sendMessage(message);
                    }
                }
            } catch (Exception e) {
                VLog.logError(e);
            }
        }
    }
}
