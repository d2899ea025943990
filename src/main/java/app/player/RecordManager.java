/*
 * Static front for photo capture and video recording over MediaController2. Each capture picks a
 * MediaPixel, filling in a per-device default when none is given, runs FrameSizeResolver.resolve
 * on it, then hands a new file from MediaFileUtils to the controller. Live and playback recordings
 * also make AppContext send a start or stop notice, over UDP or the other transport, unless
 * PlayInfo.is872() is true. The last record listener is kept in a static field for notifyError,
 * and toggleRecording flips a separate flag on the controller.
 */
package app.player;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import app.lifecycle.RecordStateListener;
import app.lifecycle.SnapshotListener;
import app.lifecycle.ToggleListener;
import app.media.core.player.decode.MediaController2;
import app.media.core.render.filter.type.FilterType;
import app.media.photo.CenterMode;
import app.media.photo.PhotoProcessor;
import app.ui.AppContext;

import com.valdelix.baselibrary.model.MediaPixel;
import com.valdelix.baselibrary.model.PlayInfo;
import com.valdelix.baselibrary.model.Watermark;
import com.valdelix.baselibrary.utils.MediaFileUtils;
import com.valdelix.baselibrary.utils.VLog;

import java.io.File;

/**
 * 录像 & 录屏
 */
public class RecordManager {

    /**
     * Flipped only by toggleRecording; the start and stop methods neither read nor set it.
     */
    private static boolean recording;
    /**
     * Last listener passed to a live or playback start or stop call, null included; notifyError
     * reports to it.
     */
    private static RecordStateListener recordCallback;

    public static void snapshot(Activity activity, MediaPixel pixel, SnapshotListener callback){
        snapshotWithWatermark(activity,pixel,null,callback);
    }

    /**
     * Watermark, listener, scale-to-fit and frame size all go into static state before takePhoto,
     * so each call replaces the previous call's settings.
     */
    public static void snapshotWithWatermark(Activity activity, MediaPixel pixel, Watermark watermark, SnapshotListener callback){
        PhotoProcessor.setScaleToFit(true);
        // With no pixel given a default comes from deviceType or deviceId, e.g. a UDP_4K device
        // gets P_4K, so resolve yields 3840x2160.
        if (pixel == null){
            if (PlayInfo.DeviceType.UDP_4K == PlayInfo.deviceType){
                pixel = MediaPixel.P_4K;
            }else if (PlayInfo.DeviceType.HZ_5G_1080_1 == PlayInfo.deviceType || PlayInfo.DeviceType.UDP_1080 == PlayInfo.deviceType || PlayInfo.DeviceType.I_1080 == PlayInfo.deviceType){
                pixel = MediaPixel.P_1080;
            }else if (PlayInfo.DeviceType.Mr100_ssv6x5x_2048_2048 == PlayInfo.deviceType || PlayInfo.DeviceType.Mr100_8801_2048_2048 == PlayInfo.deviceType){
                pixel = MediaPixel.P_4K;
            }else if (PlayInfo.deviceId == PlayInfo.DeviceId._8626_5G_8801_8603_1080P.getId()){
                pixel = MediaPixel.P_1080;
            }else if (PlayInfo.deviceId == 1 || PlayInfo.deviceId == 2 || PlayInfo.DeviceType.HI25K==PlayInfo.deviceType) {
                pixel = MediaPixel.P_720;
            }else{
                // Only the no-pixel, unmatched-device case turns scale-to-fit off; pixel stays
                // null, so resolve falls back to PlayInfo's frame size.
                PhotoProcessor.setScaleToFit(false);
            }
        }
        FrameSizeResolver.resolve(pixel);
        PhotoProcessor.setWatermark(watermark);
        PhotoProcessor.setStartListener(callback);
        File file = MediaFileUtils.createImageFile(AppContext.mediaDir);
        MediaController2.getInstance().takePhoto(file);
    }

    /**
     * Leads through startRecordDefault to PlayInfo.frameRate, no render, no watermark render and
     * the per-device pixel defaults.
     */
    public static void startRecord(Activity activity, boolean start, boolean audio, RecordStateListener callback){
        startRecordDefault(activity,start,audio,null,callback);
    }

    public static void startRecordWithPixel(Activity activity, boolean start, boolean audio, MediaPixel pixel, int frameRate, boolean isRender, RecordStateListener callback){
        startRecordFull(activity,start,audio,pixel,frameRate,isRender,false,callback);
    }

    public static void startRecordFull(Activity activity, boolean start, boolean audio, MediaPixel pixel, int frameRate, boolean isRender, boolean isRenderWater, RecordStateListener callback){
        // Forwards the controller's start and stop to the caller's listener; a null listener makes
        // both no-ops.
        MediaController2.RecordCallback controllerCallback = new MediaController2.RecordCallback() {
            @Override
            public void onRecordStart() {
                if (callback != null){
                    callback.onStart();
                }
            }
            @Override
            public void onRecordStop() {
                if (callback != null){
                    callback.onStop();
                }
            }
        };
        // Stored on stop calls as well, so notifyError then reports to the listener passed to the
        // stop.
        recordCallback = callback;
        if (start){
            // Defaults apply only when starting; for devices not matched the pixel stays null and
            // the size comes from PlayInfo.
            if (pixel == null){
                if (PlayInfo.deviceId == PlayInfo.DeviceId._8626_5G_8801_8603_1080P.getId()){
                    pixel = MediaPixel.P_1080;
                }else if (PlayInfo.is872()){
                    pixel = MediaPixel.P_720;
                    isRender = true;
                    frameRate = 25;
                }else if (PlayInfo.DeviceType.HI25K==PlayInfo.deviceType) {
                    pixel = MediaPixel.P_720;
                }
            }
            FrameSizeResolver.resolve(pixel);
            String path = MediaFileUtils.createVideoFile(AppContext.mediaDir);
            VLog.logDebugs("record frameRate = ",frameRate,isRenderWater);
            // The same frameRate, overrides included, goes to both this call and startRecord.
            MediaController2.getInstance().setRecordFrameRate(frameRate,isRender);
            MediaController2.getInstance().startRecord(path,audio,frameRate,isRenderWater, controllerCallback);
            // No notice is sent when is872() is true; otherwise transportMode picks the UDP or the
            // other notify call.
            if (!PlayInfo.is872()) {
                if (PlayInfo.TransportMode.UDP == PlayInfo.transportMode) {
                    AppContext.getInstance().notifyUdpRecordStart();
                } else {
                    AppContext.getInstance().notifyRecordStart();
                }
            }
        }else {
            // Stopping ignores pixel, frameRate and both render flags; only the notice still
            // depends on is872() and transportMode.
            MediaController2.getInstance().stopRecord();
            if (!PlayInfo.is872()){
                if (PlayInfo.TransportMode.UDP == PlayInfo.transportMode){
                    AppContext.getInstance().notifyUdpRecordStop();
                }else {
                    AppContext.getInstance().notifyRecordStop();
                }
            }
        }
    }

    /**
     * Fills in PlayInfo.frameRate and no render, leaving a null pixel to the per-device defaults
     * in startRecordFull.
     */
    public static void startRecordDefault(Activity activity, boolean start, boolean audio, MediaPixel pixel, RecordStateListener callback){
        startRecordWithPixel(activity,start,audio,pixel, PlayInfo.frameRate,false,callback);
    }
    /**
     * Playback recording with no preset, so the frame size falls back to PlayInfo's.
     */
    public static void startPlaybackRecord(boolean start, String filePath, RecordStateListener callback){
        startPlaybackRecordFull(start,filePath,null,callback);
    }

    public static void startPlaybackRecordFull(boolean start, String filePath, MediaPixel pixel, RecordStateListener callback){
        // A null path returns before recordCallback is touched, so it keeps its previous listener.
        if (filePath == null) {
            return;
        }
        MediaController2.RecordCallback controllerCallback = new MediaController2.RecordCallback() {
            @Override
            public void onRecordStart() {
                if (callback != null){
                    callback.onStart();
                }
            }
            @Override
            public void onRecordStop() {
                if (callback != null){
                    callback.onStop();
                }
            }
        };
        recordCallback = callback;
        // The playback file is set even when disconnected; start and stop below run only while
        // connected, and otherwise the listener hears nothing.
        MediaController2.getInstance().setPlaybackFile(filePath);
        if (AppContext.isConnected()){
            if (start){
                // Unlike live recording no per-device default is applied, and audio and watermark
                // rendering are always off at PlayInfo.frameRate.
                FrameSizeResolver.resolve(pixel);
                /** 录像 **/
                String path = MediaFileUtils.createVideoFile(AppContext.mediaDir);
                MediaController2.getInstance().setRecordFrameRate(PlayInfo.frameRate,false);
                MediaController2.getInstance().startRecord(path,false,PlayInfo.frameRate,false, controllerCallback);
                if (!PlayInfo.is872()) {
                    if (PlayInfo.TransportMode.UDP == PlayInfo.transportMode) {
                        AppContext.getInstance().notifyUdpRecordStart();
                    } else {
                        AppContext.getInstance().notifyRecordStart();
                    }
                }
            }else {
                // Same stop and notice rules as live recording.
                MediaController2.getInstance().stopRecord();
                if (!PlayInfo.is872()) {
                    if (PlayInfo.TransportMode.UDP == PlayInfo.transportMode) {
                        AppContext.getInstance().notifyUdpRecordStop();
                    } else {
                        AppContext.getInstance().notifyRecordStop();
                    }
                }
            }
        }
    }

    public static void notifyError(final Throwable throwable) {
        // The listener of the moment is the one told: a stop may clear the field before the post
        // runs.
        final RecordStateListener callback = recordCallback;
        // Without a listener nothing happens: the recorder is neither reset nor stopped.
        if (callback != null){
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    // On the main thread the controller is reset and stopped before the listener's
                    // onError is called.
                    MediaController2.getInstance().resetRecord();
                    MediaController2.getInstance().stopRecord();
                    callback.onError(throwable);
                }
            });
        }
    }

    public static void setFilter(FilterType filterType) {
        MediaController2.getInstance().setFilter(filterType);
    }

    public static void setZoom(CenterMode zoomDirection,float zoomValue){
        setZoomRatio(zoomDirection,zoomValue,false);
    }

    public static void setZoomRatio(CenterMode zoomMode, float cropFactor,boolean newRender){
        MediaController2.getInstance().setZoom(zoomMode, cropFactor,newRender);
    }

    /**
     * The flag flips first, then the callback hears the new state: false to true calls onStarted,
     * true to false calls onStopped; a null callback still flips it.
     */
    public static void toggleRecording(Activity activity,ToggleListener callback) {
        recording = !recording;
        MediaController2.getInstance().setRecording(recording);
        if (recording){
            if (callback != null){
                callback.onStarted();
            }
        }else {
            if (callback != null){
                callback.onStopped();
            }
        }
    }
}
