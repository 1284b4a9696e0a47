/*
 * Handles a business review prompt shown from MainActivity. The positive button submits a review
 * for businessId through UparkingController using the member's token, and the negative button does
 * nothing. The neutral button opens a feedback form that uses the same layout and comment rules as
 * the rating prompt's form. This form targets businessId, passes a different fixed type argument,
 * and stores no version preference.
 */
package com.app.uparking;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.app.uparking.CALLBACK_LISTENER.DialogListener;
import com.app.uparking.Controller.UparkingController;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

// Business review prompt callbacks: positive submits a review, neutral opens the feedback form.
class BusinessReviewDialogListener implements DialogListener {
  /**
   * Host activity; memberInfo is read from it at click time.
   */
  final MainActivity mainActivity;
  /**
   * Id used both for the positive review and as the target of the feedback upload.
   */
  final String businessId;
  /**
   * Name passed only to the review submission.
   */
  final String businessName;

  BusinessReviewDialogListener(MainActivity mainActivity, String businessId, String businessName) {
    this.mainActivity = mainActivity;
    this.businessId = businessId;
    this.businessName = businessName;
  }

  @Override
  public void onPositiveClick() {
    // The token is read when the button is pressed, so a login change after the listener was built
    // is picked up.
    String token = mainActivity.memberInfo.getToken();
    UparkingController.addBusinessReview(token, businessId, mainActivity, businessName);
  }

  @Override
  public void onNegativeClick() {
  }

  @Override
  public void onNeutralButton() {
    // Unlike the rating prompt, nothing is written to preferences before the form opens.
    try {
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
      // The window exists only after create(), so the background is set here and before show().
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
          // The checkboxes choose a prefix line: either one alone, both joined by a comma, or
          // none. With none checked, only the typed text is sent, which may be empty.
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

          // Same upload as the rating form, but keyed by businessId with a different fixed type
          // argument.
          UparkingController.upLoadComplaint(token, businessId, comment, dialog, mainActivity, 0, 0, "", "17", null);
        }
      });
      dialog.show();
    } catch (Exception e) {
      // Any exception while building the form is logged to Crashlytics with the member id, and the
      // user sees no form.
      FirebaseCrashlytics.getInstance().log("id: " + mainActivity.memberInfo.getMember_id() + "\nException" + e.getMessage());
    }

  }
}
