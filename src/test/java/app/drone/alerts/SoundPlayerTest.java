/*
 * Drives SoundPlayer's shared SoundPool through Robolectric's shadow, which records playbacks per
 * resource and lets the test fire load-complete events by hand. Two cues are requested before
 * either has loaded. Firing each load must play its own cue, which shows that a second request
 * does not replace the first one's pending playback.
 */
package app.drone.alerts;

import android.content.Context;

import app.res.VoiceCue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSoundPool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The voice cues of the flight screens: each plays when its own load ends, and a loaded one plays at once. */
@RunWith(RobolectricTestRunner.class)
public class SoundPlayerTest {

    @Test
    public void cuesAskedForTogetherBothPlayAndARepeatPlaysWithoutLoadingAgain() {
        Context context = RuntimeEnvironment.getApplication();
        // The pool comes from SoundPlayer itself, so the shadow sees the same instance the player
        // loads into and plays from.
        ShadowSoundPool pool = shadowOf(SoundPlayer.getSoundPool());
        SoundPlayer.playSoundResource(context, VoiceCue.alert27);
        SoundPlayer.playSoundResource(context, VoiceCue.alert36);
        pool.notifyResourceLoaded(VoiceCue.alert27, true);
        pool.notifyResourceLoaded(VoiceCue.alert36, true);
        int played = pool.getResourcePlaybacks(VoiceCue.alert27).size();
        assertTrue(played > 0);
        assertTrue(pool.getResourcePlaybacks(VoiceCue.alert36).size() > 0);

        // alert27 is already loaded, so a repeat request must add exactly one playback straight
        // away. No new load notification is fired for it.
        SoundPlayer.playSoundResource(context, VoiceCue.alert27);
        assertEquals(played + 1, pool.getResourcePlaybacks(VoiceCue.alert27).size());
    }
}
