/*
 * Sends a 17-byte hybrid control frame about every 80 ms. On each pass it copies the inherited
 * control values and this class's own switches into an LGControlHyBean, lets LGDataUtils encode
 * it, wraps the result with a header and an XOR checksum, and passes it to
 * DroneApplication.sendPacket.
 */
package app.control;

import com.valdelix.macrochip.mode.LGControlHyBean;
import com.valdelix.macrochip.sdk.LGDataUtils;

import app.flight.DroneApplication;

public class HybridControlSender extends ControlThread {
    private LGControlHyBean controlBean;
    private  int followMe = 0;
    private  int circleFly = 0;
    private  int popupFly = 0;
    private  int gpsMode = 0;
    private  int video = 0;


    /**
     * Rockers start at 0x80 and trims at 32; run overwrites only rocker4, so the other rockers and
     * the trims keep these values.
     */
    public HybridControlSender() {
        controlBean = new LGControlHyBean();
        controlBean.rocker1 = 0x80;
        controlBean.rocker2 = 0x80;
        controlBean.rocker3 = 0x80;
        controlBean.rocker4 = 0x80;
        controlBean.leftRightTrim = 32;
        controlBean.upDownTrim = 32;
        controlBean.ctrlPanel = 0;
        controlBean.display = 0;
    }

    public void setCircleFly(int circleFly) {
        this.circleFly = circleFly;
    }

    public void setGpsMode(int gpsMode) {
        this.gpsMode = gpsMode;
    }

    public void setFollowMe(int followMe) {
        this.followMe = followMe;
    }

    public void setPopupFly(int popupFly) {
        this.popupFly = popupFly;
    }

    public void setVideo(int video) {
        this.video = video;
    }

    /** Cancel (of orbit, follow or return home) goes out as the bean's stop flag. */
    public void setCancel(int cancel) {
        this.mode = cancel;
    }

    @Override
    public void run() {
        while (running) {
            byte[] data = new byte[17];
            data[0] = 'h';
            data[1] = 0x01;
            data[2] = 13;
            // The inherited fields carry other meanings here: height drives goHome, mode drives
            // stop, speed drives autoTakeoff and turn drives autoLand.
            controlBean.goHome = height;
            controlBean.stop = this.mode;
            controlBean.autoTakeoff = speed;
            controlBean.autoLand = turn;
            controlBean.followMe = followMe;
            controlBean.circleFly = circleFly;
            controlBean.popublicFly = popupFly;
            controlBean.gpsMode = gpsMode;
            controlBean.video = video;
            controlBean.rocker4 = (rate * 2);
            // VisionFollow is on whenever rate is not 64; for example rate 64 gives rocker4 128
            // and VisionFollow 0, while rate 70 gives 140 and VisionFollow 1.
            if (controlBean.rocker4 != 128) {
                controlBean.VisionFollow = 1;
            } else {
                controlBean.VisionFollow = 0;
            }
            byte[] payload = LGDataUtils.convertHyControl(controlBean);
            // Bytes 3 to 15 hold the payload, ahead of the checksum at 16; a payload longer than
            // 14 bytes makes arraycopy throw IndexOutOfBoundsException.
            System.arraycopy(payload, 0, data, 3, payload.length);
            // XOR checksum over bytes 1..15
            data[16] = (byte) (data[1] ^ data[2] ^ data[3] ^ data[4] ^ data[5] ^ data[6] ^ data[7] ^ data[8] ^ data[9] ^ data[10] ^ data[11] ^ data[12] ^ data[13] ^ data[14] ^ data[15]);
            DroneApplication.getInstance().sendPacket(data);
            try {
                Thread.sleep(80);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
