/*
 * Tests the filter menu on the live view. The test opens the live view through RecordManagerTest's
 * helpers and picks the fourth filter from the popup opened from the function menu. It then checks
 * two things: the video's foreground turns grey, and only the chosen row shows a mark.
 */
package com.sj.baselibrary.view;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.RecyclerView;

import app.player.RecordManagerTest;
import app.res.ResourceIds;
import app.ui.DroneLink;

import com.valdelix.macrochip.activity.ControlActivity;
import com.valdelix.macrochip.ruko.drone.R;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h400dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FilterPopupTest {

    @Rule
    public DroneLink link = new DroneLink();

    @After
    public void closeScreen() {
        new RecordManagerTest().closeScreen();
    }

    /**
     * Samples one pixel, at (5, 5), of the foreground bitmap. Equal red, green and blue values
     * mean grey, so a colour frame at that point returns false.
     */
    private static boolean grey(View video) {
        Bitmap shown = ((BitmapDrawable) video.getForeground()).getBitmap();
        int pixel = shown.getPixel(5, 5);
        return Color.red(pixel) == Color.blue(pixel) && Color.green(pixel) == Color.blue(pixel);
    }

    @Test
    public void chosenFilterChangesTheLiveVideo() throws Exception {
        View video = RecordManagerTest.openLiveView(link, ControlActivity.class);
        // Before any filter is chosen, the sampled pixel must still be coloured.
        assertTrue(!grey(video));
        ControlActivity screen = (ControlActivity) video.getContext();
        RecordManagerTest.tap(screen.findViewById(R.id.function_btn));
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        RecordManagerTest.tap(menu.getContentView().findViewById(R.id.filter_btn));
        PopupWindow filters = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        RecyclerView list = filters.getContentView().findViewById(ResourceIds.filterList);
        // RecyclerView creates holders only for rows it lays out, so the list is scrolled until
        // position 3 has one.
        list.scrollToPosition(3);
        assertTrue(RecordManagerTest.await(() -> list.findViewHolderForAdapterPosition(3) != null, 10000));

        // The fourth filter is black and white.
        ImageView blackWhite = list.findViewHolderForAdapterPosition(3).itemView.findViewById(ResourceIds.modeIcon);
        RecordManagerTest.tap(blackWhite);
        // The filter reaches the video asynchronously, so the test polls for up to 10 s.
        assertTrue(RecordManagerTest.await(() -> grey(video), 10000));
        // Only the chosen filter is marked.
        RecordManagerTest.await(() -> !list.isDirty(), 10000);
        for (int i = 0; i < list.getChildCount(); i++) {
            View item = list.getChildAt(i);
            // A row counts as marked when its mode icon has a drawable.
            boolean marked = ((ImageView) item.findViewById(ResourceIds.modeIcon)).getDrawable() != null;
            assertEquals(list.getChildAdapterPosition(item) == 3, marked);
        }
    }
}
