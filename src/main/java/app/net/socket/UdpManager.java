/*
 * Provides one process-wide UDP socket on a port the system picks, with two threads. A send thread
 * drains a bounded packet queue, and a receive thread posts each datagram to an Android Handler as
 * message 10001. Callers queue packets with send() and choose the handler with setHandler().
 * stop() clears the queue and handler, ends both loops and closes the socket.
 */
package app.net.socket;

import android.os.Handler;
import android.os.Message;

import com.valdelix.baselibrary.utils.VLog;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.util.concurrent.ArrayBlockingQueue;

public class UdpManager {

    private static UdpManager instance;
    private ReceiveThread receiveThread;
    private SendThread sendThread;
    private DatagramSocket socket;
    private Handler handler;
    private boolean receiving = true;
    private boolean sending = true;
    /**
     * Capacity is read from queueCapacity when the instance is built. When the queue is full,
     * send() drops the packet, since offer() does not block.
     */
    private final ArrayBlockingQueue<DatagramPacket> sendQueue = new ArrayBlockingQueue<DatagramPacket>(queueCapacity);
    public static int queueCapacity = 2048;//队列上限

    public static UdpManager getInstance() {
        if (instance == null) {
            instance = new UdpManager();
        }
        return instance;
    }

    private UdpManager() {
        try {
            // A no-argument DatagramSocket binds to any free local port. If creation fails,
            // neither thread is started.
            socket = new DatagramSocket();
            receiveThread = new ReceiveThread();
            sendThread = new SendThread();
            receiveThread.start();
            sendThread.start();
        } catch (SocketException e) {
            e.printStackTrace();
        }
    }

    public void stop() {
        sendQueue.clear();
        // The flags end both loops. The receive thread, blocked in receive(), leaves only when the
        // socket is closed below.
        receiving = false;
        sending = false;
        this.handler = null;
        if (receiveThread != null) {
            receiveThread.interrupt();
            receiveThread = null;
        }
        if (sendThread != null) {
            sendThread.interrupt();
            sendThread = null;
        }
        if (socket != null) {
            socket.close();
        }
    }

    public void send(byte[] bytes, InetAddress address, int port) {
        if (address != null) {
            // The packet refers to the caller's array, so changing it before SendThread sends it
            // changes what goes out.
            DatagramPacket packet = new DatagramPacket(bytes, bytes.length, address, port);
            sendQueue.offer(packet);
        }
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    class SendThread extends Thread {
        @Override
        public void run() {
            super.run();
            while (sending) {
                // Sends one queued packet per pass and sleeps 10 ms when the queue is empty. Send
                // errors are ignored so one failure does not stop the loop.
                if (sendQueue.size() > 0) {
                    try {
                        DatagramPacket packet = sendQueue.poll();
                        if (packet != null) {
                            socket.send(packet);
                        }
                    } catch (IOException e) {
                    }
                } else {
                    try {
                        Thread.sleep(10);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }


    class ReceiveThread extends Thread {
        @Override
        public void run() {
            byte[] data = new byte[1024 * 1024];
            final DatagramPacket packet = new DatagramPacket(data, data.length);
            try {
                while (receiving) {
                    socket.receive(packet);
                    int len = packet.getLength();
                    // The 1 MiB receive buffer is reused, so each datagram is copied into an array
                    // of its own length before it is posted.
                    byte[] useful = new byte[len];
                    System.arraycopy(packet.getData(), 0, useful, 0, len);
                    if (handler != null) {
                        Message message = new Message();
                        message.obj = useful;
                        message.what = 10001;
                        handler.sendMessage(message);
                    }
                }
            } catch (Exception e) {
                VLog.logError(e);
            }
        }
    }

}
