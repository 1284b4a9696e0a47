/*
 * Runs the launcher against the backend and checks three outcomes. With the current version it
 * hands over to MainActivity, showing the map and the drawer. A newer server version shows an
 * update dialog and starts nothing. Extras given to the launcher reach MainActivity unchanged.
 */
package com.app.uparking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.app.uparking.ParkingSpaceBookingManagement.BookingMapFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.backend.Backend;

/** Job 1: the start, its version check and the hand-over to the main map. */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    @Before
    public void setUp() throws Exception {
        // Each test gets a freshly reset backend before any activity starts.
        TestSupport.backend();
    }

    @Test
    public void job1_currentVersionOpensMainMapWithDrawer() {
        MainActivity main = TestSupport.start();
        // backend() cleared DOMAIN, so this equality shows that start-up set it from the build's
        // base domain.
        assertEquals(BuildConfig.BASE_URL_DOMAIN, UparkingConst.DOMAIN);
        assertTrue(TestSupport.current(main) instanceof BookingMapFragment);
        // Opened without animation; the wait below lets the looper settle the drawer state.
        main.drawerLayout.openDrawer(main.findViewById(R.id.drawer_menu), false);
        TestSupport.await(() -> main.drawerLayout.isDrawerOpen(main.findViewById(R.id.drawer_menu)));
        assertTrue(TestSupport.texts(main.findViewById(R.id.drawer_menu)).containsAll(java.util.Arrays.asList("訪客", "會員中心", "特約商店")));
    }

    @Test
    public void job1_newerVersionAsksForUpdate() {
        // Raises the server's Android version one above this build's version code, which must
        // trigger the update prompt.
        Backend.seed.getAsJsonObject("versions").getAsJsonObject("android").addProperty("version", String.valueOf(BuildConfig.VERSION_CODE + 1));
        Robolectric.buildActivity(SplashActivity.class).setup();
        TestSupport.await(() -> TestSupport.dialogTexts().contains("有新版本"));
        Application app = RuntimeEnvironment.getApplication();
        Intent next = shadowOf(app).getNextStartedActivity();
        // A null next intent means the launcher did not hand over while the prompt is up.
        assertNull(next);
    }

    @Test
    public void job1_pushExtrasAreForwardedToMain() {
        // The launcher receives an extra as a push would bring it; the started MainActivity intent
        // must carry the same key and value.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class).putExtra("AutoSignUp", "BKLD0000000001");
        Robolectric.buildActivity(SplashActivity.class, intent).setup();
        Intent[] next = new Intent[1];
        TestSupport.await(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        assertEquals(MainActivity.class.getName(), next[0].getComponent().getClassName());
        assertEquals("BKLD0000000001", next[0].getStringExtra("AutoSignUp"));
    }
}
