// Stand-in for the drone itself (a device these machines lack), on 127.0.0.1. TCP 8888 is its camera
// module: a connection that sends the video start (.. 28 28) gets JPEG frames it draws (a frame
// counter and a clock), one that asks for the full-size photo (.. 11 11 / 16 16 / 17 17) gets
// FF FF + size (4 bytes, big-endian) + a JPEG, and the data link (.. 25 25) gets its heartbeats
// answered. UDP 8080 takes the commands. It prints what it receives, and its replies come from what it
// received: heartbeats are echoed, the gimbal angle set by FF 'S' 'T' 15 is reported back by an
// FF 'S' 'T' 15 frame on the data link, and HACK_FLY control frames by 'X' 8B status frames sent to the phone's UDP port. The drone's
// FTP album is DroneFtpServer.
package drone.standin;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import javax.imageio.ImageIO;

public class DroneStandIn implements Closeable {

    public static final int TCP_PORT = 8888;
    public static final int COMMAND_PORT = 8080;
    /** The phone's UDP port for flight data (AppContext.RECEIVE_PORT). */
    public static final int PHONE_PORT = 8090;

    private static final byte[] CAMERA_PREFIX = {0, 1, 2, 3, 4, 5, 6, 7, 8, 9};

    private ServerSocket server;
    private DatagramSocket udp;
    private volatile boolean running = true;
    /** While set, heartbeats are no longer answered (the link goes silent). */
    public volatile boolean silent;
    private final List<Socket> connections = new ArrayList<>();
    /** The data links (connections that sent heartbeats) still open. */
    private final List<OutputStream> dataLinks = new ArrayList<>();
    private int frameCount;
    private final List<byte[]> received = new ArrayList<>();
    /** The 'X' frames sent to the phone's flight-data port. */
    private final List<byte[]> sent = new ArrayList<>();
    /** The last message printed of each kind (its first bytes), so that repeats are not printed. */
    private final Map<String, byte[]> printed = new HashMap<>();
    private int lastControlFlags = -1;
    private long lastStatusTime;

    /** Opens the drone's ports, waiting up to two minutes for another run's drone to let them go. */
    public DroneStandIn start() throws IOException, InterruptedException {
        for (int attempt = 0; ; attempt++) {
            try {
                server = new ServerSocket();
                server.setReuseAddress(true);
                server.bind(new InetSocketAddress("127.0.0.1", TCP_PORT));
                udp = new DatagramSocket(null);
                udp.bind(new InetSocketAddress("127.0.0.1", COMMAND_PORT));
                break;
            } catch (BindException e) {
                server.close();
                if (udp != null) udp.close();
                if (attempt == 240) throw e;
                Thread.sleep(500);
            }
        }
        thread(this::acceptLoop);
        thread(this::udpLoop);
        System.out.println("drone stand-in: camera TCP 127.0.0.1:" + TCP_PORT + ", commands UDP 127.0.0.1:" + COMMAND_PORT);
        return this;
    }

    @Override
    public void close() {
        running = false;
        try {
            server.close();
            synchronized (connections) {
                for (Socket socket : connections) {
                    socket.close();
                }
            }
        } catch (IOException ignored) {
        }
        udp.close();
    }

    /** The first message received since the start that matches, waiting up to timeoutMs for it. */
    public byte[] waitFor(Predicate<byte[]> match, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        int seen = 0;
        while (System.currentTimeMillis() < end) {
            synchronized (received) {
                for (; seen < received.size(); seen++) {
                    if (match.test(received.get(seen))) {
                        return received.get(seen);
                    }
                }
            }
            Thread.sleep(10);
        }
        return null;
    }

    /** All messages received so far that match. */
    public List<byte[]> all(Predicate<byte[]> match) {
        List<byte[]> result = new ArrayList<>();
        synchronized (received) {
            for (byte[] message : received) {
                if (match.test(message)) {
                    result.add(message);
                }
            }
        }
        return result;
    }

    /** The 'X' frames sent so far to the phone's flight-data port, oldest first. */
    public List<byte[]> sent() {
        synchronized (sent) {
            return new ArrayList<>(sent);
        }
    }

    /** Messages that start with the given bytes. */
    public static Predicate<byte[]> startsWith(int... head) {
        return message -> {
            if (message.length < head.length) return false;
            for (int i = 0; i < head.length; i++) {
                if ((message[i] & 0xFF) != head[i]) return false;
            }
            return true;
        };
    }

    private static void thread(Runnable task) {
        Thread thread = new Thread(task, "drone-stand-in");
        thread.setDaemon(true);
        thread.start();
    }

    private void acceptLoop() {
        while (running) {
            try {
                Socket socket = server.accept();
                synchronized (connections) {
                    connections.add(socket);
                }
                thread(() -> serve(socket));
            } catch (IOException e) {
                return;
            }
        }
    }

    /** One TCP connection: its first message tells video, photo or data link apart. */
    private void serve(Socket socket) {
        OutputStream out = null;
        try (Socket s = socket) {
            InputStream in = s.getInputStream();
            out = s.getOutputStream();
            byte[] buffer = new byte[64 * 1024];
            boolean video = false;
            int n;
            while (running && (n = in.read(buffer)) > 0) {
                for (byte[] message : split(Arrays.copyOf(buffer, n))) {
                    record("tcp", message);
                    int op = cameraOp(message);
                    if (op == 0x28 && !video) {
                        video = true;
                        OutputStream videoOut = out;
                        thread(() -> streamVideo(s, videoOut));
                    } else if (op == 0x11 || op == 0x16 || op == 0x17) {
                        sendPhoto(out, op == 0x11 && message.length >= 13 && message[12] == 1);
                        return;
                    } else if (op == 0x25 || (message[0] == 0x09 && message.length == 5)) {
                        synchronized (dataLinks) {
                            if (!dataLinks.contains(out)) dataLinks.add(out);
                        }
                        if (!silent) {
                            write(out, message);
                        }
                    }
                }
            }
        } catch (IOException e) {
            // the phone closed the connection
        }
        synchronized (dataLinks) {
            dataLinks.remove(out);
        }
    }

    private void udpLoop() {
        byte[] buffer = new byte[64 * 1024];
        while (running) {
            try {
                DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                udp.receive(packet);
                byte[] data = Arrays.copyOf(packet.getData(), packet.getLength());
                if (data.length == 0) {
                    record("udp", data);
                }
                for (byte[] message : split(data)) {
                    record("udp", message);
                    answer(message, packet.getAddress());
                }
            } catch (IOException e) {
                return;
            }
        }
    }

    /** Replies to a command, from what it says. */
    private void answer(byte[] m, InetAddress phone) throws IOException {
        if (m.length >= 5 && (m[0] & 0xFF) == 0xFF && m[1] == 'S' && m[2] == 'T') {
            if (m[3] == 0x15 && m.length >= 6) {
                // gimbal angle set: report the angle now held
                report(new byte[]{-1, 'S', 'T', 0x15, m[4], m[5]});
            }
        } else if (m[0] == 'h' && m.length == 17 && m[1] == 0x01) {
            // HACK_FLY control: status frame in LGPlaneHyBean layout from the sticks and flags got
            int flags = (m[11] & 0xFF) | (m[12] & 0xFF) << 8;
            long now = System.currentTimeMillis();
            if (flags != lastControlFlags || now - lastStatusTime >= 1000) {
                lastControlFlags = flags;
                lastStatusTime = now;
                byte[] status = new byte[34];
                putShort(status, 0, ((m[3] & 0xFF) - 0x80) * 10);      // roll from rocker1
                putShort(status, 2, ((m[4] & 0xFF) - 0x80) * 10);      // pitch from rocker2
                putShort(status, 4, ((m[6] & 0xFF) - 0x80) * 100);     // yaw from rocker4
                status[6 + 15] = (byte) (flags & 1);                    // GoHomeStatu <- goHome
                status[6 + 19] = (byte) ((flags >> 2) & 1);             // Takeoff <- autoTakeoff
                status[6 + 20] = (byte) ((flags >> 3) & 1);             // AutoLand <- autoLand
                byte[] frame = new byte[status.length + 4];
                frame[0] = 'X';
                frame[1] = (byte) 0x8B;
                frame[2] = (byte) status.length;
                System.arraycopy(status, 0, frame, 3, status.length);
                frame[frame.length - 1] = xor(frame, 1, frame.length - 1);
                udp.send(new DatagramPacket(frame, frame.length, phone, PHONE_PORT));
                synchronized (sent) {
                    sent.add(frame);
                }
            }
        }
    }

    /** An FF 'S' 'T' report on the data links. */
    private void report(byte[] frame) {
        synchronized (dataLinks) {
            for (OutputStream out : dataLinks) {
                try {
                    write(out, frame);
                } catch (IOException ignored) {
                    // that link is closing
                }
            }
        }
        System.out.println("drone stand-in: sent " + hex(frame));
    }

    private static void write(OutputStream out, byte[] bytes) throws IOException {
        synchronized (out) {
            out.write(bytes);
            out.flush();
        }
    }

    private void streamVideo(Socket socket, OutputStream out) {
        try {
            while (running && !socket.isClosed()) {
                write(out, picture(640, 360));
                Thread.sleep(100);
            }
        } catch (IOException | InterruptedException e) {
            // the phone closed the video
        }
    }

    private void sendPhoto(OutputStream out, boolean large) throws IOException {
        byte[] jpeg = large ? picture(2560, 1440) : picture(1280, 720);
        byte[] reply = new byte[6 + jpeg.length];
        reply[0] = (byte) 0xFF;
        reply[1] = (byte) 0xFF;
        reply[2] = (byte) (jpeg.length >> 24);
        reply[3] = (byte) (jpeg.length >> 16);
        reply[4] = (byte) (jpeg.length >> 8);
        reply[5] = (byte) jpeg.length;
        System.arraycopy(jpeg, 0, reply, 6, jpeg.length);
        write(out, reply);
        System.out.println("drone stand-in: sent photo of " + jpeg.length + " bytes");
    }

    /** A JPEG showing the frame counter and the time of day as seven-segment digits. */
    public synchronized byte[] picture(int width, int height) throws IOException {
        int count = ++frameCount;
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(20, 40, 60 + (count % 100)));
        g.fillRect(0, 0, width, height);
        g.setColor(Color.WHITE);
        int size = height / 8;
        drawText(g, String.valueOf(count), size / 2, size / 2, size);
        drawText(g, LocalTime.now().withNano(0).toString(), size / 2, size * 2, size);
        g.dispose();
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        ImageIO.write(image, "jpg", jpeg);
        return jpeg.toByteArray();
    }

    // Segments a..g of the digits 0-9 as bits 0..6.
    private static final int[] SEGMENTS = {0x3F, 0x06, 0x5B, 0x4F, 0x66, 0x6D, 0x7D, 0x07, 0x7F, 0x6F};

    private static void drawText(Graphics2D g, String text, int x, int y, int h) {
        int w = h / 2, t = Math.max(2, h / 10);
        for (char c : text.toCharArray()) {
            if (c == ':') {
                g.fillRect(x, y + h / 3, t, t);
                g.fillRect(x, y + 2 * h / 3, t, t);
                x += 3 * t;
                continue;
            }
            int s = SEGMENTS[c - '0'];
            if ((s & 1) != 0) g.fillRect(x, y, w, t);
            if ((s & 2) != 0) g.fillRect(x + w - t, y, t, h / 2);
            if ((s & 4) != 0) g.fillRect(x + w - t, y + h / 2, t, h / 2);
            if ((s & 8) != 0) g.fillRect(x, y + h - t, w, t);
            if ((s & 16) != 0) g.fillRect(x, y + h / 2, t, h / 2);
            if ((s & 32) != 0) g.fillRect(x, y, t, h / 2);
            if ((s & 64) != 0) g.fillRect(x, y + h / 2 - t / 2, w, t);
            x += w + 2 * t;
        }
    }

    /** The camera module's opcode of a message starting 00 01 .. 09 (or 01 .. 09 as the video start), else -1. */
    private static int cameraOp(byte[] m) {
        int start = m.length == 11 && m[0] == 1 ? 1 : 0; // TcpClient leaves out the leading 00
        int n = CAMERA_PREFIX.length - start;
        if (m.length < n + 2) return -1;
        for (int i = 0; i < n; i++) {
            if (m[i] != CAMERA_PREFIX[i + start]) return -1;
        }
        return m[n];
    }

    /** Cuts what came in one read or datagram into the phone's messages. */
    static List<byte[]> split(byte[] data) {
        List<byte[]> messages = new ArrayList<>();
        int i = 0;
        while (i < data.length) {
            int left = data.length - i, n;
            int b0 = data[i] & 0xFF;
            if (left >= 11 && b0 == 1 && data[i + 1] == 2 && data[i + 9] == 0x28) {
                n = 11;                                             // TcpClient's video start
            } else if (left >= 12 && b0 == 0 && data[i + 1] == 1 && data[i + 9] == 9) {
                n = data[i + 10] == 0x17 && left > 12 ? 13 + (data[i + 12] & 0xFF) : left;
                if (data[i + 10] != 0x11 && data[i + 10] != 0x17) n = 12;
            } else if ((b0 == 0x08 || b0 == 0x09) && left >= 5) {
                n = 5;                                              // keep-alive / heartbeat + int
            } else if (b0 == 0x5A && left >= 4 && data[i + 1] == 0x55) {
                n = (data[i + 2] & 0xFF) + 4;                       // SJ frame
            } else if (b0 == 'h' && left >= 4) {
                n = (data[i + 2] & 0xFF) + 4;                       // HACK_FLY frame
            } else if (b0 == 0x27) {
                n = 1;                                              // key frame request
            } else {
                n = left;                                           // FF 'S' 'T' and anything else
            }
            n = Math.min(n, left);
            messages.add(Arrays.copyOfRange(data, i, i + n));
            i += n;
        }
        return messages;
    }

    private void record(String channel, byte[] message) {
        synchronized (received) {
            received.add(message);
            String kind = channel + hex(Arrays.copyOf(message, Math.min(4, message.length)));
            if (Arrays.equals(printed.put(kind, message), message)) {
                return;
            }
        }
        System.out.println("drone stand-in: " + channel + " got " + (message.length == 0 ? "an empty command" : hex(message)));
    }

    private static void putShort(byte[] b, int at, int value) {
        b[at] = (byte) value;
        b[at + 1] = (byte) (value >> 8);
    }

    private static byte xor(byte[] b, int from, int to) {
        byte x = 0;
        for (int i = from; i < to; i++) x ^= b[i];
        return x;
    }

    public static String hex(byte[] bytes) {
        StringBuilder s = new StringBuilder();
        for (byte b : bytes) s.append(String.format("%02X ", b & 0xFF));
        return s.toString().trim();
    }

    /** Runs the drone until the process ends; the optional argument is the FTP album's folder. */
    public static void main(String[] args) throws Exception {
        new DroneStandIn().start();
        new DroneFtpServer(new File(args.length > 0 ? args[0] : "target/drone-album")).start();
        Thread.currentThread().join();
    }
}
