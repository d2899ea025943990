/*
 * Routes received drone-link frames by their command and sub-command bytes. handleStatusFrame and
 * handleVersionFrame switch on the sub-command at index 3, while dispatchCommand switches on the
 * command at index 1. Each case does one of three things. It forwards a payload to the
 * FrameDataListener under a fixed integer code, posts an EventMessage on the default EventBus, or
 * stores values in DroneApplication's static fields and AppSettings for other code to read later.
 * checkXorChecksum is a separate whole-frame check.
 */
package app.drone.alerts;

import android.widget.Toast;

import app.flight.DroneApplication;
import app.lifecycle.FrameDataListener;
import app.res.StringIds;

import com.sj.baselibrary.model.EventMessage;
import com.valdelix.baselibrary.utils.AppUtils;
import com.valdelix.baselibrary.utils.ByteUtils;
import com.valdelix.baselibrary.utils.FileLogger;
import com.valdelix.baselibrary.utils.VLog;
import com.valdelix.macrochip.mode.SJHyGetSettingBean;
import com.valdelix.macrochip.mode.SJHyUUIDBean;
import com.valdelix.macrochip.sdk.LGDataUtils;

import org.greenrobot.eventbus.EventBus;

import java.util.Locale;

/**
 * 数据包处理工具类
 */

public class FrameDispatcher {

    /**
     * At least five bytes are needed so that frames[4], the payload byte most cases read, exists;
     * cases that read frames[5] check for six.
     */
    public static void handleStatusFrame(FrameDataListener dataListener, byte[] frames) {
        if (frames.length < 5) return;
        switch (frames[3]) {
            case 0x06:
                // True only when a sixth byte exists and both payload bytes equal 1; any other
                // frame stores false.
                DroneApplication.relaySupported = frames.length >= 6 && frames[4] == 1 && frames[5] == 1;
                FileLogger.log("是否支持中继："+DroneApplication.isRelaySupported());
                break;
            case 0x11:
                EventBus.getDefault().post(new EventMessage(101));
                break;
            case 0x12:
                Toast.makeText(AppUtils.getAppContext(), StringIds.statusAlertMessage,Toast.LENGTH_SHORT).show();
                break;
            case 0x0f:
                if (dataListener != null) {
                    dataListener.onFrameData(4039, new byte[]{frames[4]});
                }
                break;
            case 0x15:
                // Only frames[5] is forwarded; frames[4] is not sent.
                if (frames.length < 6) return;
                if (dataListener != null) {
                    dataListener.onFrameData(4040, new byte[]{frames[5]});
                }
                break;
            case 0x17://云台版本
                if (frames.length < 6) return;
                // Two zero bytes leave the stored gimbal version unchanged; otherwise it becomes
                // four hex digits, e.g. {0x01, 0x0a} gives "010a".
                if (frames[4]==0 && frames[5]==0){
                    return;
                }
                DroneApplication.gimbalVersion = ByteUtils.bytesToHex(new byte[]{frames[4],frames[5]});
                FileLogger.log("云台版本:"+DroneApplication.gimbalVersion);
                break;
            case 0x07://预热状态
                VLog.logInfos("预热状态",frames[4]);
                if (dataListener!= null) {
                    dataListener.onFrameData(4038, new byte[]{frames[4]});
                }
                break;

            case 0x08:
                if (dataListener!= null) {
                    dataListener.onFrameData(3007,new byte[]{frames[4]});
                }
                break;

            case 0x23: {
                EventMessage message = new EventMessage(102);
                // Sent unsigned, so a payload of 0xC8 posts 200 rather than -56.
                message.data = ByteUtils.byteToInt(frames[4]);
                EventBus.getDefault().post(message);
                break;
            }
            case 0x02: {
                EventMessage message = new EventMessage(100);
                // The event carries true only when the payload byte equals 2.
                message.data = frames[4] == 2;
                EventBus.getDefault().post(message);
                break;
            }
            default:
                break;
        }
    }


    /**
     * 提取有效数据并按命令分发
     */
    public static void dispatchCommand(FrameDataListener dataListener, byte[] frames) {
        // Any command frame forces droneType to 3 and posts event 10 once per change. This
        // runs before the length check, so even a frame too short to dispatch triggers it. A value
        // of 0, 1 or 2 set by version sub-command 09 is switched back to 3 here.
        if (DroneApplication.droneType != 3){
            EventBus.getDefault().post(new EventMessage(10));
            DroneApplication.droneType = 3;
        }
        // The payload runs from frames[3] to the second-to-last byte, leaving out bytes 0 to 2 and
        // the last byte, which checkXorChecksum compares. A 10-byte frame gives 6 bytes and a
        // 4-byte frame an empty array.
        if (frames.length < 4) return;
        int effectiveCommandLength = frames.length - 4;
        byte[] commands = new byte[effectiveCommandLength];
        System.arraycopy(frames, 3, commands, 0, effectiveCommandLength);
        // Case labels are signed Java byte values, so byte 0xBE matches -66.
        switch (frames[1]) {
            case -66:
                // Decoded with the platform default charset.
                FileLogger.log("飞控LOG:"+new String(commands));

                break;
            case -117:
                if (dataListener == null) return;
                dataListener.onFrameData(3001, commands);
                break;
            case -116:
                if (dataListener == null) return;
                dataListener.onFrameData(3002, commands);
                break;
            case -100:
                if (dataListener == null) return;
                dataListener.onFrameData(3003, commands);
                break;
            case -101:
                if (dataListener == null) return;
                dataListener.onFrameData(3006, commands);
                break;
            case -102:
                // The settings are stored in DroneApplication whether or not a listener is
                // present; the listener then gets the raw payload, even when parsing returned
                // null.
                SJHyGetSettingBean sjHyGetSettingBean = LGDataUtils.convertSjHyGetSetInfo(commands);
                if (sjHyGetSettingBean != null) {
                    DroneApplication.hackFlyModel = sjHyGetSettingBean.getUavNameStr();
                    DroneApplication.secondaryUavVersion = sjHyGetSettingBean.getUavVersionStr();
                    VLog.logInfo(sjHyGetSettingBean.toString());
                    FileLogger.log(sjHyGetSettingBean.toString());
                }
                if (dataListener == null) return;
                dataListener.onFrameData(3005, commands);
                break;
            case -124:
                if (dataListener == null) return;
                dataListener.onFrameData(3004, commands);
                break;
            case -3:
            case -2:
                // Unlike the other cases, this passes the whole frame, header and trailing byte
                // included.
                FirmwareUploader.getInstance().onResponse(frames);
                break;
            case -86:
                SJHyUUIDBean sjHyUUIDBean= LGDataUtils.convertSjHyUUIDInfo(commands);
                VLog.logInfo(sjHyUUIDBean.toString());
                FileLogger.log(sjHyUUIDBean.toString());
                // Version sub-command 09 passes uavId to the same saveDroneSerial call, so both
                // paths feed the stored serial.
                DroneApplication.secondaryUavId = sjHyUUIDBean.getUavUUID();
                DroneApplication.rcVersion = sjHyUUIDBean.getRcVersion();

                AppSettings.getInstance().saveDroneSerial(DroneApplication.secondaryUavId);
                break;
            default:
                break;
        }
    }


    /**
     * 校验方法，根据异或特征，最小校验单位为一个byte
     */
    public static boolean checkXorChecksum(byte[] totalBytes) {
        // An empty array is rejected. The XOR covers index 2 up to the second-to-last byte and is
        // compared with the last byte, so {x, x, 0x01, 0x02, 0x03} passes because 0x01 ^ 0x02 =
        // 0x03. With one or two bytes the loop is skipped, and the frame passes only if its last
        // byte is 0. Bytes are sign-extended on both sides, so checksums of 0x80 and above still
        // compare equal.
        if (totalBytes.length == 0) return false;
        int checksum = 0;
        for (int index = 2; index < totalBytes.length - 1; index++) {
            checksum ^= totalBytes[index];
        }
        return checksum == totalBytes[totalBytes.length - 1];
    }

    /*处理获取的版本数据*/
    public static void handleVersionFrame(FrameDataListener dataListener, byte[] totalBytes) {

        // The payload runs from byte 4 to the second-to-last byte: a 5-byte frame gives an empty
        // payload and a 20-byte frame gives 15 bytes.
        if (totalBytes.length < 5) return;
        int commandLength = totalBytes.length - 4 - 1;
        byte[] commandBytes = new byte[commandLength];
        System.arraycopy(totalBytes, 4, commandBytes, 0, commandLength);

        // bytesToHex gives two lowercase digits, so sub-command 0x0B matches "0b". Sub-commands
        // without a case, such as "0a" or "0d", are ignored.
        String subCmd = ByteUtils.bytesToHex(new byte[]{totalBytes[3]});

        switch (subCmd) {
            case "00":
                if (commandLength < 2) return;
                if (dataListener != null) {
                    dataListener.onFrameData(215, new byte[]{commandBytes[0]});
                    dataListener.onFrameData(216, new byte[]{commandBytes[1]});
                }
                break;
            case "01":
                // Eleven bytes are required. 4036 is sent only from 13 bytes and 4041 only from
                // 14, so a 12-byte payload stops after 4035.
                if (commandLength < 11) return;
                if (dataListener != null) {
                    dataListener.onFrameData(4034, new byte[]{commandBytes[0], commandBytes[1], commandBytes[2], commandBytes[3], commandBytes[4], commandBytes[5], commandBytes[6], commandBytes[7]});
                    dataListener.onFrameData(4032, new byte[]{commandBytes[8]});
                    dataListener.onFrameData(4035, new byte[]{commandBytes[9], commandBytes[10]});
                    if (commandLength <= 12) return;
                    dataListener.onFrameData(4036, new byte[]{commandBytes[11], commandBytes[12]});
                    if (commandLength < 14) return;
                    dataListener.onFrameData(4041, new byte[]{commandBytes[13]});
                }
                break;
            case "02":
                if (dataListener != null) {
                    dataListener.onFrameData(4033, commandBytes);
                }
                break;
            case "03":
                if (dataListener != null) {
                    dataListener.onFrameData(209, commandBytes);
                }
                break;
            case "04":
                if (dataListener != null) {
                    dataListener.onFrameData(208, commandBytes);
                }
                break;
            case "05":
                if (dataListener != null) {
                    dataListener.onFrameData(4027, commandBytes);
                }

                break;
            case "06":

                if (dataListener != null) {
                    // This code is sent with null data, not the payload.
                    dataListener.onFrameData(4028, null);
                }

                break;
            case "07":
                if (dataListener != null) {
                    dataListener.onFrameData(194, commandBytes);
                }
                break;
            case "08":
                if (dataListener != null) {
                    dataListener.onFrameData(4029, commandBytes);
                }
                break;
            case "09":
                FileLogger.log("09bytes:"+ByteUtils.bytesToHex(commandBytes));

                StringBuilder logMessage = new StringBuilder();
                // The first 10 bytes are the model text, decoded with the default charset. A known
                // model picks droneType 0, 1 or 2, and event 10 is posted only when the value
                // changes. An unknown model leaves droneType unchanged.
                if (commandLength >= 10) {
                    byte[] hardwareTypeBytes = new byte[10];
                    System.arraycopy(commandBytes, 0, hardwareTypeBytes, 0, 10);
                    // Stored for any model text, known or not.
                    DroneApplication.sjModel = new String(hardwareTypeBytes);
                    logMessage.append("飞机型号：").append(DroneApplication.sjModel);

                    // 设置硬件类型
                    if ("SJ19BF1100".equals(DroneApplication.sjModel)) {
                        if (DroneApplication.droneType != 0) {
                            DroneApplication.droneType = 0;
                            EventBus.getDefault().post(new EventMessage(10));
                        }
                    } else if ("SJ19BF1102".equals(DroneApplication.sjModel) || "SJ20BF12M3".equals(DroneApplication.sjModel)) {
                        if (DroneApplication.droneType != 1) {
                            DroneApplication.droneType = 1;
                            EventBus.getDefault().post(new EventMessage(10));
                        }
                    } else if ("SJ20BF12C3".equals(DroneApplication.sjModel)) {
                        if (DroneApplication.droneType != 2) {
                            VLog.logInfo("F11S 云台+中继");
                            DroneApplication.droneType = 2;
                            EventBus.getDefault().post(new EventMessage(10));
                        }
                    }
                }

                // 解析飞机版本号
                logMessage.append("  ");
                // Each of bytes 10 to 15 is printed as at least two decimal digits of its unsigned
                // value: {1, 2, 3, 0, 0, 12} gives "010203000012".
                if (commandLength >= 16) {
                    int part1 = ByteUtils.byteToInt(commandBytes[10]);
                    int part2 = ByteUtils.byteToInt(commandBytes[11]);
                    int part3 = ByteUtils.byteToInt(commandBytes[12]);
                    int part4 = ByteUtils.byteToInt(commandBytes[13]);
                    int part5 = ByteUtils.byteToInt(commandBytes[14]);
                    int part6 = ByteUtils.byteToInt(commandBytes[15]);

                    DroneApplication.uavVersion = String.format(Locale.getDefault(), "%02d%02d%02d%02d%02d%02d", part1, part2, part3, part4, part5, part6);
                    logMessage.append("飞机版本：").append(DroneApplication.uavVersion);
                }

                // 存储飞机ID
                if (commandLength >= 28) {
                    logMessage.append("  ");
                    byte[] droneIdBytes = new byte[12];
                    System.arraycopy(commandBytes, 16, droneIdBytes, 0, 12);
                    DroneApplication.uavId = ByteUtils.bytesToHex(droneIdBytes);
                    logMessage.append("飞机id：").append(DroneApplication.uavId);

                    AppSettings.getInstance().saveDroneSerial(DroneApplication.uavId);
                }

                logMessage.append("  ").append("完整数据：").append(ByteUtils.bytesToHex(totalBytes));

                VLog.logInfo(logMessage);
                FileLogger.log(logMessage.toString());

                // The listener gets the whole payload under 190429, even when it was too short for
                // any of the fields above.
                if (dataListener != null) {
                    dataListener.onFrameData(190429, commandBytes);
                }
                break;
            case "0b":
                if (dataListener != null) {
                    dataListener.onFrameData(4030, commandBytes);
                }
                break;
            case "0c":
                if (dataListener != null) {
                    dataListener.onFrameData(4031, commandBytes);
                }
                break;
            case "0e":
                if (dataListener != null) {
                    dataListener.onFrameData(4037, commandBytes);
                }
                break;
        }
    }
}
