/*
 * Test of the log list screen, which lists files from the Logcat folder in the external cache with
 * the oldest last. Tapping a row shares the file through the FileProvider. A long press asks for a
 * password equal to today's MMdd before opening the file in LookTextActivity. Delete-all clears
 * the files after a confirm dialog and then finishes the screen. Started activities are read back
 * from the shadow application.
 */
package com.valdelix.baselibrary.activity;

import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.valdelix.baselibrary.model.ConfigureInfo;
import com.valdelix.baselibrary.utils.FileLogger;
import com.valdelix.macrochip.ruko.drone.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LogListActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The shadow records the activities the screen starts, so the share and open intents can be
     * checked.
     */
    private final ShadowApplication shadowApp = shadowOf(app);

    @Test
    public void listsTheLogsSharesOpensOneBehindTheDatePasswordAndDeletesAll() throws Exception {
        // FileProvider keeps the folders of its first use; each test has its own folders.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
        FileLogger.listLogFiles();
        // The same folder the screen lists; mkdirs does nothing if it already exists.
        File dir = new File(app.getExternalCacheDir(), "Logcat");
        dir.mkdirs();
        File old = write(new File(dir, "2020-01-01.db"), "old flight");
        // The last-modified times of 0 and 1000 set the order: the older file is expected in the
        // last row.
        old.setLastModified(0);
        write(new File(dir, "2020-01-02.db"), "take off").setLastModified(1000);
        ConfigureInfo.LOG_SHOW_DELETE_ALL = true;

        LogListActivity activity = Robolectric.buildActivity(LogListActivity.class).setup().get();
        idle(1500);
        RecyclerView list = activity.findViewById(R.id.log_recycler);
        // The count is taken from the folder itself, so any other file in it is expected in the
        // list too.
        int n = dir.list().length;
        assertEquals(n, list.getAdapter().getItemCount());
        // RecyclerView creates child rows only on layout, so it is measured and laid out by hand
        // before getChildAt is used.
        list.measure(800, 400);
        list.layout(0, 0, 800, 400);
        assertEquals("2020-01-01", ((TextView) list.getChildAt(n - 1).findViewById(R.id.log_file_name)).getText().toString());

        // Tap: share through the FileProvider.
        list.getChildAt(n - 1).performClick();
        Intent chooser = shadowApp.getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The path shows the provider maps the external cache under a "cache" root and keeps the
        // Logcat subfolder and the file name.
        assertEquals("content://com.valdelix.macrochip.ruko.drone.fileProvider/cache/Logcat/2020-01-01.db", uri.toString());

        // Long press: a wrong password opens nothing, today's MMdd opens the text.
        list.getChildAt(n - 2).performLongClick();
        // The wrong password must differ from today's MMdd, so 1111 is used in case today formats
        // as 0000.
        enterPassword("0000".equals(today()) ? "1111" : "0000");
        // Null means the wrong password started nothing.
        assertNull(shadowApp.getNextStartedActivity());
        list.getChildAt(n - 2).performLongClick();
        enterPassword(today());
        Intent look = shadowApp.getNextStartedActivity();
        assertEquals(LookTextActivity.class.getName(), look.getComponent().getClassName());

        LookTextActivity lookText = Robolectric.buildActivity(LookTextActivity.class, look).setup().get();
        // The file text loads asynchronously, so this polls up to 50 times, 20 ms apart, while the
        // placeholder text is still shown.
        for (int i = 0; i < 50 && ((TextView) lookText.findViewById(R.id.text_view)).getText().toString().equals("Text view"); i++) {
            Thread.sleep(20);
            idle(0);
        }
        assertTrue(((TextView) lookText.findViewById(R.id.text_view)).getText().toString().contains("take off"));

        // Delete all after the confirm dialog.
        activity.findViewById(R.id.delete_all_button).performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        // Positive confirms the deletion, which is posted, hence the idle that follows.
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);
        assertFalse(old.exists());
        assertTrue(activity.isFinishing());
    }

    private static File write(File file, String text) throws Exception {
        try (FileWriter writer = new FileWriter(file)) {
            writer.write(text + "\n");
        }
        return file;
    }

    private void enterPassword(String password) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.password_et)).setText(password);
        dialog.findViewById(R.id.password_confirm_btn).performClick();
        // The dialog closes whether or not the password matched.
        assertFalse(dialog.isShowing());
    }

    private static String today() {
        // Locale.ENGLISH keeps the digits ASCII so they match what is typed.
        return new SimpleDateFormat("MMdd", Locale.ENGLISH).format(new Date());
    }

    private static void idle(long millis) {
        // Runs every main-looper message that falls due within the given time; with 0, only
        // messages already due are run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
