/*
 * Keeps one USB accessory link open and moves framed packets over it in both directions. After
 * findAccessory picks the accessory and permission is granted, start opens its file descriptor,
 * starts a reader thread, a writer thread and a one-second heartbeat, while setListener adds a
 * one-second init packet and the stream callbacks. Every outgoing frame is built with the same
 * header helpers and queued on sendQueue, whether it comes from a timer or from sendData and
 * sendCommand, and the writer thread drains that queue. The reader thread reassembles frames in a
 * reusable buffer and passes each to handlePacket, which routes payloads by type to the Handler or
 * the listener. stop undoes start and drops the Handler, and clearListener undoes setListener.
 */
package app.net.socket;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbAccessory;
import android.hardware.usb.UsbManager;
import android.os.Handler;
import android.os.Message;
import android.os.ParcelFileDescriptor;

import app.ui.AppContext;
import com.valdelix.baselibrary.utils.ByteUtils;
import com.valdelix.baselibrary.utils.VLog;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ArrayBlockingQueue;

public class AccessoryConnection {

    /**
     * Created lazily by getInstance on its first call, so all of the state below belongs to that
     * one object.
     */
    private static AccessoryConnection instance;
    private UsbAccessory accessory;
    private ParcelFileDescriptor accessoryFd;
    private FileInputStream inputStream;
    private FileOutputStream outputStream;
    /**
     * The reading and writing flags are the loop conditions of the two threads. start sets them
     * and stop clears them.
     */
    private boolean reading = true;
    private boolean writing = true;
    /**
     * Becomes true only after a successful start, and only stop sets it back to false.
     */
    private boolean connected;
    /**
     * sendQueue is sized from this value when the singleton is constructed, so a later change does
     * not resize it. When 2048 frames are waiting, offer returns false and the new frame is
     * dropped.
     */
    public static int queueCapacity = 1024 * 2;
    private final ArrayBlockingQueue<byte[]> sendQueue = new ArrayBlockingQueue<>(queueCapacity);
    private ReadThread readThread;
    private WriteThread writeThread;
    private StreamCallbacks listener;
    private UsbManager usbManager;
    /**
     * A single counter shared by every outgoing frame type. setSequence advances it.
     */
    private int sequence = 0;
    /**
     * Each timer fires once right away and then every 1000 ms. start and setListener cancel the
     * old timer before replacing it, so a repeated call does not leave two timers queuing frames.
     */
    private Timer listenerTimer, heartbeatTimer;
    /**
     * Receives the type 5 and type 6 frames. stop sets it to null, so setHandler has to be called
     * again after a restart.
     */
    private Handler handler;
    /**
     * The heartbeat payload. The XOR of 0 through 9 is 1, so every heartbeat frame carries
     * checksum 1.
     */
    private final static byte[] defaultPayload = {0, 1, 2, 3, 4, 5, 6, 7, 8, 9};

    private AccessoryConnection() {
        usbManager = (UsbManager) AppContext.getContext().getSystemService(Context.USB_SERVICE);
    }

    public static AccessoryConnection getInstance() {
        if (instance == null) {
            instance = new AccessoryConnection();
        }
        return instance;
    }

    /**
     * Checks the accessory stored by findAccessory, so findAccessory must have run first.
     */
    public boolean hasPermission() {
        return usbManager.hasPermission(accessory);
    }

    /**
     * Stores the first accessory whose manufacturer string matches the fixed value and returns
     * true. It returns false when the list is null or empty or nothing matches, and in that case
     * any accessory found earlier is left in place.
     */
    public boolean findAccessory() {
        UsbAccessory[] accessories = usbManager.getAccessoryList();
        if (accessories != null && accessories.length != 0) {
            for (UsbAccessory item : accessories) {
                if ("vison".equals(item.getManufacturer())) {
                    this.accessory = item;
                    VLog.logInfo("找到设备");
                    return true;
                }
            }
        } else {
            VLog.logInfo("没有usb设备");
        }
        return false;
    }

    public boolean isConnected() {
        return connected;
    }

    /**
     * The user's answer comes back through the PendingIntent as a broadcast carrying this action
     * string.
     */
    public void requestPermission() {
        Intent intent = new Intent("com.valdelix.usb.permission");
        PendingIntent pendingIntent = PendingIntent.getBroadcast(AppContext.getContext(), 0, intent, 0);
        usbManager.requestPermission(accessory, pendingIntent);
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    /**
     * Precondition: findAccessory has stored an accessory that has permission. When openAccessory
     * returns null, only a log line is written and no thread or timer starts.
     */
    public void start() {
        VLog.logInfo("-------start----");
        this.accessoryFd = usbManager.openAccessory(accessory);
        if (accessoryFd != null) {
            // One descriptor serves both directions: the reader and the writer use the same file.
            FileDescriptor fileDescriptor = accessoryFd.getFileDescriptor();
            inputStream = new FileInputStream(fileDescriptor);
            outputStream = new FileOutputStream(fileDescriptor);
            // stop() cleared these; the new threads loop while they are set.
            reading = true;
            writing = true;
            readThread = new ReadThread();
            writeThread = new WriteThread();
            readThread.start();
            writeThread.start();
            // Set only after both threads are running, so isConnected reports true only once
            // frames can flow.
            connected = true;
            if (heartbeatTimer != null) {
                heartbeatTimer.cancel();
            }
            heartbeatTimer = new Timer();
            // Queues a type 1 heartbeat frame every second, starting immediately. The frames are
            // only queued here, and WriteThread sends them.
            heartbeatTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    sendHeartbeat();
                }
            }, 0, 1000);
        } else {
            VLog.logInfo("parcelFileDescriptor == null");
        }


    }

    /**
     * Each call restarts the timer that queues a type 3 init frame every second, even when
     * listener is null. That timer is independent of start and stop and runs until clearListener.
     * onStreamStart is then called on the caller's thread.
     */
    public void setListener(StreamCallbacks listener) {
        this.listener = listener;
        if (listenerTimer != null) {
            listenerTimer.cancel();
        }
        listenerTimer = new Timer();
        listenerTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                sendInitPacket();
            }
        }, 0, 1000);
        if (this.listener != null)
            listener.onStreamStart();
    }

    /**
     * The flags are cleared before the streams close, so both thread loops see false on their next
     * check. Queued frames are discarded. The listener and its timer are left alone. An exception
     * from any close is swallowed, and the steps after it do not run.
     */
    public void stop() {
        connected = false;
        writing = false;
        reading = false;
        sendQueue.clear();
        handler = null;
        try {
            if (inputStream != null) {
                inputStream.close();
                inputStream = null;
            }
            if (outputStream != null) {
                outputStream.close();
                outputStream = null;
            }
            if (readThread != null) {
                readThread.interrupt();
                readThread = null;
            }
            if (writeThread != null) {
                writeThread.interrupt();
                writeThread = null;
            }
            if (heartbeatTimer != null) {
                heartbeatTimer.cancel();
                heartbeatTimer = null;
            }
            if (accessoryFd != null) {
                accessoryFd.close();
                accessoryFd = null;
            }
        } catch (Exception e) {
        }
    }

    /**
     * Stops the init frames and the type 3 deliveries. It does not affect the connection itself.
     */
    public void clearListener() {
        listener = null;
        if (listenerTimer != null) {
            listenerTimer.cancel();
            listenerTimer = null;
        }
    }

    // Frame: FF 56 53 | sequence(2) | length(2) | type(2) | xor checksum | reserved | payload
    private void handlePacket(byte[] bytes, int realLength) {
        // Needs more than 11 bytes and the three header bytes. A frame with an empty payload has
        // realLength 11, so it is dropped here too.
        if (realLength <= 11 || bytes[0] != (byte) 0xFF || bytes[1] != (byte) 0x56 || bytes[2] != (byte) 0x53) {
            VLog.logPlain("数据不正常，丢弃", ByteUtils.bytesToHex(bytes));
            return;
        }
        byte[] sequenceBytes = new byte[2];
        sequenceBytes[0] = bytes[3];
        sequenceBytes[1] = bytes[4];
        // The sequence is only logged. Incoming frames are not checked against the outgoing
        // counter.
        int sequence = ByteUtils.toInt(sequenceBytes);

        byte[] lengthBytes = new byte[2];
        lengthBytes[0] = bytes[5];
        lengthBytes[1] = bytes[6];
        int dataLength = ByteUtils.toInt(lengthBytes);


        byte[] typeBytes = new byte[2];
        typeBytes[0] = bytes[7];
        typeBytes[1] = bytes[8];
        int type = ByteUtils.toInt(typeBytes);


        // ReadThread passes arrays of exactly 11 + dataLength bytes, so this copy ends at the
        // frame's end. For example, a length of 4 gives a 15-byte frame with payload bytes 11 to
        // 14.
        byte[] payload = new byte[dataLength];
        System.arraycopy(bytes, 11, payload, 0, dataLength);
        VLog.logPlain("收到数据", sequence, type);
        // Type 6 becomes message what 10001 and type 5 becomes what 2702, with the payload in obj,
        // delivered on the Handler's thread. Type 3 calls the listener synchronously on the reader
        // thread. Any other type is logged and ignored.
        switch (type) {
            case 6:
                if (handler == null) {
                    return;
                }
                Message commandMessage = Message.obtain();
                commandMessage.obj = payload;
                commandMessage.what = 10001;
                handler.sendMessage(commandMessage);
                break;
            case 5: {
                if (handler == null) {
                    return;
                }
                Message dataMessage = Message.obtain();
                dataMessage.obj = payload;
                dataMessage.what = 2702;
                handler.sendMessage(dataMessage);
                break;
            }
            case 3: {
                if (listener != null)
                    listener.onStreamData(payload, dataLength);
                break;
            }
        }
    }

    /**
     * XORs the payload bytes only, with the header excluded, so an empty payload gives 0. The
     * result goes to index 9, and index 10 stays 0.
     */
    private void setChecksum(byte[] bytes, byte[] data) {
        byte checkSumValue = 0;
        for (byte dataItem : data) {
            checkSumValue ^= dataItem;
        }
        bytes[9] = checkSumValue;
    }

    /**
     * Writes the payload length, not the frame length, using the first two bytes that
     * ByteUtils.toBytes returns.
     */
    private void setLength(byte[] bytes, byte[] buf) {
        int length = buf.length;
        byte[] b = ByteUtils.toBytes(length);
        bytes[5] = b[0];
        bytes[6] = b[1];
    }

    /**
     * Increments before writing, so the first frame carries 1. After 65535 the counter becomes 0
     * instead of 65536.
     */
    private void setSequence(byte[] bytes) {
        sequence++;
        if (sequence > 0xFFFF) {
            sequence = 0;
        }
        byte[] b = ByteUtils.toBytes(sequence);
        bytes[3] = b[0];
        bytes[4] = b[1];
    }

    /**
     * Builds a 21-byte frame: type bytes 01 00, length 10, checksum 1, then the ten payload bytes
     * from index 11.
     */
    private void sendHeartbeat() {
        byte[] data = defaultPayload;
        byte[] buf = new byte[11 + data.length];

        buf[0] = (byte) 0xFF;
        buf[1] = 0x56;
        buf[2] = 0x53;
        setSequence(buf);
        setLength(buf, data);
        buf[7] = 0x01;
        buf[8] = 0x00;
        setChecksum(buf, data);
        System.arraycopy(data, 0, buf, 11, data.length);
        sendQueue.offer(buf);
    }

    /**
     * Builds a 23-byte type 3 frame with a 12-byte payload. The checksum is 1 ^ 0x28 ^ 0x28 = 1.
     */
    private void sendInitPacket() {
        byte[] data = new byte[]{0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 0x28, 0x28};
        byte[] buf = new byte[11 + data.length];
        buf[0] = (byte) 0xFF;
        buf[1] = 0x56;
        buf[2] = 0x53;
        setSequence(buf);
        setLength(buf, data);
        buf[7] = 0x03;
        buf[8] = 0x00;
        setChecksum(buf, data);
        System.arraycopy(data, 0, buf, 11, data.length);
        sendQueue.offer(buf);
    }

    /**
     * Frames the caller's bytes as type 5 and only queues them, so the write happens later on
     * WriteThread. For example, a 3-byte payload gives a 14-byte frame with its length field set
     * to 3.
     */
    public void sendData(byte[] data) {
        byte[] stream = new byte[11 + data.length];
        stream[0] = (byte) 0xFF;
        stream[1] = 0x56;
        stream[2] = 0x53;
        setSequence(stream);
        setLength(stream, data);
        stream[7] = 0x05;
        stream[8] = 0x00;
        setChecksum(stream, data);
        System.arraycopy(data, 0, stream, 11, data.length);
        sendQueue.offer(stream);

    }

    /**
     * The same framing as sendData but with type 6, which matches the incoming type that goes to
     * the Handler as what 10001.
     */
    public void sendCommand(byte[] data) {
        byte[] commandBuf = new byte[11 + data.length];

        commandBuf[0] = (byte) 0xFF;
        commandBuf[1] = 0x56;
        commandBuf[2] = 0x53;
        setSequence(commandBuf);
        setLength(commandBuf, data);
        commandBuf[7] = 0x06;
        commandBuf[8] = 0x00;
        setChecksum(commandBuf, data);
        System.arraycopy(data, 0, commandBuf, 11, data.length);
        sendQueue.offer(commandBuf);
    }

    /**
     * Between reads the buffer stays in write mode, holding any unfinished bytes at its front.
     * Each pass appends one read, flips the buffer, and then either hunts for a header or cuts out
     * as many whole frames as are present.
     */
    class ReadThread extends Thread {

        @Override
        public void run() {
            // At 10240 bytes, the largest frame accepted has a 10229-byte payload.
            ByteBuffer readBuffer = ByteBuffer.allocate(1024 * 10);
            try {
                while (reading && inputStream != null) {
                    // A read returning 0 or less leaves the buffer as it is, and the loop reads
                    // again.
                    if ((inputStream.getChannel().read(readBuffer)) > 0) {
                        // After flip, position 0 up to limit spans every byte held, the kept
                        // leftover included.
                        readBuffer.flip();
                        System.out.println("array:" + ByteUtils.bytesToHex(readBuffer.array()));
                        if (readBuffer.remaining() <= 11 || readBuffer.get(readBuffer.position()) != (byte) 0xFF || readBuffer.get(readBuffer.position() + 1) != (byte) 0x56 || readBuffer.get(readBuffer.position() + 2) != (byte) 0x53) {
                            // No frame header at the current position: skip bytes until one is found
                            while (true) {
                                // Scans only while more than a header's worth of bytes remains and
                                // the buffer was not completely filled.
                                if (readBuffer.remaining() != readBuffer.capacity() && readBuffer.remaining() > 11) {
                                    if (readBuffer.get(readBuffer.position()) != (byte) 0xFF || readBuffer.get(readBuffer.position() + 1) != (byte) 0x56 || readBuffer.get(readBuffer.position() + 2) != (byte) 0x53) {
                                        System.out.println("position=" + readBuffer.position() + "   limit=" + readBuffer.limit() + "  remaining=" + readBuffer.remaining());
                                        if (readBuffer.position() < (readBuffer.limit())) {
                                            // Drops one byte and tests the header again at the
                                            // next position.
                                            readBuffer.position(readBuffer.position() + 1);
                                            System.out.println("继续找头");
                                            continue;
                                        } else {
                                            readBuffer.clear();
                                            break;
                                        }
                                    } else {
                                        System.out.println("找到了");
                                        // The header and everything after it move to the front and
                                        // the buffer returns to write mode. The frames are cut on
                                        // a later pass, after the next read appends to them.
                                        byte[] remain = new byte[readBuffer.remaining()];
                                        readBuffer.get(remain);
                                        readBuffer.clear();
                                        readBuffer.put(remain);
                                        break;
                                    }
                                } else {
                                    // Too few bytes left to hold a header: they are kept at the
                                    // front for the next read, and a full buffer without one is
                                    // dropped.
                                    if (readBuffer.remaining() == readBuffer.capacity()) {
                                        readBuffer.clear();
                                    } else {
                                        readBuffer.compact();
                                    }
                                    break;
                                }

                            }
                        } else {
                            // Cuts frames while more than a bare 11-byte header remains. Position
                            // moves past each frame, so the next iteration starts at the following
                            // header.
                            while (readBuffer.remaining() > 11) {
                                if (readBuffer.get(readBuffer.position()) != (byte) 0xFF || readBuffer.get(readBuffer.position() + 1) != (byte) 0x56 || readBuffer.get(readBuffer.position() + 2) != (byte) 0x53) {
                                    // Kept at the front; the next pass looks for a header in it.
                                    readBuffer.compact();
                                    break;
                                }
                                byte[] sequenceBytes = new byte[2];
                                sequenceBytes[0] = readBuffer.get(readBuffer.position() + 3);
                                sequenceBytes[1] = readBuffer.get(readBuffer.position() + 4);
                                int sequence = ByteUtils.toInt(sequenceBytes);

                                byte[] lengthBytes = new byte[2];
                                lengthBytes[0] = readBuffer.get(readBuffer.position() + 5);
                                lengthBytes[1] = readBuffer.get(readBuffer.position() + 6);
                                int dataLength = ByteUtils.toInt(lengthBytes);

                                byte[] typeBytes = new byte[2];
                                typeBytes[0] = readBuffer.get(readBuffer.position() + 7);
                                typeBytes[1] = readBuffer.get(readBuffer.position() + 8);
                                int type = ByteUtils.toInt(typeBytes);
                                System.out.println("dataLength=" + dataLength);
                                System.out.println("position=" + readBuffer.position() + "   limit=" + readBuffer.limit() + "  remaining=" + readBuffer.remaining());
                                // For example, dataLength 20 needs 31 buffered bytes before the
                                // frame is cut.
                                int realLength = 11 + dataLength;
                                if (realLength > readBuffer.capacity()) {
                                    // Frame cannot fit in the buffer: drop this header and look for the next one
                                    readBuffer.position(readBuffer.position() + 1);
                                    byte[] remain = new byte[readBuffer.remaining()];
                                    readBuffer.get(remain);
                                    readBuffer.clear();
                                    readBuffer.put(remain);
                                    break;
                                }
                                if (realLength > readBuffer.remaining()) {
                                    // Incomplete frame: keep the bytes for the next read
                                    byte[] remain = new byte[readBuffer.remaining()];
                                    readBuffer.get(remain);
                                    readBuffer.clear();
                                    readBuffer.put(remain);
                                    System.out.println("剩余数据：" + ByteUtils.bytesToHex(remain));
                                    break;
                                }
                                // Takes exactly one frame and advances position past it.
                                byte[] frame = new byte[realLength];
                                readBuffer.get(frame);
                                System.out.println("数据：" + ByteUtils.bytesToHex(frame));
                                handlePacket(frame, realLength);
                                System.out.println("position=" + readBuffer.position() + "   limit=" + readBuffer.limit() + "  remaining=" + readBuffer.remaining());
                                // Everything read has been consumed, so the buffer starts empty
                                // for the next read.
                                if (readBuffer.position() == readBuffer.limit()) {
                                    readBuffer.clear();
                                    System.out.println("读完了");
                                    break;
                                }
                            }
                            // One to 11 trailing bytes cannot form a frame yet and are moved to
                            // the front. For example, 30 bytes holding one 21-byte frame leave 9
                            // bytes kept for the next read.
                            if (readBuffer.remaining() > 0 && readBuffer.remaining() <= 11) {
                                byte[] remain = new byte[readBuffer.remaining()];
                                readBuffer.get(remain);
                                readBuffer.clear();
                                readBuffer.put(remain);
                                System.out.println("剩余数据2：" + ByteUtils.bytesToHex(remain));

                            }
                        }

                    }
                }
            } catch (Exception e) {
                // An exception anywhere in the loop, including one from handlePacket or the
                // listener, ends this reader for good. Only stop followed by start creates a new
                // one.
                e.printStackTrace();
                VLog.logError(e);
            }
        }
    }

    /**
     * Sends one queued frame per write call and flushes it right away. When the queue is empty it
     * sleeps 10 ms before checking again.
     */
    class WriteThread extends Thread {

        @Override
        public void run() {
            super.run();
            // Ends when stop clears writing or the output stream is gone.
            while (writing && outputStream != null) {
                try {
                    if (!sendQueue.isEmpty()) {
                        byte[] buf = sendQueue.poll();
                        // A failed write is printed and that frame is lost, but the loop goes on
                        // with the next one.
                        outputStream.write(buf);
                        outputStream.flush();
                    } else {
                        Thread.sleep(10);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Frames still queued when the loop ends are discarded rather than sent on a later
            // connection.
            sendQueue.clear();
        }
    }

}
