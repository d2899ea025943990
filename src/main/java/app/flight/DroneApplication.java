/*
 * Holds the process-wide drone link: static fields keep the detected protocol family, version
 * strings and gimbal and image values, and static senders build byte frames and pass them to the
 * single instance's sendPacket. onCreate stores that instance before the rest of startup, so every
 * static sender depends on it having run. Main-link packets in onPacketReceived take one of two
 * paths: a hex-text path whose frames are XOR-checked and handed to FrameDispatcher, or a binary
 * path for packets led by 'X' that are sliced into frames by their length byte. On either path a
 * request (heartbeat or settings) goes out at most three times per reset, more than 2000 ms apart.
 * Secondary packets headed FF 'S' 'T' go to the status handler.
 */
package app.flight;

import app.drone.alerts.AppSettings;
import app.drone.alerts.AssetExtractor;
import app.drone.alerts.FrameDispatcher;
import app.media.photo.PhotoProcessor;
import app.net.socket.FrameReader;
import app.ui.AppContext;

import album.core.model.AppConfig;

import com.sj.baselibrary.model.ProtocolEnum;
import com.sj.baselibrary.music.MusicAssetCopier;
import com.valdelix.baselibrary.model.ConfigureInfo;
import com.valdelix.baselibrary.utils.AppUtils;
import com.valdelix.baselibrary.utils.ByteUtils;
import com.valdelix.baselibrary.utils.FileLogger;
import com.valdelix.baselibrary.utils.VLog;
import com.valdelix.macrochip.mode.SJHySettingBean;
import com.valdelix.macrochip.sdk.LGDataUtils;

import java.util.Locale;

/**
 * Application entry-point: wires up the low-level drone communication layer.
 *
 * <p>Features that need to send commands reach through the static
 * {@code getInstance()} entry exposed here.</p>
 */
public class DroneApplication extends AppContext {

    /* Retry / throttling state for the request sent on incoming packets */
    private int retryCount = 0;
    /**
     * Time in milliseconds of the last request sent from onPacketReceived. It starts at 0, so the
     * first qualifying packet always passes the 2000 ms gap check. This and retryCount are shared
     * by both protocol branches, so switching families mid-session does not restart the count.
     */
    private long lastSendTime = 0L;

    /* ============================================================
     * Runtime state
     * ============================================================ */

    /** null = not explicitly set; use {@link #isRelaySupported()} */
    public static Boolean relaySupported = null;

    /** Connected protocol family */
    public static ProtocolEnum protocol = ProtocolEnum.SJ;

    public static String sjModel;
    public static String uavVersion;
    public static String uavId;
    public static String hackFlyModel;
    public static String secondaryUavVersion;
    public static String secondaryUavId;
    public static String gimbalVersion;
    public static String rcVersion;

    public static int droneType = 0;
    /**
     * Image and gimbal values start at 128, the midpoint of an unsigned byte. sendStickValues
     * writes gimbalPitch and gimbalRoll through a byte cast, so 128 goes out as 0x80.
     */
    public static int imageContrast = 128;
    public static int imageSaturation = 128;
    public static int gimbalPitch = 128;
    public static int gimbalRoll = 128;
    public static int imageBrightness = 128;
    public static int maxSpeedLevel = 5;

    /**
     * Checks for null before unboxing, so an unset flag reads as false instead of throwing
     * NullPointerException.
     */
    public static boolean isRelaySupported(){
        return relaySupported != null && relaySupported;
    }


    /* ============================================================
     * Instance access
     * ============================================================ */

    private static DroneApplication instance;

    /**
     * Returns null until onCreate runs. Every static sender below dereferences it, so calling one
     * earlier throws NullPointerException.
     */
    public static DroneApplication getInstance() {
        return instance;
    }

    /** Delegates to {@link AppContext#isConnected()}. */
    public boolean isLibConnected() {
        return isConnected();
    }


    public static void sendPhotoCapture() {
        getInstance().sendPacket(new byte[0]);
    }
    public static void sendFollowMe() {
        getInstance().sendPacket(new byte[0]);
    }


    public static void sendArm() {
        getInstance().sendPacket(new byte[0]);
    }

    public static void sendDisarm() {
        getInstance().sendPacket(new byte[0]);
    }

    public static void sendVideoStart() {
        getInstance().sendPacket(new byte[0]);
    }

    public static void sendVideoStop() {
        getInstance().sendPacket(new byte[0]);
    }

    public static void sendReturnHome() {
        getInstance().sendPacket(new byte[0]);
    }

    public static void sendHover() {
        getInstance().sendPacket(new byte[0]);
    }

    public static void resetSticks() {
        getInstance().sendPacket(new byte[0]);
        // Restores both gimbal values to the 128 centre used by the field initialisers, so the
        // next sendStickValues sends 0x80 for each.
        gimbalRoll = 128;
        gimbalPitch = 128;
    }

    public static void sendStickValues() {
        // The frame is FF 'S' 'T' 0x10 followed by pitch and roll. Each int is cut to its low 8
        // bits, so values above 255 wrap; for example, 300 goes out as 0x2C.
        getInstance().sendPacket(new byte[]{-1, 'S', 'T', 16, (byte) gimbalPitch, (byte) gimbalRoll});
    }

    public static void sendCalibrate() {
        getInstance().sendPacket(new byte[0]);
    }

    public static void sendLand() {
        getInstance().sendPacket(new byte[0]);
    }

    /** Gimbal angle, in the layout of the drone's FF 'S' 'T' 15 angle report. */
    public static void setPtzAngle(int angle) {
        // Only the low 8 bits of angle are sent; for example, -10 becomes 0xF6.
        getInstance().sendPacket(new byte[]{-1, 'S', 'T', (byte) 0x15, 0, (byte) angle});
    }

    public static void sendToggle(boolean value) {
        byte[] payload = new byte[] {};
        getInstance().sendPacket(payload);
    }

    public static void sendSpeedLevel(int level) {
        byte[] payload;
        // The frame shape depends on the protocol last detected in onPacketReceived. For HackFly
        // the check byte is the XOR of bytes 1..3; for example, level 3 gives 0x07^0x01^0x03 =
        // 0x05.
        if (protocol == ProtocolEnum.HACK_FLY) {
            payload = new byte[5];
            payload[0] = 'h';
            payload[1] = 0x07;
            payload[2] = 0x01;
            payload[3] = (byte) level;
            payload[4] = (byte) (payload[1] ^ payload[2] ^ payload[3]);
        } else {
            // Otherwise a 5A 55 frame is built with its check byte over bytes 2..4; for example,
            // level 3 gives 0x02^0x0E^0x03 = 0x0F.
            payload = new byte[6];
            payload[0] = (byte) 0x5A;
            payload[1] = (byte) 0x55;
            payload[2] = (byte) 0x02;
            payload[3] = (byte) 0x0E;
            payload[4] = (byte) level;
            payload[5] = (byte) (payload[2] ^ payload[3] ^ payload[4]);
        }
        getInstance().sendPacket(payload);
    }

    public static void sendSettings() {
        byte[] frame = new byte[10];
        // Header 104 is 'h', the same lead byte the HackFly branch of sendSpeedLevel uses.
        frame[0] = 104;
        frame[1] = 26;
        frame[2] = 6;

        SJHySettingBean setting = new SJHySettingBean();
        setting.Limhigh = 0;
        setting.Limdistance = 0;
        setting.Gohomehigh = 0;
        // The converted settings are copied in from index 3. A payload longer than 7 bytes makes
        // arraycopy throw IndexOutOfBoundsException, and whatever lands at index 9 is overwritten
        // by the checksum.
        byte[] payload = LGDataUtils.convertSJHySetInfo(setting);
        System.arraycopy(payload, 0, frame, 3, payload.length);

        /* XOR of frame[1..9] */
        byte checksum = frame[1];
        // The loop starts from frame[1] and folds in frame[2] through frame[9]. frame[9] is read
        // before it is overwritten, so it adds whatever the copy left there, which is zero when
        // the payload is 6 bytes or shorter.
        for (int i = 1; i < 9; i++) {
            checksum = (byte) (checksum ^ frame[i + 1]);
        }
        frame[9] = checksum;
        getInstance().sendPacket(frame);
    }

    public static void sendHintMessage(int messageResId) {
        byte[] payload = new byte[] {};
        getInstance().sendPacket(payload);
        VLog.logInfos("",messageResId);
    }

    public static void sendHeartbeat() {
        byte[] frame = new byte[7];
        frame[0] = 0x5A;
        frame[1] = 0x55;
        frame[2] = 0x02;
        frame[3] = 0x04;
        frame[4] = 0x01;
        frame[5] = 0x07;
        // The loop XORs frame[2..6] while frame[6] is still zero, i.e. 0x02^0x04^0x01^0x07 = 0x00,
        // so the heartbeat's check byte is always zero.
        byte checksum = 0;
        for (int i = 2; i < 7; i++) {
            checksum ^= frame[i];
        }
        frame[6] = checksum;
        getInstance().sendPacket(frame);
    }


    /* ============================================================
     * Initialisation helpers
     * ============================================================ */


    private void initLocale() {
        // Uses the device's default locale, with automatic switching on.
        AppConfig config = AppConfig.getInstance();
        config.setLocale(Locale.getDefault());
        config.setAutoSwitch(true);
    }

    /* ============================================================
     * AppContext callbacks
     * ============================================================ */

    @Override
    public void onCreate() {
        // Assigned before super.onCreate() and the rest of startup, so getInstance() already
        // returns this object during them.
        instance = this;

        ConfigureInfo.checkTcp = true;
        ConfigureInfo.LOG_SHOW_DELETE_ALL = false;
        ConfigureInfo.LOG_SHOW_PASSWORD = true;
        PhotoProcessor.setOriginalImageEnabled(ConfigureInfo.ORIGINAL_IMAGE);

        super.onCreate();

        AppUtils.init(this);
        VLog.setEnabled(AppUtils.isDebuggable());

        AssetExtractor.extractHandFiles(this);

        MusicAssetCopier.copyMusicAssetsIfNeeded(this);

        initLocale();

        FrameReader.StreamConfig cfg = new FrameReader.StreamConfig();
        cfg.flagEnabled = false;
        FrameReader.setStreamConfig(cfg);

        droneType = AppSettings.getInstance().getDroneType();
    }

    @Override
    public void onReset() {
        super.onReset();
        // Clearing retryCount gives the next session three more requests. lastSendTime is kept, so
        // the first of them still waits until more than 2000 ms have passed since the previous
        // request.
        retryCount = 0;
    }

    /**
     * Called when a data packet is received; detects the protocol family,
     * sends a throttled request (at most 3 times) and dispatches the frames.
     */
    @Override
    public void onPacketReceived(byte[] bytes) {
        super.onPacketReceived(bytes);

        String s = ByteUtils.bytesToHex(bytes);

        if (s.startsWith("")) {
            /* SJ format drone: send heartbeat up to 3 times, at least 2 s apart */
            protocol = ProtocolEnum.SJ;
            // Sends at most three requests per reset, only once sjModel passes the name check, and
            // only when more than 2000 ms have elapsed. With packets every 500 ms starting at t,
            // requests go out at t, t+2500 and t+5000, then stop.
            if (retryCount < 3 && ByteUtils.isValidName(sjModel)) {
                long now = System.currentTimeMillis();
                if (now - lastSendTime > 2000) {
                    sendHeartbeat();
                    lastSendTime = now;
                    retryCount++;
                }
            }

            String substring = s.substring(s.indexOf(""));
            substring = substring.substring(4);
            String[] values = substring.split("");
            try {
                for (String value : values) {
                    value = "" + value;
                    // Hex digits 4–5 give a byte count; doubling it for hex characters and adding
                    // 8 gives the frame length in characters. For example, "05" there means 18
                    // characters, which is 9 bytes.
                    int length = 4 + 4 + Integer.parseInt(value.substring(4, 6), 16) * 2;
                    // Segments shorter than their declared length are not decoded; instead they
                    // are logged together with the whole packet's hex.
                    if (value.length() >= length) {
                        String frameHex = value.substring(0, length);
                        byte[] frame = ByteUtils.hexToBytes(frameHex);

                        // Frames that fail the XOR check are dropped without any log.
                        if (FrameDispatcher.checkXorChecksum(frame)) {
                            FrameDispatcher.handleVersionFrame(frameListener, frame);
                        }
                    } else {
                        String temp = "" + value + "" + s;
                        FileLogger.log(temp);
                    }
                }
            } catch (Exception e) {
                // A malformed segment, such as one with non-hex length digits or fewer than 6
                // characters, throws inside the loop. This ends processing of every later segment
                // in the same packet.
                e.printStackTrace();
            }
        } else if (bytes[0] == 'X' && bytes.length >= 5) {
            /* HackFly format drone: send settings up to 3 times, at least 2 s apart */
            protocol = ProtocolEnum.HACK_FLY;
            // Same throttle as the SJ branch, but it is gated on hackFlyModel and sends
            // sendSettings. Both branches share retryCount and lastSendTime.
            if (retryCount < 3 && ByteUtils.isValidName(hackFlyModel)) {
                long now = System.currentTimeMillis();
                if (now - lastSendTime > 2000) {
                    sendSettings();
                    lastSendTime = now;
                    retryCount++;
                }
            }

            byte[] packet = bytes;
            while (true) {
                // Byte 2 is the command length, and each frame spans commandLen + 4 bytes; for
                // example, 3 gives a 7-byte frame.
                int commandLen = ByteUtils.byteToInt(packet[2]);

                /* 数据包不足以读取当前帧的命令数据 — 不完整的分片，丢弃 */
                if (packet.length < commandLen + 4) {
                    break;
                }

                // Each command is copied into its own array, so the dispatcher sees exactly one
                // frame per call.
                byte[] command = new byte[commandLen + 4];
                System.arraycopy(packet, 0, command, 0, commandLen + 4);

                FrameDispatcher.dispatchCommand(frameListener, command);

                /* 如果余量不足以组成一个帧，结束处理 */
                if (packet.length - commandLen - 4 < 1 + 4) {
                    break;
                }

                /* 复制剩余部分，准备处理下一帧 */
                byte[] remaining = new byte[packet.length - commandLen - 4];
                // Worked example: a 12-byte packet whose byte 2 is 3 dispatches 7 bytes and leaves
                // 5. That meets the minimum, so the loop goes on if the remainder starts with 'X'.
                System.arraycopy(packet, commandLen + 4, remaining, 0, remaining.length);
                packet = remaining;

                /* 下一帧必须以 'X' 开头，否则结束处理 */
                if (packet[0] != (byte) 'X') {
                    break;
                }

                /* 下一帧至少需要 5 字节，否则结束处理 */
                if (packet.length < 5) {
                    break;
                }
            }
        }
    }

    @Override
    public void onSecondaryPacket(byte[] bytes) {
        super.onSecondaryPacket(bytes);

        // Only packets of at least 5 bytes that start FF 'S' 'T' (83 and 84 are 'S' and 'T') reach
        // the status handler. All others are ignored here after the superclass call.
        if (bytes.length >= 5) {
            if (bytes[0] == -1 && bytes[1] == 83 && bytes[2] == 84) {
                FrameDispatcher.handleStatusFrame(frameListener, bytes);
            }
        }
    }
}
