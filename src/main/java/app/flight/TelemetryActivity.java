/*
 * Turns telemetry frames into the flight view's state. Three frame types only store their decoded
 * bean. The combined frame (0x0BBB) then derives position, heading, attitude, distance, height and
 * speeds from the latest stored beans, drives the distance popup and sets the stick direction
 * flags. Because the derived values read whatever beans were stored last, they come from the
 * freshly built default beans until the matching frames have arrived.
 */
package app.flight;

import android.os.Bundle;

import com.sj.baselibrary.view.OffsetPopup;
import com.valdelix.macrochip.mode.LGPlaneGpsBean;
import com.valdelix.macrochip.mode.LGPlaneHyBean;
import com.valdelix.macrochip.mode.SJHyInfo9BBean;
import com.valdelix.macrochip.mode.SJHyInfo9CBean;
import com.valdelix.macrochip.sdk.LGDataUtils;

/**
 * Flight activity that decodes telemetry frames on top of
 * {@link FlightMapActivity}.
 */
public class TelemetryActivity extends FlightMapActivity {

    /**
     * Beans start as new empty instances, so the combined frame can read them before their own
     * frames arrive. Each bean is replaced, not updated, on every matching frame.
     */
    public SJHyInfo9BBean sj9BInfo = new SJHyInfo9BBean();
    public LGPlaneGpsBean planeGpsInfo = new LGPlaneGpsBean();
    public SJHyInfo9CBean sj9CInfo = new SJHyInfo9CBean();
    public LGPlaneHyBean planeHyInfo = new LGPlaneHyBean();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onFrameData(int cmdType, byte[] frame) {
        // The superclass sees each frame first.
        super.onFrameData(cmdType, frame);

        switch (cmdType) {

            /* ============== SJ RC status frame ============== */
            case 0x0BBE: {
                sj9BInfo = LGDataUtils.convertSjGetHyInfo9B(frame);
                break;
            }

            /* ============== LG attitude ============== */
            case 0x0BB9: {
                planeHyInfo = LGDataUtils.convertGetPlaneHyInfo(frame);
                break;
            }

            /* ============== LG GPS ============== */
            case 0x0BBA: {
                planeGpsInfo = LGDataUtils.convertGetPlaneGpsInfo(frame);
                break;
            }

            /* ============== Combined telemetry ============== */
            case 0x0BBB: {
                sj9CInfo = LGDataUtils.convertSjGetHyInfo9C(frame);
                // Raw coordinates are scaled by 10^7; for example, 1134567890 gives 113.456789.
                droneLongitude = planeGpsInfo.AirplaneLon / 1E7f;
                droneLatitude = planeGpsInfo.AirplaneLat / 1E7f;
                // Yaw is in hundredths and is wrapped into 0..360; for example, -4500 gives -45,
                // then 315.
                droneHeading = planeHyInfo.AttitudeYaw / 100f;
                if (droneHeading < 0) droneHeading += 360;
                rollAngle = planeHyInfo.AttitudeRoll;
                pitchAngle = planeHyInfo.AttitudePitch;

                flightDistance = sj9CInfo.Distance;
                // Altitude carries an offset of 1000 and is in tenths, so 1250 gives (1250 - 1000)
                // / 10 = 25.0. The speeds are in tenths too, so 57 gives 5.7.
                flightHeight = (planeGpsInfo.Altitude - 1000) / 10f;
                horizontalSpeed = planeGpsInfo.Speed / 10f;
                verticalSpeed = planeGpsInfo.Velocity / 10f;

                /* Show the popup while DroneApplication.isRelaySupported() is set and the distance exceeds 2000. */
                if (DroneApplication.isRelaySupported() && flightDistance > 2000) {
                    // The popup is created on first need and shown only if not already showing. On
                    // dismissal the reference is dropped, so a later trigger builds a new popup.
                    if (offsetPopup == null) {
                        offsetPopup = new OffsetPopup(this);
                    }
                    if (!offsetPopup.isShowing()) {
                        offsetPopup.showAtOffset(contentView);
                    }
                } else if (offsetPopup != null && offsetPopup.isShowing()) {
                    offsetPopup.dismiss();
                    offsetPopup = null;
                }

                /* Translate raw RC stick values into "high"/"low" flags
                 * (values 125..131 count as centred). */
                udUp =0;
                // All eight flags are cleared first, so a stick back at centre reports neither
                // direction on this frame.
                udDown = 0;
                lrsLeft =0;
                lrsRight = 0;
                fbForward = 0;
                fbBackward = 0;
                lrRight =0;
                lrLeft = 0;

                // For example, a throttle of 128 sets neither flag, 140 sets udUp and 120 sets
                // udDown. The same bands apply to yaw, pitch and roll below.
                if (sj9BInfo.getThor() > 131) {
                    udUp = 1;
                } else if (sj9BInfo.getThor() < 125) {
                    udDown =1;
                }

                if (sj9BInfo.getYaw() > 131) {
                    lrsRight =1;
                } else if (sj9BInfo.getYaw() < 125) {
                    lrsLeft = 1;
                }

                if (sj9BInfo.getPitch() > 131) {
                    fbForward = 1;
                } else if (sj9BInfo.getPitch() < 125) {
                    fbBackward = 1;
                }

                if (sj9BInfo.getRoll() > 131) {
                    lrRight = 1;
                } else if (sj9BInfo.getRoll() < 125) {
                    lrLeft = 1;
                }
                break;
            }
        }
    }
}
