/*
 * Plays short sound resources through one shared SoundPool with up to three streams, loading each
 * resource once and caching its sample id in samples. A resource that is not yet loaded is played
 * from the load-complete listener, because SoundPool can play a sample only after loading ends.
 * playSound lets through at most one call per 1.5 seconds, while playSoundResource has no such
 * limit. Both do nothing while setEnabled(false) is in effect.
 */
package app.drone.alerts;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.util.SparseIntArray;

import com.valdelix.baselibrary.utils.AppUtils;

import java.util.Timer;
import java.util.TimerTask;

public class SoundPlayer {
    private static SoundPool soundPool;
    private static int soundId;
    private static boolean enabled = true;
    private static boolean loading;
    /** Sample id of each sound resource loaded into the pool, so each is loaded once. */
    private static final SparseIntArray samples = new SparseIntArray();

    /**
     * 设置是否可用
     * @param enabled 是否可用
     */
    public static void setEnabled(boolean enabled) {
        SoundPlayer.enabled = enabled;
    }

    public static SoundPool getSoundPool() {
        if (soundPool == null) {
            // Uses the Builder on API 21 and later; older versions use the deprecated constructor
            // on the system stream.
            soundPool = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
                    ? new SoundPool.Builder().setMaxStreams(3).build()
                    : new SoundPool(3, AudioManager.STREAM_SYSTEM, 1);
        }
        return soundPool;
    }

    public static void playSound(int resId) {
        // loading blocks further calls until the timer below clears it, so calls within 1.5 s of
        // an accepted one are dropped rather than queued.
        if (enabled && !loading) {
            loading = true;
            SoundPool pool = getSoundPool();
            pool.stop(soundId);
            // SparseIntArray.get returns 0 for an absent key, and SoundPool does not hand out 0 as
            // a loaded sample id, so 0 here means not loaded yet.
            soundId = samples.get(resId);
            if (soundId != 0) {
                pool.play(soundId, 1, 1, 0, 0, 1);
            } else {
                soundId = pool.load(AppUtils.getAppContext(), resId, 1);
                samples.put(resId, soundId);
                // One listener serves the pool: it plays whichever sample finished loading.
                pool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
                    @Override
                    public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                        soundPool.play(sampleId, 1, 1, 0, 0, 1);
                    }
                });
            }
            // The flag is cleared on this Timer's own thread 1500 ms later.
            new Timer().schedule(new TimerTask() {
                @Override
                public void run() {
                    loading = false;
                }
            }, 1500);
        }
    }

    public static void playSoundResource(Context context, int resId) {
        if (enabled) {
            SoundPool pool = getSoundPool();
            int id = samples.get(resId);
            if (id != 0) {
                pool.play(id, 1, 1, 0, 0, 1);
            } else {
                // Loads with the caller's context, unlike playSound, which uses
                // AppUtils.getAppContext().
                samples.put(resId, pool.load(context, resId, 1));
                pool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
                    @Override
                    public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                        soundPool.play(sampleId, 1, 1, 0, 0, 1);
                    }
                });
            }
        }
    }
}
