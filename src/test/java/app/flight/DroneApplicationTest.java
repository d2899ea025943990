/*
 * Checks that the Robolectric application object is MyApplication, that both singletons return it
 * and that startup created the media directory. It then shows that onCreate restores the drone
 * type. The value 3 is stored in AppSettings, the static field is cleared to 0 and onCreate runs
 * again, after which droneType must read 3.
 */
package app.flight;

import android.app.Application;

import app.drone.alerts.AppSettings;
import app.ui.AppContext;

import com.valdelix.macrochip.app.MyApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DroneApplicationTest {

    @Test
    public void startSetsUpTheAppAndRestoresTheDroneType() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof MyApplication);
        assertSame(app, MyApplication.getInstance());
        assertSame(app, DroneApplication.getInstance());
        assertTrue(new File(AppContext.mediaDir).isDirectory());

        AppSettings.getInstance().setDroneType(3);
        DroneApplication.droneType = 0;
        app.onCreate();
        assertEquals(3, DroneApplication.droneType);
    }
}
