/*
 * Records one flight session. startRecording opens a session and starts a Timer that samples the
 * activity's telemetry fields once a second. saveRecord stops sampling and writes the samples,
 * then the session summary, through FlyRecordStore; reset drops everything unsaved. The sample
 * list and current session are shared between the Timer thread and callers, and every public
 * method is synchronized on the recorder's monitor. As samples arrive, the session bean also
 * accumulates running maxima, a log date and a country name.
 */
package app.drone.alerts;

import android.location.Location;
import android.text.TextUtils;

import app.flight.FlightMapActivity;
import app.drone.flight.db.FlyRecordStore;

import com.sj.baselibrary.model.FlyDetailInfoBean;
import com.sj.baselibrary.model.FlyInfoBean;
import com.valdelix.baselibrary.model.Country;
import com.valdelix.baselibrary.utils.FileLogger;
import com.valdelix.baselibrary.utils.LocationUtils;
import com.valdelix.baselibrary.utils.VLog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class FlightRecorder {
    private FlyRecordStore recordStore;
    private List<FlyDetailInfoBean> flightDetails = new ArrayList<>();
    /**
     * Null between sessions; the timer task compares against it by identity to drop samples from a
     * session that has ended.
     */
    private FlyInfoBean currentFlight;
    private Timer timer;
    private FlightMapActivity activity;
    /**
     * Set only by startRecording; saveRecord measures the flight duration from it.
     */
    private long startTime;  // 记录开始时间

    public FlightRecorder(FlightMapActivity activity) {
        this.activity = activity;
        this.recordStore = new FlyRecordStore(activity.asContext());
    }

    /**
     * 重置记录器，清除所有数据
     */
    public synchronized void reset() {
        // Discards unsaved data without writing it; the cancelled timer stays in the field and is
        // cancelled again, harmlessly, by the next start or save.
        flightDetails.clear();
        currentFlight = null;
        if (timer != null) {
            timer.cancel();
        }
    }

    /**
     * 开始录制，记录飞行详情
     */
    public synchronized void startRecording() {
        currentFlight = new FlyInfoBean();
        flightDetails.clear();
        startTime = System.currentTimeMillis(); // 记录开始时间

        // Keeps only one sampler running: a second startRecording stops the previous session's
        // timer before starting a new one.
        if (timer != null) {
            timer.cancel();
        }

        // 启动定时任务，每秒记录一次飞行详情
        timer = new Timer();
        // With delay 0 and period 1000 ms, the first sample is taken at once and then about every
        // second on the Timer's own thread.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // The session as it is now: saveRecord or reset may clear the field meanwhile.
                FlyInfoBean flight = currentFlight;
                if (flight == null) {
                    return;
                }
                FlyDetailInfoBean detailInfo = new FlyDetailInfoBean(activity.pitchAngle, activity.rollAngle,
                        activity.droneHeading, activity.droneHeading, activity.horizontalSpeed, activity.verticalSpeed, activity.gpsLevel, activity.signalStrength,
                        activity.flightHeight, activity.horizontalSpeed, activity.flightDistance, activity.batteryLevel,
                        activity.droneLongitude, activity.droneLatitude, (int) activity.flightMode);
                detailInfo.setDetail_id(flight.getDetail_id());

                // 更新最大飞机高度及距离
                if (flight.getMaxAltitude() < activity.flightHeight) {
                    flight.setMaxAltitude(activity.flightHeight);
                }

                if (flight.getMaxDistance() < activity.flightDistance) {
                    flight.setMaxDistance(activity.flightDistance);
                }

                // 更新最大速度
                if (flight.getMaxSpeed() < activity.horizontalSpeed) {
                    flight.setMaxSpeed(activity.horizontalSpeed);
                }

                // 设置飞行日期
                if (TextUtils.isEmpty(flight.getLogDate())) {
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                    String date = sdf.format(new Date());
                    flight.setLogDate(date);
                }

                // 获取国家信息
                if (activity.droneLatitude != 0 && activity.droneLongitude != 0) {
                    if (TextUtils.isEmpty(flight.getAddress())) {
                        Location location = new Location("gps");
                        location.setLatitude(activity.droneLatitude);
                        location.setLongitude(activity.droneLongitude);
                        Country country = LocationUtils.getCountry(activity.asContext(), location);
                        if (country != null) {
                            flight.setAddress(country.getName());
                        }
                    }
                }

                // Added under the recorder's lock, and only while this session is still the
                // current one, so saveRecord never sees the list change while it saves it.
                synchronized (FlightRecorder.this) {
                    if (currentFlight == flight) {
                        flightDetails.add(detailInfo);
                    }
                }
            }
        }, 0, 1000);
    }

    /**
     * 保存飞行记录
     */
    public synchronized void saveRecord() {
        VLog.logInfo("保存飞行记录");
        FileLogger.log("保存飞行记录");
        // Stops further ticks. A tick already running waits at its synchronized block until this
        // method returns, then finds currentFlight null and discards its sample.
        if (timer != null) {
            timer.cancel();
        }

        if (!flightDetails.isEmpty() || currentFlight != null) {
            // 计算飞行时长
            int flightDuration = (int) ((System.currentTimeMillis() - startTime) / 1000);
            currentFlight.setFlightDuration(flightDuration);  // 更新飞行时长

            for (FlyDetailInfoBean flyDetailInfoBean : flightDetails) {
                recordStore.saveRecord(flyDetailInfoBean);
            }

            recordStore.saveRecord(currentFlight);
        }

        // Cleared so that a second saveRecord writes nothing more.
        flightDetails.clear();
        currentFlight = null;
    }
}
