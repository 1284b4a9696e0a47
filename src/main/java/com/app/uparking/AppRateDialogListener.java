/*
 * Handles the three buttons of a rating prompt by reading MainActivity's review manager, review
 * info, preferences and member info at click time. The positive path launches the in-app review
 * flow. When that flow completes, it shows a result toast and stores the current version code
 * under a key that ends with the member id. The neutral path stores the same key before it builds
 * a feedback dialog, whose submit button uploads a composed comment for parkingId. The negative
 * path does nothing, so it is the only choice that leaves the preference as it was.
 */
package com.app.uparking;

import android.content.pm.PackageManager;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.app.uparking.API.Activity_logApi;
import com.app.uparking.CALLBACK_LISTENER.DialogListener;
import com.app.uparking.Controller.UparkingController;
import com.app.uparking.CustomUI.ToastCompat;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

// Rating prompt callbacks: positive opens the Play review flow, neutral opens the feedback form.
class AppRateDialogListener implements DialogListener {
  /**
   * Host activity; its fields manager, mReviewInfo, settings and memberInfo are read when a button
   * is pressed, not when the listener is built.
   */
  final MainActivity mainActivity;
  /**
   * Id sent as the target of the feedback upload from the neutral form.
   */
  final String parkingId;

  AppRateDialogListener(MainActivity mainActivity, String parkingId) {
    this.mainActivity = mainActivity;
    this.parkingId = parkingId;
  }

  @Override
  public void onPositiveClick() {
    // mReviewInfo must already have been obtained by the activity. The completion listener runs
    // after the flow ends, and the version code is written in both the success and failure
    // branches.
    mainActivity.manager.launchReviewFlow(mainActivity, mainActivity.mReviewInfo).addOnCompleteListener((task) -> {
      try {
        if (task.isSuccessful()) {
          ToastCompat.makeText(mainActivity, "謝謝您的支持與鼓勵。", Toast.LENGTH_LONG).show();
        } else {
          ToastCompat.makeText(mainActivity, "評論失敗，請洽客服人員協助。", Toast.LENGTH_LONG).show();
        }

        // The key is the fixed prefix plus the member id, so member 123 gets
        // KEY_APRT_VERSION_CODE_123 with the installed versionCode as its value. commit() writes
        // synchronously on the main thread.
        mainActivity.settings.edit().putInt("KEY_APRT_VERSION_CODE_" + mainActivity.memberInfo.getMember_id(), mainActivity.getPackageManager().getPackageInfo(mainActivity.getPackageName(), 0).versionCode).commit();
      } catch (PackageManager.NameNotFoundException e) {
        // This is reached only when looking up the app's own package fails. The toast has already
        // been shown, and the failure is reported through Activity_logApi.
        new Activity_logApi(mainActivity, "評價滿意", "PackageManager.NameNotFoundException e", e.getMessage());
        e.printStackTrace();
      }

    });
  }

  /**
   * Dismissing writes nothing, so the stored version key is left unchanged.
   */
  @Override
  public void onNegativeClick() {
  }

  @Override
  public void onNeutralButton() {
    try {
    	// The version is saved before the form is built, so it stays recorded even if the user
    	// closes the form without sending.
    	mainActivity.settings.edit().putInt("KEY_APRT_VERSION_CODE_" + mainActivity.memberInfo.getMember_id(), mainActivity.getPackageManager().getPackageInfo(mainActivity.getPackageName(), 0).versionCode).commit();
      AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(mainActivity);
      LayoutInflater inflater = (LayoutInflater)mainActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      View reaction_layout = inflater.inflate(R.layout.reaction_report_layout, null);
      Button btn_close;
      Button btn_push;
      CheckBox ch_1;
      CheckBox ch_2;
      EditText et_other_suggestion;
      btn_close = (Button)reaction_layout.findViewById(R.id.btn_close);
      btn_push = (Button)reaction_layout.findViewById(R.id.btn_push_evaluation);
      ch_1 = (CheckBox)reaction_layout.findViewById(R.id.ch_1);
      ch_2 = (CheckBox)reaction_layout.findViewById(R.id.ch_2);
      et_other_suggestion = (EditText)reaction_layout.findViewById(R.id.et_other_suggestion);
      dialogBuilder.setView(reaction_layout);
      dialogBuilder.setCancelable(true);
      AlertDialog dialog = dialogBuilder.create();
      // getWindow() is used after create() and before show(), so the rounded background is in
      // place when the dialog first appears.
      dialog.getWindow().setBackgroundDrawableResource(R.drawable.shape_corner);
      btn_close.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          dialog.dismiss();
        }
      });
      btn_push.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          String comment;
          // The two checkboxes pick a prefix line: only ch_1, only ch_2, or both joined by a
          // comma. With neither checked, the free text is sent alone. For example, both boxes
          // checked with text abc gives the combined line, a newline, a space, then abc.
          if (ch_1.isChecked() && !ch_2.isChecked()) {
            comment = "加強停車場的使用說明\n " + et_other_suggestion.getText().toString();
          } else if (ch_2.isChecked() && !ch_1.isChecked()) {
            comment = "加強易停網APP的操作提示\n " + et_other_suggestion.getText().toString();
          } else if (ch_1.isChecked() && ch_2.isChecked()) {
            comment = "加強停車場的使用說明, 加強易停網APP的操作提示\n " + et_other_suggestion.getText().toString();
          } else {
            comment = et_other_suggestion.getText().toString();
          }

          String token = mainActivity.memberInfo.getToken();

          // The dialog itself is passed to the controller together with the member token. The
          // remaining arguments are fixed values for this form.
          UparkingController.upLoadComplaint(token, parkingId, comment, dialog, mainActivity, 0, 0, "", "4", null);
        }
      });
      dialog.show();
    } catch (Exception e) {
      // A failure anywhere in building the form, including the version lookup, is only logged to
      // Crashlytics with the member id, and no dialog appears.
      FirebaseCrashlytics.getInstance().log("id: " + mainActivity.memberInfo.getMember_id() + "\nException" + e.getMessage());
    }

  }
}
