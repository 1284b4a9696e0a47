/*
 * Decides where app start goes after the splash screen. onCreate opens the LOGIN preferences and
 * calls initHandler, which fills the version labels and, when online, asks the server for the
 * latest version code in checkVersion. An installed build that is equal or newer continues through
 * runHandler, while an older one goes through handUpdate to an update prompt. Offline,
 * runOnlineHandler lets the user in only if the cached member data holds a token and a cached
 * device has control type 1 or 2; otherwise a network notice is shown. Both forward paths wait 200
 * ms on the main looper, then start MainActivity and finish the splash.
 */
package com.app.uparking;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.android.volley.RequestQueue;
import com.app.uparking.API.GetVersionApi;
import com.app.uparking.CALLBACK_LISTENER.ApiResponseListener;
import com.app.uparking.CALLBACK_LISTENER.DialogListener;
import com.app.uparking.CustomUI.DialogMessage;
import com.app.uparking.CustomUI.ToastCompat;
import com.app.uparking.DAO.MemberInfo;
import com.app.uparking.DAO.MemberRecord2.Data;
import com.app.uparking.DAO.MemberRecord2.MemberRecord2Data;
import com.app.uparking.DAO.MemberUparkingLotsInfoDAO;
import com.app.uparking.Util.UparkingUtil;
import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

  public class SplashActivity extends AppCompatActivity {
    private static final String TAG = "SplashActivity";
    /**
     * Assigned in onCreate before initHandler runs; runOnlineHandler reads and rewrites it.
     */
    private SharedPreferences settings;
    private RequestQueue requestQuxeue;
    /**
     * Latest version code as a string, taken from the server reply.
     */
    private String version;
    /**
     * Release notes from the server, shown in the update prompt.
     */
    private String desc = "";
    private String tv_version = "";
    private Handler mHandler = null;
    private Data controlDeviceData = null;
    /**
     * Assigned only in runOnlineHandler, from preferences.
     */
    private MemberInfo memberInfo;
    private boolean isLast = false;
    /**
     * Compares the installed versionCode with the server's. For example, installed 40 against
     * server 41 goes to handUpdate, and 41 against 41 goes straight to runHandler.
     */
    private void checkVersion(final int currentVerssion) {
    	
	final GetVersionApi getVersionApi = new GetVersionApi(SplashActivity.this);
	getVersionApi.setApiReponseListener(new ApiResponseListener() {
	    @Override
	    public void onCompleted(JSONObject jsonObject) {

		try {
		    // When result is anything other than "1", neither navigation nor a dialog follows from
		    // this reply.
		    if (jsonObject.getString("result").equals("1")) {
			version = jsonObject.getString("version");
			desc = jsonObject.getString("desc");

			int new_version = Integer.parseInt(version);
			if (currentVerssion >= new_version) {
			    runHandler();
			} else {
			    // handUpdate reads the installed code again and repeats the comparison before
			    // prompting.
			    handUpdate(Integer.parseInt(version), desc);
			}
		    }
		} catch (JSONException e) {
		    e.printStackTrace();
		}
	    }

	    
	    @Override
	    public void onError(String responseCode, String message) {
	    	// No dialog is shown on an activity that is already finishing.
	    	if(isFinishing()) {
	    		return;
	    	}
	    	
	    	UparkingConst.dialogMessage(SplashActivity.this, "網路異常", "無法正常連線到伺服器", "重新連線", "", "6");
	    }
	});

	getVersionApi.execute();
    }
    
    private void getAlertDialog() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(SplashActivity.this);
        alertDialog.setMessage("無法正常連線到伺服器");
        alertDialog.setCancelable(false);
        alertDialog.setPositiveButton("重新連線",new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = getIntent();
                finish();
                startActivity(intent);
                dialog.dismiss();
            }
        });
        alertDialog.show();
    }
    private void initHandler() {
        String year = new SimpleDateFormat("yyyy").format(new Date());
    	try {
    		String versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
    		int versionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
            TextView version = findViewById(R.id.tv_versionName);
            TextView tv_version = findViewById(R.id.tv_version);
            tv_version.setText("Copyright © "+ year + " Northwind Labs");
            // Published as UparkingConst.versionName with a V prefix, so 3.2.1 becomes V3.2.1; the
            // label below uses the same form.
            UparkingConst.versionName = "V" + versionName;

            version.setText("V" + versionName);
    	    // The build is detected by package name. Debug is checked first, so a name containing
    	    // both markers shows only the first toast.
    	    if (getPackageName().contains(".debug")) {
                ToastCompat.makeText(SplashActivity.this, "測試版模式", Toast.LENGTH_LONG).show();
    	    } else if(getPackageName().contains(".preview")) {
    	    	 ToastCompat.makeText(SplashActivity.this, "預覽版模式", Toast.LENGTH_LONG).show();
    	    }

    	    // The online path checks the version with the server; the offline path decides from
    	    // cached data alone.
    	    if (UparkingConst.isOnline(SplashActivity.this))
    		checkVersion(versionCode);
    	    else {
    	    	runOnlineHandler();
    	    }

        } catch (PackageManager.NameNotFoundException e) {
        	// This is reached if the app's own package info cannot be read; the same network
        	// dialog is shown as for a failed version request.
        	if(isFinishing()) {
        		return;
        	}
        	
        	UparkingConst.dialogMessage(SplashActivity.this, "網路異常", "無法正常連線到伺服器", "重新連線", "", "6");
        }

        
    }

    /**
     * Positive opens the store page and closes every activity in the task with finishAffinity.
     * Negative skips the update and continues through runHandler. The neutral button does nothing.
     */
    private void showAlert(String desc) {
    	DialogMessage dialogMessage = new DialogMessage(SplashActivity.this, "有新版本", "更新內容 : \r\n" + desc + "\r\n\r\n請至Google play進行更新，如前往更新遇到問題如下 : \r\n"
                + "1.如已多版未更新，更新後可能無法啟用，請先移除再重新下載安裝\r\n"
                + "2.前往更新頁若未看見更新鍵，請先清除play商店再重新開啟\r\n"
                + "祝您使用愉快。", "前往更新", "", null, null);
	dialogMessage.setDialogListener(new DialogListener() {
	    @Override
	    public void onPositiveClick() {
		UparkingConst.openURL(SplashActivity.this, "https://play.google.com/store/apps/details?id=com.app.uparking");
		ActivityCompat.finishAffinity(SplashActivity.this);
	    }

	    @Override
	    public void onNegativeClick() {
		runHandler();
	    }

		@Override
		public void onNeutralButton() {
			
		}
	});

    }

    /**
     * If the package lookup fails, startup continues instead of blocking on the update prompt.
     */
    public void handUpdate(final int newVersion, final String remarks) {
	try {
	    int currentVerssion = SplashActivity.this.getPackageManager().getPackageInfo(SplashActivity.this.getPackageName(), 0).versionCode;

	    if (currentVerssion < newVersion) {
		showAlert(remarks);
		return;
	    }

	    runHandler();

	} catch (PackageManager.NameNotFoundException e) {
	    runHandler();
	}
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.activity_splash);
	
	// Mode 0 is MODE_PRIVATE. This must come before initHandler, because the offline path reads
	// these preferences.
	settings = getSharedPreferences("LOGIN", 0);
	initHandler();
    }

    @Override
    protected void onResume() {
	super.onResume();
    }

    @Override
    protected void onStart() {
	super.onStart();
    }

    public void runHandler() {
	// The 200 ms delay keeps the splash visible briefly before MainActivity starts.
	new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {

	    @Override
	    public void run() {

		Intent intent = getIntent();
		Intent mainIntent = new Intent(SplashActivity.this, MainActivity.class);

		// Forward push-notification extras to MainActivity
		if (intent != null) {
		    String BookingRequest = intent.getStringExtra("BookingRequestPush");
		    String BookingConfirm = intent.getStringExtra("BookingRequestConfirm");
		    String autoSignUp = intent.getStringExtra("AutoSignUp");
		    // Only extras that are present are copied, so MainActivity finds null for any that the
		    // launch intent lacked.
		    if (BookingRequest != null) {
			mainIntent.putExtra("BookingRequestPush", BookingRequest);
		    }

		    if (BookingConfirm != null) {
			mainIntent.putExtra("BookingRequestConfirm", BookingConfirm);
		    }
		    
		    if (autoSignUp != null) {
		    	mainIntent.putExtra("AutoSignUp", autoSignUp);
		    }
		}
		
		startActivity(mainIntent);
		// Finishing here keeps the splash out of the back stack.
		finish();

	    }
	}, 200);
    }
    
    public void runOnlineHandler() {
    	new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {

    	    @Override
    	    public void run() {
    	    	// Re-store plain member data in encrypted form
    	    	try {
    				// The value is re-saved encrypted only when it parses as plain MemberInfo
    				// JSON. A parse failure falls into the empty catch and leaves the value
    				// untouched. With no key stored, the default "{}" parses to a non-null object,
    				// so an encrypted "{}" is written.
    				memberInfo = new Gson().fromJson(settings.getString("MemberData", "{}"), MemberInfo.class);
    				if(memberInfo != null) {
    					settings.edit().putString("MemberData", UparkingUtil.EncryptAES(SplashActivity.this, settings.getString("MemberData", "{}"))).commit();
    				}
    	    	} catch(Exception e) {
    	    		
    	    	}
    	    	// GetMemberInfo reads back the stored data. A null member or an empty token means
    	    	// there is no usable login, so only the notice is shown.
    	    	memberInfo = UparkingUtil.GetMemberInfo(SplashActivity.this);
    	    	if(memberInfo == null || memberInfo.getToken().equals("")) {
    	    		if(SplashActivity.this.isFinishing()){
        	    		return;
    	    		}

    	    		UparkingConst.dialogMessage(SplashActivity.this, "網路異常", "請注意您的網路狀況目前無法正常連線至易停網，請稍後再試。", "確定", "", "-1");
    				return;
    	    	}

				// Offline: continue to MainActivity only if a cached device supports control type 1 or 2
				Gson gson = new Gson();
				// A missing key defaults to an encrypted "{}", which decrypts and parses to an
				// object whose getData() is null, so the matching loop below is skipped.
				MemberRecord2Data memberRecord2Data = gson.fromJson(UparkingUtil.DecryptAES(SplashActivity.this, settings.getString("KEY_MEMBERRECORD_DATA", UparkingUtil.EncryptAES(SplashActivity.this, "{}"))), MemberRecord2Data.class);
				MemberUparkingLotsInfoDAO memberUparkingLotsInfoDAO = gson.fromJson(UparkingUtil.DecryptAES(SplashActivity.this, settings.getString("KEY_PARKINGSPACE_DATA", UparkingUtil.EncryptAES(SplashActivity.this, "{}"))), MemberUparkingLotsInfoDAO.class);

				// First search is the member's own records. The first device with control type 1
				// or 2 starts MainActivity, and null records or empty device lists are skipped.
				if(memberRecord2Data.getData() != null) {
					for (int i = 0; i < memberRecord2Data.getData().size(); i++) {
						if (memberRecord2Data.getData().get(i) == null){
							continue;
						}
						if(memberRecord2Data.getData().get(i).getDevice_data() != null && memberRecord2Data.getData().get(i).getDevice_data().size() != 0){
							for (int j = 0; j < memberRecord2Data.getData().get(i).getDevice_data().size(); j++) {
								if (memberRecord2Data.getData().get(i).getDevice_data().get(j).getDvControlType() == 1
										|| memberRecord2Data.getData().get(i).getDevice_data().get(j).getDvControlType() == 2){
									Intent mainIntent = new Intent(SplashActivity.this, MainActivity.class);
									startActivity(mainIntent);
									SplashActivity.this.finish();
									return;
								}
							}
						}
					}
				}
				// Second search is the devices under each lot's parking spaces; spaces without
				// pkspace data are skipped.
				if(memberUparkingLotsInfoDAO.getData() != null) {
					for (int i = 0; i < memberUparkingLotsInfoDAO.getData().size(); i++) {
						if (memberUparkingLotsInfoDAO.getData().get(i).getPlots_data() != null) {
							for (int j = 0; j < memberUparkingLotsInfoDAO.getData().get(i).getPlots_data().getPkspaces().size(); j++) {
								if (memberUparkingLotsInfoDAO.getData().get(i).getPlots_data().getPkspaces().get(j).getPkspace_data() == null){
									continue;
								}

								for (int k = 0; k < memberUparkingLotsInfoDAO.getData().get(i).getPlots_data().getPkspaces().get(j).getPkspace_data().getDevice_data().size(); k++) {
									if (memberUparkingLotsInfoDAO.getData().get(i).getPlots_data().getPkspaces().get(j).getPkspace_data().getDevice_data().get(k).getDvControlType() == 1
											|| memberUparkingLotsInfoDAO.getData().get(i).getPlots_data().getPkspaces().get(j).getPkspace_data().getDevice_data().get(k).getDvControlType() == 2){
										Intent mainIntent = new Intent(SplashActivity.this, MainActivity.class);
										startActivity(mainIntent);
										SplashActivity.this.finish();
										return;
									}
								}
							}
						}
					}
				}
				// This is reached when neither cache holds a matching device; the notice is
				// skipped if the activity is already closing.
				if(SplashActivity.this.isFinishing()){
    	    		return;
    	    	}

    	    	UparkingConst.dialogMessage(SplashActivity.this, "網路異常", "請注意您的網路狀況目前無法正常連線至易停網，請稍後再試。", "確定", "", "-1");
  			}
    	}, 200);
        }
  }
