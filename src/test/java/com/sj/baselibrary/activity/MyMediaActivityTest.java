/*
 * Checks that MyMediaActivity shows a claim button when the geocoder places the phone's last known
 * location in Germany, and that a tap on it is counted in AppSettings. The GermanGeocoder shadow
 * replaces the platform geocoder for every test in this class.
 */
package com.sj.baselibrary.activity;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;

import app.drone.alerts.AppSettings;
import app.ui.AppContext;

import com.bravetra.activity.MediaActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = MyMediaActivityTest.GermanGeocoder.class)
public class MyMediaActivityTest {

    /** The platform's geocoder, as it answers for a place in Germany. */
    @Implements(Geocoder.class)
    public static class GermanGeocoder {
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            Address germany = new Address(Locale.GERMANY);
            germany.setCountryCode("DE");
            germany.setCountryName("Germany");
            return Collections.singletonList(germany);
        }
    }

    @Test
    public void eachTapOnTheClaimButtonIsCounted() {
        Application app = RuntimeEnvironment.getApplication();
        // Drops the AppSettings singleton, so getInstance builds a new one and the count starts
        // with this test.
        ReflectionHelpers.setStaticField(AppSettings.class, "instance", null);
        // The location permission, plus an enabled GPS provider with a last-known fix, so a
        // location is there to be geocoded.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // the phone was last seen in Germany
        LocationManager gps = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(47.37);
        here.setLongitude(8.54);
        shadowOf(gps).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(gps).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);

        ActivityController<MyMediaActivity> album = Robolectric.buildActivity(MyMediaActivity.class,
                MediaActivity.createIntentForPath(app, AppContext.mediaDir)).setup();
        ViewGroup content = album.get().findViewById(android.R.id.content);
        // The claim button is expected to be the last view added to the content frame.
        View claim = content.getChildAt(content.getChildCount() - 1);
        assertEquals(View.VISIBLE, claim.getVisibility());
        claim.performClick();
        // Exactly one count after one tap, given the fresh singleton.
        assertEquals(1, AppSettings.getInstance().getEmailCount());
        // Destroyed here because this test keeps no list of controllers for a tearDown.
        album.pause().stop().destroy();
    }
}
