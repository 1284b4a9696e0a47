/*
 * Builds and immediately shows a non-cancelable dialog with an optional title, an optional
 * description and a donation button, reporting taps to a DialogDonationListener. An empty title or
 * description hides its view, and both must be non-null because equals is called on them. An
 * amount of 0 hides the donation button and relabels cancel as a confirm button; a negative amount
 * matches neither branch and leaves the layout's default visibility.
 */
package com.app.uparking.CustomUI;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.app.uparking.CALLBACK_LISTENER.DialogDonationListener;
import com.app.uparking.R;

public class DialogDonationMessage extends AlertDialog.Builder {
    private Activity activity;
    private String title, description;
    private int amount;
    private DialogDonationListener listener;

    public DialogDonationMessage(Activity activity, String title, String description, int amount) {
        super(activity);
        this.activity=activity;
        this.title=title;
        this.description=description;
        this.amount=amount;
        initDonationView();
    }

    protected void initDonationView() {

        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService( Context.LAYOUT_INFLATER_SERVICE );
        View view  = inflater.inflate(R.layout.donation_dialog_layout, null);

        Button btn_cancel = view.findViewById(R.id.btn_cancel);
        Button btn_donationType1 = view.findViewById(R.id.btn_donationType1);
        TextView tvTitle = view.findViewById(R.id.tv_title);
        TextView tvDescription = view.findViewById(R.id.tv_description);
        if(description.equals("")){
            tvDescription.setVisibility(View.GONE);
        }else {
            tvDescription.setVisibility(View.VISIBLE);
            tvDescription.setText(description);
        }
        if(title.equals("")){
            tvTitle.setVisibility(View.GONE);
        }else{
            tvTitle.setVisibility(View.VISIBLE);
            tvTitle.setText(title);
        }
        if(amount == 0){
            btn_donationType1.setVisibility(View.GONE);
            btn_cancel.setText("確定");
        }else if(amount >= 1){
            btn_donationType1.setVisibility(View.VISIBLE);
        }
        setCancelable(false);
        setView(view);
        // 建立Dialog物件
        final AlertDialog dialog = create();
        // 顯示Dialog
        dialog.show();
        dialog.getWindow().setBackgroundDrawableResource(R.drawable.shape_corner);
        // The listener is called without a null check, so setDialogListener must run before the
        // user taps a button.
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                listener.onNegativeClick();
                dialog.dismiss();
            }
        });
        // This button does not dismiss; the dialog is passed to onPositiveClick, so the listener
        // decides when to close it.
        btn_donationType1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                listener.onPositiveClick(dialog);
            }
        });
    }

    public void setDialogListener(DialogDonationListener listener){
        this.listener = listener;
    }
}
