/*
 * Builds and immediately shows a custom alert from notification_layout as soon as it is
 * constructed, and the user cannot cancel it. Each constructor stores texts, a VIP flag or
 * attachment lists, then calls buildDialog. Buttons whose label is empty are hidden. The first URL
 * entry becomes a link button, and the first file log is loaded into an image that opens a photo
 * viewer. Button taps call the DialogListener and then dismiss, so setDialogListener must be
 * called before the user can tap, because the dialog is already visible when construction returns.
 */
package com.app.uparking.CustomUI;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.app.uparking.CALLBACK_LISTENER.DialogListener;
import com.app.uparking.ParkingSpaceBookingManagement.DAO.File_Log_array;
import com.app.uparking.ParkingSpaceBookingManagement.DAO.Pnl_url_array;
import com.app.uparking.Photos.PhotoViewFragmentActivity;
import com.app.uparking.R;
import com.app.uparking.UparkingConst;
import com.google.gson.Gson;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.List;

public class DialogMessage extends AlertDialog.Builder {
    private AlertDialog alert = null;
    private DialogListener listener;
    private Activity activity;


    /**
     * Only the first entry is loaded into the image, but the whole list is passed to the photo
     * viewer.
     */
    private List<File_Log_array> file_logs;
    private List<Pnl_url_array> url_arrays;
    private String title;
    private String description;
    private String positive;
    private String negative;
    private String neutral;
    /**
     * Only the first constructor sets this, so dialogs built with attachment lists never show the
     * VIP panel.
     */
    private boolean isVipPay;



    /**
     * Leaves file_logs and url_arrays null, so this variant shows neither an image nor a link
     * button.
     */
    public DialogMessage(Activity activity, String title, final String description, String positive, String neutral, String negative, boolean isVipPay) {
        super(activity);
        this.activity = activity;
        this.title = title;
        this.description = description;
        this.positive = positive;
        this.negative = negative;
        this.neutral = neutral;
        this.isVipPay = isVipPay;

        buildDialog();
    }

    public DialogMessage(Activity activity, String title, final String description, String positive, String neutral, String negative , final List<File_Log_array> file_logs ,final List<Pnl_url_array> url_arrays) {
        super(activity);
        this.activity = activity;
        this.title = title;
        this.description = description;
        this.positive = positive;
        this.negative = negative;
        this.neutral = neutral;
        this.file_logs = file_logs;
        this.url_arrays = url_arrays;

        buildDialog();
    }

    /**
     * Does nothing if no dialog was created or it is no longer showing.
     */
    public void Dismiss(){
        if (alert != null){
            if (alert.isShowing()) {
                alert.dismiss();
            }
        }
    }

    /**
     * Sets neutral to an empty string so buildDialog hides the neutral button and can still call
     * equals on it.
     */
    public DialogMessage(Activity activity, String title, final String description, String positive, String negative , final List<File_Log_array> file_logs ,final List<Pnl_url_array> url_arrays) {
        super(activity);
        this.activity = activity;
        this.title = title;
        this.description = description;
        this.positive = positive;
        this.negative = negative;
        this.neutral = "";
        this.file_logs = file_logs;
        this.url_arrays = url_arrays;

        buildDialog();
    }


    /**
     * Every label and the title must be non-null, since equals is called on each. Show, background
     * change and wiring all happen here, so constructing the builder is enough to display the
     * dialog.
     */
    protected void buildDialog() {

        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View convertView = (View) inflater.inflate(R.layout.notification_layout, null);

        Button btn_cancel = convertView.findViewById(R.id.btn_cancel);
        Button btn_ok = convertView.findViewById(R.id.btn_ok);
        Button btn_neutral =convertView.findViewById(R.id.btn_neutral);
        TextView btn_url = convertView.findViewById(R.id.btn_url);

        TextView mTitle = convertView.findViewById(R.id.Title);
        TextView mContent = convertView.findViewById(R.id.Content);

        ImageButton  img_btnClose = convertView.findViewById(R.id.img_btnClose);
        final ProgressBar progressBar = convertView.findViewById(R.id.progress_Bar);
        final ImageView imageView = convertView.findViewById(R.id.imageView);
        LinearLayout linear_VipExitDescription = convertView.findViewById(R.id.linear_VipExitDescription);

        if (isVipPay)linear_VipExitDescription.setVisibility(View.VISIBLE);
        else linear_VipExitDescription.setVisibility(View.GONE);

        if (!positive.equals("")) {
            btn_ok.setVisibility(View.VISIBLE);
            btn_ok.setText(positive);
        }else{btn_ok.setVisibility(View.GONE);}

        if (!neutral.equals("")) {
            btn_neutral.setVisibility(View.VISIBLE);
            btn_neutral.setText(neutral);
        }else{btn_neutral.setVisibility(View.GONE);}

        if (!negative.equals("")) {
            btn_cancel.setVisibility(View.VISIBLE);
            btn_cancel.setText(negative);
        }else{btn_cancel.setVisibility(View.GONE);}

        setCancelable(false);
        setView(convertView);

        alert = create();
        if (!alert.isShowing()){

            alert.show();
            // The rounded shape drawable replaces the window background only after the dialog has
            // a window on screen.
            alert.getWindow().setBackgroundDrawableResource(R.drawable.shape_corner);

            // 只顯示第一個網址
            if (this.url_arrays != null && this.url_arrays.size() > 0) {
                // An empty URL hides the link button. An empty link title falls back to a fixed
                // default label.
                if (!this.url_arrays.get(0).getUrl().equals("")) btn_url.setVisibility(View.VISIBLE);
                else btn_url.setVisibility(View.GONE);

                btn_url.setText((!this.url_arrays.get(0).getTitle().equals("")? this.url_arrays.get(0).getTitle(): "查看詳情"));
            } else {
                btn_url.setVisibility(View.GONE);
            }

            // Without file logs, the close button shows unless the shared
            // UparkingConst.pay_sppd_type is 7 or the title equals either of the two fixed titles.
            // The image and spinner are then hidden.
            if (this.file_logs != null && this.file_logs.size() > 0){
                //一開始是先顯示圖示 然後等待後台PHOTO下載完畢後再顯示出來
                imageView.setVisibility(View.VISIBLE);
                // The close button stays hidden while an image is attached, leaving only the text
                // buttons to close the dialog.
                img_btnClose.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);

                // The tag carries the full list, so the click handler can serialize every entry to
                // JSON under "paths", not just the one displayed.
                imageView.setTag(this.file_logs);
                // The image address is the full path with the system file name appended directly.
                // For example, "dir/" and "a.jpg" give "dir/a.jpg", so the path must already end
                // with its separator.
                Picasso.get().load(Uri.parse(this.file_logs.get(0).getFl_full_path() + this.file_logs.get(0).getFl_system_file_name())).into(imageView, new Callback() {
                    @Override
                    public void onSuccess() {
                        progressBar.setVisibility(View.GONE);

                        // The viewer is attached only on success. After a failed load the
                        // placeholder image is shown and tapping it does nothing.
                        imageView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Intent intent = new Intent(activity, PhotoViewFragmentActivity.class);
                                intent.putExtra("paths", new Gson().toJson(imageView.getTag()));
                                activity.startActivity(intent);
                            }
                        });
                    }

                    @Override
                    public void onError(Exception e) {
                        progressBar.setVisibility(View.GONE);
                        imageView.setImageResource(R.drawable.space4car_default_image_horizontal);
                    }
                });
            } else {

                // 支付通知、版本更新與發票資訊時隱藏關閉按鈕
                if(UparkingConst.pay_sppd_type != 7 && !title.equals("有新版本") && !title.equals("發票資訊"))  img_btnClose.setVisibility(View.VISIBLE);
                else img_btnClose.setVisibility(View.GONE);


                imageView.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
            }

            mTitle.setText(title);
            mContent.setText(description);

            // This repeats the earlier empty-label check for the cancel button after the dialog is
            // shown.
            if(negative.equals("") || negative == null){
                btn_cancel.setVisibility(View.GONE);
            }


            btn_cancel.setText(negative);
            btn_ok.setText(positive);

            // Closing with the icon dismisses without notifying the listener.
            img_btnClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alert.dismiss();
                }
            });

            btn_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onNegativeClick();
                    alert.dismiss();
                }
            });


            btn_neutral.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onNeutralButton();
                    alert.dismiss();
                }
            });

            btn_url.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Uri uri = null;
                    String url = url_arrays.get(0).getUrl();

                    if (!url.toLowerCase().contains("http://") && !url.toLowerCase().contains("https://")) uri = Uri.parse("http://" + url);
                    else uri = Uri.parse(url);

                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
                    // If no app can handle the URL, the exception is caught and the dialog is
                    // still dismissed below.
                    try {
                        activity.startActivity(intent);
                    }catch (ActivityNotFoundException e){
                        String msg = e.getMessage();
                    }
                    alert.dismiss();
                }
            });

            btn_ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener runs before dismissal, so it sees the dialog still open.
                    listener.onPositiveClick();
                    alert.dismiss();
                }
            });
        }
    }

    public void setDialogListener(DialogListener listener) {
        this.listener = listener;
    }
}
