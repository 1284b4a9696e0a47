/*
 * Shows a purchase prompt for parking points as soon as it is constructed, and the user cannot
 * cancel it. Fixed sentences surround an amount that is rendered as HTML and followed by a black
 * unit suffix. The two buttons call the DialogListener and then dismiss, so setDialogListener must
 * run before the user taps. A static helper colors the regex matches in a string, with adjustable
 * span edges.
 */
package com.app.uparking.CustomUI;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.app.uparking.CALLBACK_LISTENER.DialogListener;
import com.app.uparking.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DialogMessageForBuyPoint extends AlertDialog.Builder {
    private AlertDialog alert = null;
    private DialogListener listener;
    private Activity activity;
    private String title;
    private String description;
    private String positive;

    public DialogMessageForBuyPoint(Activity activity, String title, final String description, String positive) {
        super(activity);
        this.activity = activity;
        this.title = title;
        this.description = description;
        this.positive = positive;
        buildBuyPointDialog();
    }

    /**
     * Does nothing when the dialog was never created or is already closed.
     */
    public void Dismiss(){
        if (alert != null){
            if (alert.isShowing()) {
                alert.dismiss();
            }
        }
    }

    protected void buildBuyPointDialog(){
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View convertView = (View) inflater.inflate(R.layout.dialog_for_buy_point_layout, null);


        Button btn_cancel = convertView.findViewById(R.id.btn_cancel);
        Button btn_ok = convertView.findViewById(R.id.btn_ok);
        TextView mTitle = convertView.findViewById(R.id.Title);
        TextView mContent = convertView.findViewById(R.id.Content);
        TextView mContent2 = convertView.findViewById(R.id.Content2);
        TextView mContent3 = convertView.findViewById(R.id.Content3);


        // The description is placed into HTML unescaped, so any markup it contains is interpreted.
        // Plain "100" shows as 100 followed by the black unit.
        mContent2.setText(Html.fromHtml(this.description + "<font color='#000000'>元</font>"));
        mContent.setText("您已勾選支付");
        mContent3.setText("購買停車點數，若不購買請按下不購買按鈕。");


        setCancelable(false);
        setView(convertView);

        alert = create();
        if (!alert.isShowing()){
            alert.show();
            alert.getWindow().setBackgroundDrawableResource(R.drawable.shape_corner);
            mTitle.setText(title);

            // Only the confirm label is configurable. The cancel button keeps whatever text the
            // layout gives it.
            btn_ok.setText(positive);

            btn_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onNegativeClick();
                    alert.dismiss();
                }
            });

            btn_ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onPositiveClick();
                    alert.dismiss();
                }
            });
        }
    }

    /**
     * Must be set before either button is tapped, because both handlers call the listener
     * directly.
     */
    public void setDialogListener(DialogListener listener) {
        this.listener = listener;
    }

    /**
     * Treats fixed as a regex and colors each match with Color.parseColor(color_). The span starts
     * offset_fixe characters before the match and ends offset_margin characters after it. For "Pay
     * 100 pts", fixed "100" and offsets 0 and 4, the match covers 4 to 7 and the span covers 4 to
     * 11, coloring "100 pts". The offsets must keep the span within the content, or setSpan
     * throws.
     */
    public static SpannableString point_color(Context context, String content, String fixed, String color_, int SpannableStringBuilder_offset_fixe, int SpannableStringBuilder_offset_margin) {

        SpannableString spannableString = new SpannableString(content);
        Pattern pattern = Pattern.compile(fixed);
        Matcher matcher = pattern.matcher(content);

        while(matcher.find()) {

            spannableString.setSpan(new ForegroundColorSpan(Color.parseColor(color_)), matcher.start()-SpannableStringBuilder_offset_fixe, matcher.end()+SpannableStringBuilder_offset_margin, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        }

        return spannableString;

    }
}
