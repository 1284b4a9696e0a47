/*
 * Checks that paying a store and then confirming its review prompt opens the store's review page.
 * The first seeded store is given a review address before the store list is opened. The viewing
 * intent that the app starts is then compared with that address.
 */
package com.app.uparking.AuthorizedStore;

import static com.app.uparking.TestSupport.await;
import static com.app.uparking.TestSupport.current;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;

import com.app.uparking.MainActivity;
import com.app.uparking.R;
import com.app.uparking.TestSupport;
import com.google.firebase.FirebaseApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubs.backend.Backend;

/** Job 4: after paying a store, its review opens the store's page. */
@RunWith(RobolectricTestRunner.class)
public class StoreReviewTest {
    @Before
    public void setUp() throws Exception {
        TestSupport.backend();
        // The default Firebase app has to exist before app code asks for it, because the library
        // throws if it does not.
        FirebaseApp.initializeApp(RuntimeEnvironment.getApplication());
    }

    @Test
    public void job4_storeReviewOpensStorePage() {
        // Puts the review address on the first seeded store; the two asserts at the end expect
        // exactly this string back.
        Backend.seed.getAsJsonArray("stores").get(0).getAsJsonObject().addProperty("m_as_url", "https://cafe.example/review");
        MainActivity main = StoreJobsTest.stores("0912345678", 300, 0);
        StoreJobsTest.row(current(main).getView(), "信義咖啡館").performClick();
        await(() -> current(main) instanceof AuthorizeStoreDetailsFragment && current(main).getView() != null);
        main.findViewById(R.id.btn_transferpoint).performClick();
        StoreJobsTest.editIn(StoreJobsTest.alert()).setText("100");
        StoreJobsTest.alert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> TestSupport.dialogTexts().contains("評論店家"));
        // Clears activities started earlier in the flow, so the next one polled can only come from
        // the review dialog's button.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        Intent[] view = new Intent[1];
        // A one-slot array lets the lambda hand the intent back, since a lambda may capture only
        // effectively final locals. The poll repeats until some activity has been started.
        await(() -> (view[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_VIEW, view[0].getAction());
        assertEquals("https://cafe.example/review", view[0].getDataString());
    }
}
