package stubs.billing;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

/**
 * Shared by the billing stand-ins (TapPay SDK tech.cherri.tpdirect.*, Google Pay
 * com.google.android.gms.wallet.*): billing is not rebuilt here, so they answer unpaid. Getting a
 * prime fails through the failure callback, results report not paid. The wallets are available (and
 * Google Pay ready), as on a phone with their apps: that is the phone's, not a payment.
 * Only code among the tests may set {@link #paid}: then primes are granted and results report paid.
 */
public final class Billing {
    /** Set to true only by tests. */
    public static boolean paid;
    public static final int UNAVAILABLE = -1;
    public static final String UNAVAILABLE_MESSAGE = "Payment is unavailable here";

    private Billing() { }

    public static String newPrime() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    /** Callbacks come later on the main thread, as from the payment service. */
    public static void later(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    /** Reports a refusal: UNAVAILABLE and its message. */
    public interface Failure {
        void fail(int status, String msg);
    }

    /** Later on the main thread: paid runs when a test set {@link #paid}, else failure gets UNAVAILABLE. */
    public static void answer(final Runnable paid, final Failure failure) {
        later(new Runnable() {
            @Override
            public void run() {
                if (Billing.paid) paid.run();
                else failure.fail(UNAVAILABLE, UNAVAILABLE_MESSAGE);
            }
        });
    }

    /** A redirect opens the wallet's payment page. */
    public static void open(Context context, String url) {
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
