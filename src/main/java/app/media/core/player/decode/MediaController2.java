/*
 * Keeps the latest video frame as a Bitmap and drives display, photos and recording from it
 * through one instance shared by the whole process. renderFrame decodes each frame as JPEG or YUV
 * 4:2:0 according to the frame format, crops it for zoom and stores it for photos. It then filters
 * the frame, hands it to any running recording and posts it to the main thread, where showTask
 * sets it as the bound view's foreground. takePhoto renders the stored frame through the current
 * filter on a thread of its own and saves it with PhotoProcessor. startRecord and stopRecord
 * bracket a Recording that writes each shown frame as a numbered JPEG, may capture microphone PCM,
 * and on stop runs an ffmpeg process that joins them into the MP4 at the given path.
 */
package app.media.core.player.decode;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Looper;

import app.filter.base.GlFilter;
import app.filter.texture.BitmapFilter;
import app.media.core.player.render.RenderConfig;
import app.media.core.render.filter.type.FilterType;
import app.media.egl.GlContext;
import app.media.egl.GlSurface;
import app.media.factory.FilterFactory;
import app.media.photo.CenterMode;
import app.media.photo.FrameFormat;
import app.media.photo.PhotoProcessor;
import app.ui.AppContext;

import com.valdelix.baselibrary.utils.VLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Stand-in for the app's missing video module (its GL decoder, renderer and recorder): plain Java,
 * no GL. It keeps the latest frame as a Bitmap (a JPEG frame decoded with BitmapFactory, a YUV
 * 4:2:0 frame converted pixel by pixel), zoomed, and shows it filtered on the bound view (twice,
 * side by side, in VR mode). A photo draws the frame through the filter into a stand-in GL
 * surface and hands it to PhotoProcessor.saveGlFrame. A recording keeps the shown frames as JPEG
 * files, with the microphone's sound when audio is on or else the playback file as its sound, and
 * at stop Debian's ffmpeg makes them into the MP4 file the code names.
 */
public class MediaController2 {

    public interface RecordCallback {
        void onRecordStart();

        void onRecordStop();
    }

    /**
     * Made lazily by getInstance under the class lock.
     */
    private static MediaController2 instance;

    /**
     * Frames arrive off the main thread; this handler moves display and both record callbacks onto
     * it.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Holds at most one frame waiting to be shown. renderFrame posts showTask only when this slot
     * was empty, so a burst of frames costs one post and the newest frame wins.
     */
    private final AtomicReference<Bitmap> nextShown = new AtomicReference<>();
    private GLSurfaceView view;
    private FrameFormat frameFormat = FrameFormat.VGA;
    /**
     * Volatile, because setFilter can replace it while renderFrame and the photo thread read it.
     */
    private volatile GlFilter filter = FilterFactory.createFilter(FilterType.SOURCE);
    private float zoom = 1f;
    private boolean vrMode;
    /**
     * The last decoded and zoomed frame before filtering; takePhoto reads it and filters it
     * itself.
     */
    private volatile Bitmap frame;
    /**
     * Taken by the next startRecord, which then clears it.
     */
    private String playbackFile;
    /**
     * Non-null only between startRecord and stopRecord; renderFrame and resetRecord copy it to a
     * local before using it.
     */
    private volatile Recording recording;

    public static synchronized MediaController2 getInstance() {
        if (instance == null) {
            instance = new MediaController2();
        }
        return instance;
    }

    /**
     * A frame still waiting to be shown on the previous view is dropped, so the new view's frames
     * are posted.
     */
    public void bindSurface(GLSurfaceView view, RenderConfig config) {
        this.view = view;
        nextShown.set(null);
    }

    /**
     * Lets go of the view and the frame; the next view starts unfiltered, unzoomed and not in VR.
     */
    public void release() {
        view = null;
        frame = null;
        // Goes through setFilter, so PhotoProcessor's source type is reset along with the filter.
        setFilter(FilterType.SOURCE);
        zoom = 1f;
        vrMode = false;
    }

    public void setFrameFormat(FrameFormat frameFormat) {
        this.frameFormat = frameFormat;
    }

    /**
     * A frame of the stream: JPEG bytes (VGA) or YUV 4:2:0 planes of width x height (YUV).
     */
    public synchronized void renderFrame(byte[] data, int width, int height) {
        // Any format other than YUV is taken as JPEG. A failed decode or a YUV buffer that is too
        // short gives null, and the frame is dropped.
        Bitmap bitmap = frameFormat == FrameFormat.YUV ? yuvToBitmap(data, width, height)
                : BitmapFactory.decodeByteArray(data, 0, data.length);
        if (bitmap == null) {
            return;
        }
        if (zoom > 1f) {
            // For example, zoom 2 on 640x480 crops the middle 320x240 starting at (160,120) and
            // scales it back to 640x480. A zoom of 1 or less leaves the frame as it is.
            int w = (int) (bitmap.getWidth() / zoom);
            int h = (int) (bitmap.getHeight() / zoom);
            Bitmap middle = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - w) / 2, (bitmap.getHeight() - h) / 2, w, h);
            bitmap = Bitmap.createScaledBitmap(middle, bitmap.getWidth(), bitmap.getHeight(), true);
        }
        // Stored before filtering, so a photo applies the filter only once.
        frame = bitmap;
        // SOURCE and GLASSBALL return this same bitmap, so the display, the recording and frame
        // can all share one object.
        Bitmap shown = filter.apply(bitmap);
        Recording current = recording;
        if (current != null) {
            // The JPEG is written here, on the thread that called renderFrame, before the frame is
            // posted for display.
            current.addFrame(shown);
        }
        // getAndSet returning null means no showTask is pending; otherwise the pending task will
        // pick up this newer frame.
        if (view != null && nextShown.getAndSet(shown) == null) {
            mainHandler.post(showTask);
        }
    }

    private final Runnable showTask = new Runnable() {
        @Override
        public void run() {
            // Emptying the slot lets the next renderFrame post again.
            Bitmap shown = nextShown.getAndSet(null);
            // Read once, because release can clear the view in the meantime.
            GLSurfaceView target = view;
            if (shown == null || target == null) {
                return;
            }
            if (vrMode) {
                // The pair has the frame's own size, with each copy squeezed to half width:
                // 640x480 holds two 320x480 halves.
                Bitmap pair = Bitmap.createBitmap(shown.getWidth(), shown.getHeight(), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(pair);
                canvas.drawBitmap(shown, null, new Rect(0, 0, pair.getWidth() / 2, pair.getHeight()), null);
                canvas.drawBitmap(shown, null, new Rect(pair.getWidth() / 2, 0, pair.getWidth(), pair.getHeight()), null);
                shown = pair;
            }
            // Drawn as the view's foreground drawable, on top of whatever the GL surface shows.
            target.setForeground(new BitmapDrawable(target.getResources(), shown));
        }
    };

    private static Bitmap yuvToBitmap(byte[] yuv, int width, int height) {
        // Needs the full Y plane plus quarter-size U and V planes, which is width*height*3/2
        // bytes: 460800 for 640x480.
        if (width <= 0 || height <= 0 || yuv.length < width * height * 3 / 2) {
            return null;
        }
        int[] argb = new int[width * height];
        int uPlane = width * height;
        // Planes come in the order Y, then U, then V, and each chroma plane holds width*height/4
        // bytes.
        int vPlane = uPlane + uPlane / 4;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int luma = yuv[y * width + x] & 0xff;
                // One chroma sample covers a 2x2 block of pixels.
                int c = (y / 2) * (width / 2) + x / 2;
                int u = (yuv[uPlane + c] & 0xff) - 128;
                int v = (yuv[vPlane + c] & 0xff) - 128;
                // YUV to RGB with the factors 1.402, 0.344, 0.714 and 1.772, each channel clamped
                // to 0..255; luma 128 with u and v at 0 gives gray 128.
                int r = Math.max(0, Math.min(255, (int) (luma + 1.402f * v)));
                int g = Math.max(0, Math.min(255, (int) (luma - 0.344f * u - 0.714f * v)));
                int b = Math.max(0, Math.min(255, (int) (luma + 1.772f * u)));
                argb[y * width + x] = Color.rgb(r, g, b);
            }
        }
        return Bitmap.createBitmap(argb, width, height, Bitmap.Config.ARGB_8888);
    }

    /**
     * Draws the latest frame through the live filter and saves it as PhotoProcessor does with the
     * GL view's pixels. Without a frame there is no picture to take.
     */
    public void takePhoto(final File file) {
        // The frame and the filter are read once up front, so later frames and setFilter calls
        // don't change this photo.
        final Bitmap shot = frame;
        final GlFilter photoFilter = filter;
        if (shot == null) {
            return;
        }
        new Thread() {
            @Override
            public void run() {
                int w = shot.getWidth();
                int h = shot.getHeight();
                GlContext context = new GlContext();
                GlSurface surface = new GlSurface(context, w, h);
                // The surface must be current before drawFrame, which draws into the current
                // surface. saveGlFrame then runs while the surface is still current.
                surface.makeCurrent();
                BitmapFilter input = new BitmapFilter();
                input.setBitmap(shot, w, h);
                photoFilter.drawFrame(input.getTextureId());
                PhotoProcessor.saveGlFrame(file, w, h);
                input.release();
                surface.release();
                context.release();
            }
        }.start();
    }

    public void setFilter(FilterType type) {
        filter = FilterFactory.createFilter(type);
        // PhotoProcessor is told the same type on every change.
        PhotoProcessor.setSourceType(type);
    }

    /**
     * Crops the middle 1/scale of each frame and scales it back up (CENTER_INVARIANT, the mode
     * the code uses).
     */
    public void setZoom(CenterMode mode, float scale, boolean newRender) {
        // Only the scale is stored; renderFrame applies it from the next frame on.
        zoom = scale;
    }

    /**
     * VR mode: the view shows the frame twice, side by side.
     */
    public void setRecording(boolean on) {
        // Takes effect the next time showTask runs.
        vrMode = on;
    }

    /**
     * The stand-in records at the rate given to startRecord.
     */
    public void setRecordFrameRate(int frameRate, boolean render) {
    }

    /**
     * The sound of the next recording (the background music played while it records).
     */
    public void setPlaybackFile(String path) {
        playbackFile = path;
    }

    public synchronized void startRecord(String path, boolean audio, int frameRate, boolean renderWatermark, final RecordCallback callback) {
        recording = new Recording(path, audio, frameRate, playbackFile, callback);
        // The playback file applies to this one recording only.
        playbackFile = null;
        // onRecordStart is posted to the main thread, so it runs after the recording has already
        // started taking frames.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onRecordStart();
            }
        });
    }

    /**
     * Ends the recording: the file is made on a thread of its own, then onRecordStop is posted.
     */
    public synchronized void stopRecord() {
        Recording current = recording;
        // Cleared under the same lock as renderFrame, so no frame is added once finish starts.
        recording = null;
        if (current != null) {
            current.finish();
        }
    }

    /**
     * Drops the frames of the recording, so that its stop makes no file.
     */
    public void resetRecord() {
        Recording current = recording;
        if (current != null) {
            // Frames are still written, but finish skips encoding and deletes the folder as usual.
            current.discarded = true;
        }
    }

    private class Recording {
        private final String path;
        private final int frameRate;
        private final String sound;
        private final RecordCallback callback;
        /**
         * The start time names the work folder, paces the audio and sets the clip's length.
         */
        private final long start = System.currentTimeMillis();
        private final File dir;
        private File pcm;
        private Thread microphone;
        private int frames;
        private volatile boolean running = true;
        private volatile boolean discarded;

        Recording(String path, boolean audio, int frameRate, String sound, RecordCallback callback) {
            this.path = path;
            this.frameRate = frameRate;
            this.sound = sound;
            this.callback = callback;
            // One folder per recording under the app cache, named record_ plus the start time in
            // milliseconds. It holds the frames, the audio and the ffmpeg log.
            dir = new File(AppContext.getContext().getCacheDir(), "record_" + start);
            dir.mkdirs();
            if (audio) {
                pcm = new File(dir, "audio.pcm");
                microphone = new Thread() {
                    @Override
                    public void run() {
                        recordMicrophone();
                    }
                };
                microphone.start();
            }
        }

        void addFrame(Bitmap shown) {
            // Names run upward from 000001.jpg with no gaps, which the %06d input pattern in
            // encode relies on.
            File file = new File(dir, String.format(Locale.US, "%06d.jpg", ++frames));
            try (FileOutputStream out = new FileOutputStream(file)) {
                shown.compress(Bitmap.CompressFormat.JPEG, 90, out);
            } catch (IOException e) {
                VLog.logError(e);
            }
        }

        /**
         * 44.1 kHz 16-bit mono PCM from the microphone, read as it falls due.
         */
        private void recordMicrophone() {
            // 44100 two-byte samples a second make 88200 bytes a second, the rate used below.
            int size = AudioRecord.getMinBufferSize(44100, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
            AudioRecord mic = new AudioRecord(MediaRecorder.AudioSource.MIC, 44100, AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, Math.max(size, 4096));
            byte[] buffer = new byte[4096];
            long written = 0;
            try (FileOutputStream out = new FileOutputStream(pcm)) {
                mic.startRecording();
                while (running) {
                    // Reads only when the bytes written so far plus one buffer are due by the
                    // elapsed time, so the PCM length follows the clock. After 1 s, for example,
                    // at most 88200 bytes have been written.
                    if (written + buffer.length > (System.currentTimeMillis() - start) * 88200 / 1000) {
                        Thread.sleep(10);
                        continue;
                    }
                    int n = mic.read(buffer, 0, buffer.length);
                    if (n > 0) {
                        out.write(buffer, 0, n);
                        written += n;
                    }
                }
                // Reached once finish clears running.
                mic.stop();
            } catch (Exception e) {
                VLog.logError(e);
            }
            // Released even when recording failed.
            mic.release();
        }

        void finish() {
            running = false;
            // Length measured at stop; it sets both the input frame rate and the -t cut.
            final float seconds = (System.currentTimeMillis() - start) / 1000f;
            new Thread() {
                @Override
                public void run() {
                    try {
                        if (microphone != null) {
                            // Waits for the microphone thread to close the PCM file before encode
                            // reads it.
                            microphone.join();
                        }
                        if (!discarded && frames > 0) {
                            encode(seconds);
                        }
                    } catch (Exception e) {
                        VLog.logError(e);
                    }
                    // Cleanup and the stop callback run whether encoding worked or failed.
                    for (File file : dir.listFiles()) {
                        file.delete();
                    }
                    dir.delete();
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onRecordStop();
                        }
                    });
                }
            }.start();
        }

        private void encode(float seconds) throws IOException, InterruptedException {
            List<String> command = new ArrayList<>(Arrays.asList("ffmpeg", "-y", "-loglevel", "error",
                    "-framerate", String.valueOf(frames / seconds), "-i", new File(dir, "%06d.jpg").getPath()));
            // Microphone PCM is used when it holds data; otherwise the playback file, if any, is
            // the sound, and with neither the clip is silent.
            if (pcm != null && pcm.length() > 0) {
                // Raw PCM has no header, so its format is given here: signed 16-bit little-endian,
                // 44.1 kHz, mono.
                command.addAll(Arrays.asList("-f", "s16le", "-ar", "44100", "-ac", "1", "-i", pcm.getPath()));
            } else if (sound != null) {
                command.addAll(Arrays.asList("-i", sound));
            }
            // -t cuts the output to the measured length, and the scale filter rounds width and
            // height down to even numbers, which yuv420p with x264 needs: 641x481 becomes 640x480.
            // -r sets the output rate to the requested frameRate.
            command.addAll(Arrays.asList("-t", String.valueOf(seconds), "-vf", "scale=trunc(iw/2)*2:trunc(ih/2)*2",
                    "-c:v", "libx264", "-preset", "ultrafast", "-pix_fmt", "yuv420p", "-r", String.valueOf(frameRate), path));
            File log = new File(dir, "ffmpeg.log");
            // ProcessBuilder finds ffmpeg by name on the search path and start throws IOException
            // if it can't. All output goes to the log file, which is read only when ffmpeg exits
            // with a non-zero code.
            Process ffmpeg = new ProcessBuilder(command).redirectErrorStream(true).redirectOutput(log).start();
            // waitFor blocks this background thread until ffmpeg ends.
            if (ffmpeg.waitFor() != 0) {
                VLog.logError("ffmpeg " + command + ": " + new String(Files.readAllBytes(log.toPath())));
            }
        }
    }
}
