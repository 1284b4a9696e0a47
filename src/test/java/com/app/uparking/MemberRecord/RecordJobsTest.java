package com.app.uparking.MemberRecord;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.app.uparking.MainActivity;
import com.app.uparking.MemberRecord.ViewPagerTabLayout.PaymentListFragment;
import com.app.uparking.R;
import com.app.uparking.TestSupport;

import com.google.firebase.provider.FirebaseInitProvider;
import com.squareup.picasso.PicassoProvider;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;

import stubs.backend.Records;

/** Jobs 34–43: my records and activity, from the drawer of MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class RecordJobsTest {
    MainActivity main;

    @Before
    public void setUp() throws Exception {
        TestSupport.backend();
        // Robolectric creates none of the manifest's content providers; the two the records use are started here.
        Robolectric.setupContentProvider(FirebaseInitProvider.class, "com.app.uparking.firebaseinitprovider");
        Robolectric.setupContentProvider(PicassoProvider.class, "com.app.uparking.com.squareup.picasso");
        main = TestSupport.start();
        TestSupport.login(main, "0912345678");
    }

    @Test
    public void job34_ongoingBookingIsInThePaymentList() throws Exception {
        Records.book(main.memberInfo.getMember_id(), "PKID0000000001", "ABC-1234", "2030-01-02 10:00", "2030-01-02 12:00");
        main.findViewById(R.id.nav_payment).performClick();
        TestSupport.await(() -> TestSupport.current(main) instanceof PaymentListFragment
                && TestSupport.texts(TestSupport.current(main).getView()).contains("ABC-1234"));
        System.out.println(TestSupport.texts(TestSupport.current(main).getView()));
    }
}
