/*
 * All fields are static and mutable, so there is one shared description of the video link per
 * process, and any writer changes it for every reader; nothing here synchronizes access. The
 * nested enums carry numeric codes through getType and getId, while deviceId and bandId store
 * plain ints, so comparisons go through those getters.
 */
package com.valdelix.baselibrary.model;

/**
 * What is known of the drone's camera module: how its video travels and what it is. Until the
 * module says otherwise the stream is JPEG over TCP at 1280x720, 25 frames a second.
 */
public class PlayInfo {

    public enum TransportMode {
        TCP, UDP
    }

    public enum StreamType {
        JPEG(0), H264(1), H264_VGA(2);

        private final int type;

        StreamType(int type) {
            this.type = type;
        }

        /** The stream's source id for the native depacketizer. */
        public int getType() {
            return type;
        }
    }

    public enum DeviceType {
        VGA, VGA2, VGA2_872ET_320_320, VGA2_872AT_640_640, UDP_720, UDP_1080, UDP_2K, UDP_2_7K, UDP_4K,
        HZ_5G_720_1, HZ_5G_720_2, HZ_5G_1080_1, I_1080, HI2K, HI25K, Mr100_ssv6x5x_2048_2048,
        Mr100_8801_2048_2048, FH8856_8812cu_4000_1280
    }

    /** Camera ids; 1 and 2 are read as plain numbers by RecordManager. */
    public enum DeviceId {
        _872_720(3), _872_DOUBLE_CAMERA(4), _8626_5G_8801_8603_1080P(5);

        private final int id;

        DeviceId(int id) {
            this.id = id;
        }

        public int getId() {
            return id;
        }
    }

    public enum Band {
        _8822CS_58G_202(1);

        private final int id;

        Band(int id) {
            this.id = id;
        }

        public int getId() {
            return id;
        }
    }

    public static TransportMode transportMode = TransportMode.TCP;
    public static StreamType streamType = StreamType.JPEG;
    /** null while the module is unknown. */
    public static DeviceType deviceType;
    /**
     * Starts at 0, which matches no DeviceId constant, since their ids are 3, 4 and 5.
     */
    public static int deviceId;
    /**
     * Starts at 0, which is not the one Band id, 1.
     */
    public static int bandId;
    public static String firmwareVer = "";
    public static int frameRate = 25;
    public static int frameWidth = 1280;
    public static int frameHeight = 720;
    public static int streamMode;

    /** Modules on the 872 chip, whose stream goes through VNDK.add872Stream. */
    public static boolean is872() {
        // True when any single test holds. A null deviceType fails only the first two tests, so
        // with deviceType null and deviceId 4 the result is still true.
        return deviceType == DeviceType.VGA2_872ET_320_320 || deviceType == DeviceType.VGA2_872AT_640_640
                || deviceId == DeviceId._872_720.getId() || deviceId == DeviceId._872_DOUBLE_CAMERA.getId();
    }
}
