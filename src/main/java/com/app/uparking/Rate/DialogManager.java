/*
 * Builds the rating prompt dialog and links its three buttons to the Play in-app review flow and
 * the stored prompt preferences. createDialog fills a custom non-cancelable layout from
 * DialogOptions and at once starts a review-info request whose result lands in the static
 * mReviewInfo. The positive button launches the review flow if that result has arrived and
 * otherwise opens the store listing. The neutral button asks to remind later and the negative
 * button turns the prompt off. The static fields are shared by every dialog this class creates.
 */
package com.app.uparking.Rate;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.app.uparking.API.Activity_logApi;
import com.app.uparking.R;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.android.play.core.tasks.Task;

public class DialogManager {
    private static ReviewManager manager;
    private static ReviewInfo mReviewInfo;

    private DialogManager() {
    }

    static Dialog createDialog(Context context, DialogOptions options) {
        AlertDialog.Builder builder = null;

        builder = new AlertDialog.Builder(context);
        LayoutInflater linflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = linflater.inflate(R.layout.notification_layout, null);
        // With cancel disabled, back presses do not close the dialog, so one of the buttons must
        // be used.
        builder.setCancelable(false);
        final Button cancel = (Button) layout.findViewById(R.id.btn_cancel);
        final Button ok = (Button) layout.findViewById(R.id.btn_ok);
        final Button neutral = (Button) layout.findViewById(R.id.btn_neutral);
        final TextView Title = (TextView) layout.findViewById(R.id.Title);
        final TextView Content = (TextView) layout.findViewById(R.id.Content);
        final TextView btn_url = (TextView) layout.findViewById(R.id.btn_url);
        final ImageView delete = (ImageView) layout.findViewById(R.id.imageView);
        delete.setVisibility(View.GONE);
        btn_url.setVisibility(View.GONE);
        neutral.setVisibility(View.VISIBLE);
        final OnClickButtonListener clickListener = options.getListener();

        Content.setText(options.getMessageText(context));
        Title.setText(options.getTitleText(context));
        ok.setText(options.getPositiveText(context));
        cancel.setText(options.getNegativeText(context));
        neutral.setText(options.getNeutralText(context));

        manager = ReviewManagerFactory.create(context);
        Task<ReviewInfo> request = manager.requestReviewFlow();
        // The request is asynchronous, so mReviewInfo may still be null, or left over from an
        // earlier dialog, when ok is tapped. Either outcome is logged through Activity_logApi, and
        // any exception inside this callback is caught and dropped.
        request.addOnCompleteListener(task -> {
            try {
                if (task.isSuccessful()) {
                    // We can get the ReviewInfo object
                    mReviewInfo = task.getResult();
                    new Activity_logApi(context,"ReviewInfo isSuccessful", "task.isSuccessful = true", "mReviewInfo請求成功");
                } else {
                    // There was some problem, log it.
                    new Activity_logApi(context,"ReviewInfo unSuccessful", "task.isSuccessful = false", "mReviewInfo請求失敗" + task.getException().getMessage());
                }
            } catch (Exception e) {
                e.getMessage();
            }
        });

        builder.setView(layout);

        final Dialog dialog = builder.create();

        ok.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mReviewInfo != null) {
                    // launchReviewFlow needs an Activity, so the context passed to createDialog
                    // must be one whenever review info is present.
                    Task<Void> flow = manager.launchReviewFlow((Activity) context, mReviewInfo);
                    flow.addOnCompleteListener(task1 -> {
                        // The flow has finished; continue regardless of the result.
                        PreferenceHelper.setShowDialog(context, false);
                        if (clickListener != null) {
                            clickListener.onClickButton();
                        }
                        dialog.dismiss();
                    });
                } else {
                    // Without review info the store page opens, and the dialog stays open with no
                    // preference change and no listener call.
                    context.startActivity(IntentHelper.buildStoreIntent(context));
                }
            }
        });

        neutral.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Unlike the other two buttons, this does not call setShowDialog(false).
                PreferenceHelper.setRemindLater(context);
                if (clickListener != null) {
                    clickListener.onClickButton();
                }
                dialog.dismiss();
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                PreferenceHelper.setShowDialog(context, false);
                if (clickListener != null) {
                    clickListener.onClickButton();
                }
                dialog.dismiss();
            }
        });

        return dialog;
    }

}
