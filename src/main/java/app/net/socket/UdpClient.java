/*
 * Binds a UDP socket to a local port and starts a thread that hands each received datagram to a
 * StreamCallbacks listener. It also prepares a five-byte command packet for a destination address
 * and port. The command is sent only after startHeartbeat() runs, then once a second until
 * close(). close() cancels the timer and closes the socket, which makes the blocked receive()
 * throw so the thread ends. It also clears the listener.
 */
package app.net.socket;

import com.valdelix.baselibrary.utils.ByteUtils;
import com.valdelix.baselibrary.utils.VLog;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Timer;
import java.util.TimerTask;

public class UdpClient {


    private StreamCallbacks listener;
    private DatagramSocket socket;
    private ReceiveThread receiveThread;
    /**
     * Each client keeps its own command, so a second client does not change what the first sends.
     */
    private final byte[] commandBytes = new byte[5];
    private DatagramPacket packet;
    private Timer sendTimer;

    public void close() {
        try {
            this.listener = null;
            if (sendTimer != null) {
                sendTimer.cancel();
                sendTimer = null;
            }
            if (socket != null) {
                socket.close();
                socket = null;
            }
            if (receiveThread != null) {
                receiveThread.interrupt();
                receiveThread = null;
            }
        } catch (Exception e) {
        }
    }

    public UdpClient(String ip, int mediaType, int listenPort, int destPort, StreamCallbacks listener) {
        this.listener = listener;
        try {
            // The socket is created unbound and then bound to listenPort on all local addresses.
            socket = new DatagramSocket(null);
            socket.bind(new InetSocketAddress(listenPort));
            // Command layout: byte 0 is 0x08 and bytes 1 to 4 hold mediaType in the order
            // ByteUtils.intToBytes returns.
            commandBytes[0] = 0x08;
            System.arraycopy(ByteUtils.intToBytes(mediaType), 0, commandBytes, 1, 4);
            // The packet wraps commandBytes itself, so every heartbeat sends the same five bytes.
            packet = new DatagramPacket(commandBytes, commandBytes.length, InetAddress.getByName(ip), destPort);
            receiveThread = new ReceiveThread();
            receiveThread.start();
            // Start is reported after the receive thread runs. On IOException only onStreamError
            // is reported, and no thread may be running.
            listener.onStreamStart();
        } catch (IOException e) {
            listener.onStreamError();
            e.printStackTrace();
        }

    }


    public void startHeartbeat() {
        // Cancelling the earlier timer means repeated calls still leave only one timer sending.
        if (sendTimer != null) {
            sendTimer.cancel();
        }
        sendTimer = new Timer();
        sendTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (socket != null && !socket.isClosed()) {
                    try {
                        socket.send(packet);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }, 0, 1000);
    }

    class ReceiveThread extends Thread {

        /**
         * Cleared by interrupt(). A thread blocked in receive() only sees the flag after a
         * datagram arrives or the socket is closed.
         */
        private boolean isRunning = true;

        @Override
        public void interrupt() {
            isRunning = false;
            super.interrupt();
        }


        public ReceiveThread() {

        }


        @Override
        public void run() {
            byte[] data = new byte[1024 * 1024];
            final DatagramPacket packet = new DatagramPacket(data, data.length);
            try {
                while (isRunning) {
                    socket.receive(packet);
                    int len = packet.getLength();
                    // Each datagram gets its own array sized to its length; 1400 bytes received
                    // gives a 1400-byte array.
                    byte[] useful = new byte[len];
                    System.arraycopy(packet.getData(), 0, useful, 0, len);
                    listener.onStreamData(useful, len);
                }
            } catch (Exception e) {
                VLog.logError(e);
            }
        }
    }
}
