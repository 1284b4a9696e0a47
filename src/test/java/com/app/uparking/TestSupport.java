package com.app.uparking;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.app.uparking.Login.LoginFragment;
import com.app.uparking.Login.LoginVerifyFagment;
import com.app.uparking.ParkingSpaceBookingManagement.BookingMapFragment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import com.android.volley.RequestQueue;

import stubs.backend.Backend;

/** The app as a user meets it: the stand-in backend in this JVM, the main looper idled while Volley answers. */
public final class TestSupport {
    private TestSupport() {
    }

    /** Starts the stand-in backend (once) from its seed, with a fresh state. */
    public static void backend() throws Exception {
        Backend.start(0);
        Backend.reset();
        UparkingConst.DOMAIN = "";
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    /** Runs the main looper (50 ms of its clock a step) until the condition holds, at most 20 s: Volley answers on other threads. */
    public static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out waiting", System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The app's Volley requests sent since start() and not yet answered on the main thread. */
    private static AtomicInteger unanswered = new AtomicInteger();

    /** Whether every request the app has sent is answered, as a user sees when a page stops loading. */
    public static boolean answered() {
        return unanswered.get() == 0;
    }

    /** Runs the launcher until it hands over to MainActivity, and starts that. */
    public static MainActivity start() {
        AtomicInteger count = unanswered = new AtomicInteger();
        App.getInstance().getRequestQueue().addRequestEventListener((request, event) -> {
            if (event == RequestQueue.RequestEvent.REQUEST_QUEUED) count.incrementAndGet();
            if (event == RequestQueue.RequestEvent.REQUEST_FINISHED) count.decrementAndGet();
        });
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Application app = RuntimeEnvironment.getApplication();
        Intent[] next = new Intent[1];
        await(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertTrue(splash.isFinishing());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next[0]).setup().get();
        await(() -> true);
        return main;
    }

    /** Logs in the way a member does: the drawer's member entry, the phone number, the SMS code. */
    public static void login(MainActivity main, String phone) {
        main.findViewById(R.id.nav_member).performClick();
        await(() -> current(main) instanceof LoginFragment);
        ((EditText) main.findViewById(R.id.edit_inputMob)).setText(phone);
        main.findViewById(R.id.btn_login).performClick();
        await(() -> current(main) instanceof LoginVerifyFagment && current(main).getView() != null);
        ViewGroup code = main.findViewById(R.id.verify_code_view);
        ((EditText) code.getChildAt(0)).setText(Backend.smsCode(phone));
        main.findViewById(R.id.btn_Next).performClick();
        await(() -> !main.memberInfo.getToken().equals("") && current(main) instanceof BookingMapFragment);
    }

    public static Fragment current(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.frame_container);
    }

    /** Every text shown under a view, in order. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        collect(view, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /** The texts of the dialog shown last, or an empty list. */
    public static List<String> dialogTexts() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog == null || !dialog.isShowing() ? new ArrayList<>() : texts(dialog.getWindow().getDecorView());
    }
}
