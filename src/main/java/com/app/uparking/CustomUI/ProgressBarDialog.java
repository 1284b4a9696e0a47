/*
 * Shows one app-wide loading dialog with a transparent background and an optional message. The
 * dialog is kept in a static field so any caller can close it later with stopLoading. Each
 * showLoading call first dismisses the dialog held in that field and then builds a new one, so
 * calls replace the dialog rather than stack it.
 */
package com.app.uparking.CustomUI;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.app.uparking.R;

import java.lang.ref.WeakReference;

public class ProgressBarDialog extends AlertDialog implements DialogInterface.OnCancelListener {

    /**
     * All the static methods share this field. They are synchronized on the class, and volatile
     * makes the newest instance visible to other threads.
     */
    private static volatile ProgressBarDialog mDialog;
    private WeakReference<Context> mContext = new WeakReference<Context>(null);

    public ProgressBarDialog(Context context) {
        super(context);
        mContext = new WeakReference<Context>(context);
        setOnCancelListener(this);
    }

    public synchronized static void showLoading(Context context) {
        showLoading(context, "處理中...");
    }

    public synchronized static void showLoading(Context context, CharSequence message) {
        showLoading(context, message, false);
    }

    /**
     * Both public overloads pass false, so a dialog they show cannot be cancelled by the user. A
     * context that is not an Activity only dismisses the previous dialog and shows nothing new.
     */
    private synchronized static void showLoading(Context context, CharSequence message, boolean cancelable) {
        // Step 1 清除物件
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }

        if (context != null && context instanceof Activity) {
            // Step 2 建立物件
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            View dialogView = inflater.inflate(R.layout.progressbar_layout, null);
            TextView messageView = (TextView) dialogView.findViewById(R.id.tv_Messgae);

            mDialog = new ProgressBarDialog(context);
            mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            mDialog.setView(dialogView);

            // Step 4 設定顯示內容
            if (message.equals("")) {
                messageView.setVisibility(View.GONE);
            } else {
                messageView.setText(message);
            }
            mDialog.setCancelable(cancelable);

            // Step 5 如果需要顯示，則顯示該物件
            if (mDialog != null && !mDialog.isShowing() && !((Activity) context).isFinishing()) {
                mDialog.show();
            }

        }
    }


    public synchronized static void stopLoading() {
        try {
            if (mDialog != null && mDialog.isShowing()) {
                mDialog.dismiss();
            }
            // The reference is cleared even when dismiss throws, so the next showLoading starts
            // with no previous dialog.
            mDialog = null;
        } catch (Exception ex) {
            ex.getMessage();
            mDialog = null;
        }

    }

    @Override
    public void onCancel(DialogInterface dialog) {
        if (mContext.get() != null) {
            dialog.dismiss();
        }
    }

}
