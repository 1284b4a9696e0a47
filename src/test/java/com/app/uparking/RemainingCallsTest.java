/*
 * Calls API wrappers and helpers directly against the backend, with no screen involved. Each call
 * reports to one shared listener that appends every reply, or an empty object on error, to replies
 * in arrival order. reply(n) waits for the n-th entry. setUp resets the backend, starts and logs
 * into the app and keeps the member token that each call passes. Some tests also read what the
 * backend stored, through Extras and FileLogs.
 */
package com.app.uparking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.appcompat.app.AlertDialog;

import com.app.uparking.API.DonationApi;
import com.app.uparking.API.GetVersionApi;
import com.app.uparking.API.InvoiceGetParkingPointApi;
import com.app.uparking.API.SendVerifyEmailApi;
import com.app.uparking.API.SetBookgingLogOverNightApi;
import com.app.uparking.API.SystemTimeApi;
import com.app.uparking.API.UpdatePasswordApi;
import com.app.uparking.CALLBACK_LISTENER.ApiResponseListener;
import com.app.uparking.CALLBACK_LISTENER.DialogDonationListener;
import com.app.uparking.CustomUI.DialogDonationMessage;
import com.app.uparking.UnZip.DownloadFileAsync;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubs.backend.Extras;
import stubs.backend.FileLogs;

/** Jobs 57-60 and the other calls no screen makes yet: each works when called. */
@RunWith(RobolectricTestRunner.class)
public class RemainingCallsTest {
    // An e-invoice's left QR code with a total of 0x3E8 = 1000, and its right one.
    private static final String LEFT = "AB12345678" + "1131217" + "1234" + "000003B6" + "000003E8" + "00000000" + "12345678" + "ABCDEFGHIJKLMNOPQRSTUVWX";
    /**
     * Passed as the second QR text on every invoice call, alongside whichever left text the test
     * chooses.
     */
    private static final String RIGHT = "**:1:1:1:停車費:1:1000";

    /**
     * JUnit builds a new instance per test, so the list starts empty each time and numbering in
     * reply(n) starts at 1.
     */
    private final List<JSONObject> replies = new ArrayList<>();
    private final ApiResponseListener listener = new ApiResponseListener() {
        @Override
        public void onCompleted(JSONObject jsonObject) {
            replies.add(jsonObject);
        }

        // An error still adds an entry, so reply(n) does not time out; optString on the empty
        // object returns an empty string, and the assertion fails with a value mismatch instead.
        @Override
        public void onError(String title, String message) {
            replies.add(new JSONObject());
        }
    };
    private MainActivity main;
    private String token;

    @Before
    public void setUp() throws Exception {
        TestSupport.backend();
        main = TestSupport.start();
        TestSupport.login(main, "0912345678");
        // Token of the member logged in above; each API call passes it first.
        token = main.memberInfo.getToken();
    }

    /** The n-th reply (from 1), once it has come. */
    private JSONObject reply(int n) {
        // Blocks, within await's time limit, until at least n replies have arrived; for n = 2 it
        // returns replies.get(1).
        TestSupport.await(() -> replies.size() >= n);
        return replies.get(n - 1);
    }

    private void invoice(String left) {
        InvoiceGetParkingPointApi api = new InvoiceGetParkingPointApi(main);
        api.setApiReponseListener(listener);
        api.execute(token, left, RIGHT);
    }

    @Test
    public void job57_invoiceQrEarnsPointsOnce() {
        // The first use of an invoice earns points, a second use of the same invoice is refused,
        // and a too-short left text fails format checking.
        invoice(LEFT);
        assertEquals("已獲得停車點數10點", reply(1).optString("description"));
        invoice(LEFT);
        assertEquals("此發票已兌換過", reply(2).optString("description"));
        invoice("AB1234");
        assertEquals("發票QR Code格式錯誤", reply(3).optString("description"));
    }

    @Test
    public void job58_donationDialogDonatesPoints() {
        invoice(LEFT);
        // Earns points first and waits for that reply, so the donation below has points to spend
        // and its reply is the second one.
        reply(1);
        // Building the dialog shows it, as the dialog-text check below depends on.
        DialogDonationMessage message = new DialogDonationMessage(main, "愛心捐款", "捐出10點停車點數", 10);
        message.setDialogListener(new DialogDonationListener() {
            @Override
            public void onPositiveClick(AlertDialog dialog) {
                DonationApi api = new DonationApi(main);
                api.setApiReponseListener(listener);
                api.execute(token, "BKLD0000000005", "1", "10");
                dialog.dismiss();
            }

            @Override
            public void onNegativeClick() {
            }
        });
        assertTrue(TestSupport.dialogTexts().contains("捐款"));
        // This button leads to onPositiveClick, so the donation call's reply becomes reply 2.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_donationType1).performClick();
        assertEquals("1", reply(2).optString("result"));
        // The backend keeps the donation for that booking as "1/10".
        assertEquals("1/10", Extras.kept("donation", "BKLD0000000005"));

        DonationApi again = new DonationApi(main);
        again.setApiReponseListener(listener);
        // The 10 points earned above were all donated, so a further 10 is refused for lack of
        // points.
        again.execute(token, "BKLD0000000006", "1", "10");
        assertEquals("停車點數不足", reply(3).optString("description"));
    }

    @Test
    public void job59_overnightFlagIsStored() {
        SetBookgingLogOverNightApi api = new SetBookgingLogOverNightApi(main);
        api.setApiReponseListener(listener);
        api.execute(token, "1", "BKLD0000000005");
        assertEquals("1", reply(1).optString("result"));
        assertEquals("1", Extras.kept("overnight", "BKLD0000000005"));
        // The same booking with flag "2" instead gets result "0".
        api.execute(token, "2", "BKLD0000000005");
        assertEquals("0", reply(2).optString("result"));
    }

    @Test
    public void job60_photosUploadThenBroadcast() throws Exception {
        // A real three-byte file, so the upload has something to send.
        File photo = File.createTempFile("parking", ".jpg");
        Files.write(photo.toPath(), new byte[]{1, 2, 3});
        List<Intent> broadcasts = new ArrayList<>();
        main.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.add(intent);
            }
        }, new IntentFilter("PostFileComplete"));
        List<String> photos = new ArrayList<>();
        photos.add(photo.getPath());
        // A path that does not exist sits beside the real one; one broadcast still arrives, and
        // one file is logged for the booking.
        photos.add(photo.getPath() + ".missing");
        new AsyncTaskForPostFile(main, photos).execute("", main.memberInfo.getMember_id(), token, "BKLD0000000005");
        TestSupport.await(() -> broadcasts.size() == 1);
        // The log count per booking shows that only the existing file was stored.
        assertEquals(1, FileLogs.of("6", "BKLD0000000005").size());
    }

    @Test
    public void jobs57to60_offlineDatabaseVersionAndDownload() throws Exception {
        GetVersionApi api = new GetVersionApi(main);
        api.setApiReponseListener(listener);
        api.executeDB();
        assertEquals("1", reply(1).optString("version"));

        File saved = new File(main.getCacheDir(), "db_version.json");
        List<File> done = new ArrayList<>();
        // Downloads the version file into the cache directory; the callback adds one entry to done
        // when the download finishes.
        new DownloadFileAsync(saved.getPath(), main, done::add).execute(UparkingConst.DOMAIN + "mobiledb/db_version.json");
        TestSupport.await(() -> done.size() == 1);
        // The saved file must parse as JSON holding the same version the API reported.
        assertEquals("1", new JSONObject(new String(Files.readAllBytes(saved.toPath()), StandardCharsets.UTF_8)).optString("version"));
    }

    @Test
    public void jobs57to60_shareTextCarriesMemberCode() {
        UparkingConst.shareMemberRecommandCode(main, token, "");
        Intent[] chooser = new Intent[1];
        // The lambda cannot assign a local variable, so the started intent is kept in a one-slot
        // array and polled until a chooser appears.
        TestSupport.await(() -> (chooser[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null
                && Intent.ACTION_CHOOSER.equals(chooser[0].getAction()));
        // The chooser wraps the actual send intent, whose text must carry the member's code.
        Intent send = chooser[0].getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("邀請碼 " + main.memberInfo.getM_sn()));
    }

    @Test
    public void jobs57to60_systemTimeComesFromServer() {
        SystemTimeApi api = new SystemTimeApi(main);
        api.setApiReponseListener(listener);
        api.execute();
        // Only the form of the time is checked, since the server's clock value changes.
        assertTrue(reply(1).optString("time").matches("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2}"));
    }

    @Test
    public void jobs57to60_passwordChangeChecksOldAndConfirmation() {
        UpdatePasswordApi api = new UpdatePasswordApi(main);
        api.setApi_Listener(listener);
        // An empty old password with differing new and confirmation values fails the match check;
        // matching values with the empty old password succeed; then a wrong old password is
        // refused.
        api.execute(token, "", "secret1", "secret2");
        assertEquals("新密碼與確認密碼不一致", reply(1).optString("description"));
        api.execute(token, "", "secret1", "secret1");
        assertEquals("1", reply(2).optString("result"));
        api.execute(token, "wrong", "secret3", "secret3");
        assertEquals("舊密碼錯誤", reply(3).optString("description"));
    }

    @Test
    public void jobs57to60_verificationMailNeedsValidAddress() {
        SendVerifyEmailApi api = new SendVerifyEmailApi(main);
        api.setApiReponseListener(listener);
        // A valid address succeeds and the backend keeps it under the member id; a value without a
        // domain gets the format error.
        api.execute(token, "driver@example.com");
        assertEquals("1", reply(1).optString("result"));
        assertEquals("driver@example.com", Extras.kept("verifymail", main.memberInfo.getMember_id()));
        api.execute(token, "driver");
        assertEquals("電子信箱格式不正確", reply(2).optString("description"));
    }
}
