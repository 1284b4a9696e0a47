/*
 * Shows a full-screen, non-cancelable dialog with the outcome of a payment: a status icon and
 * text, the amount, the payee and a timestamp taken when the dialog is built.
 * setShowPaymentResultDialog fills it for a given status and shows it. It can be called again to
 * switch from the processing state to success or failure. checkAPI_Timer polls MainActivity on a
 * background timer for the paid state of a booking, product, store or VIP payment. The timer field
 * it shares with timerClose lets a new poll or a dismissal stop the earlier one.
 */
package com.app.uparking.ParkingSpaceBookingManagement;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.app.uparking.CALLBACK_LISTENER.DialogListener;
import com.app.uparking.MainActivity;
import com.app.uparking.R;
import com.app.uparking.UparkingConst;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicInteger;

public class PaymentResultDialog extends Dialog implements View.OnClickListener {
    public Context context;
    public TextView tvPaymentStatus;
    public TextView tvEndDataTime;
    public TextView tvPaymentAmount;
    public TextView tvPaymentPrice;
    public TextView tvPaymentRecipient;
    public TextView tvPaymentDescription1;
    public TextView tvPaymentDescription2;
    public ImageView imgAnimation;
    public Button btnComplete;
    public DialogListener listener;
    /**
     * Polling timer currently running, or null; each checkAPI_Timer call replaces it and
     * timerClose clears it.
     */
    public Timer timer;
    public TimerTask checkTask = null;

    /**
     * Both constructors end in setupLayout, so the views are found before any other method uses
     * them.
     */
    public PaymentResultDialog(@NonNull Context context) {
        super(context);
        this.context = context;
        setupLayout();
    }

    public PaymentResultDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        this.context = context;
        setupLayout();
    }


    /**
     * Formats the current instant as yyyy/MM/dd HH:mm:ss followed by the zone name in brackets.
     * The formatter is set to the same zone, since without that it would print the device's local
     * time.
     */
    public static String getFormattedDateTime(String timeZoneId) {
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone(timeZoneId));

        int year = calendar.get(java.util.Calendar.YEAR);
        int month = calendar.get(java.util.Calendar.MONTH) + 1; // 月份从0开始，需要加1
        int day = calendar.get(java.util.Calendar.DAY_OF_MONTH);
        int hour = calendar.get(java.util.Calendar.HOUR_OF_DAY);
        int minute = calendar.get(java.util.Calendar.MINUTE);
        int second = calendar.get(java.util.Calendar.SECOND);

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss (z)");
        sdf.setTimeZone(TimeZone.getTimeZone(timeZoneId));
        return sdf.format(calendar.getTime());
    }

    protected void setupLayout() {
        // 設置視窗特徵
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // requestWindowFeature has to come before this call, and the findViewById calls below need
        // the content view set by it.
        setContentView(R.layout.payment_processing_page);

        // 找到動畫圖片
        imgAnimation = findViewById(R.id.imgAnimation);
        // 找到按鈕
        btnComplete = findViewById(R.id.btnComplete);
        btnComplete.setOnClickListener(this);

        tvPaymentStatus = findViewById(R.id.tvPaymentStatus);
        tvEndDataTime = findViewById(R.id.tvEndDataTime);
        tvPaymentPrice = findViewById(R.id.tvPaymentPrice);
        tvPaymentRecipient = findViewById(R.id.tvPaymentRecipient);
        tvPaymentAmount = findViewById(R.id.tvPaymentAmount);
        tvPaymentDescription1 = findViewById(R.id.tvPaymentDescription1);
        tvPaymentDescription2 = findViewById(R.id.tvPaymentDescription2);

        // The end time is stamped in GMT+8 once, when the dialog is built, not when the result
        // arrives.
        String timeZoneId = "GMT+8";
        String formattedDateTime = getFormattedDateTime(timeZoneId);
        tvEndDataTime.setText(formattedDateTime);

        // 防止用戶按下 Back 鍵關閉 Dialog
        setCancelable(false);

        // 設置 Dialog 佈局參數
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT); // 全屏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN); // 全屏
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE)); // 白色背景
    }

    /**
     * 每5秒執行一次重複檢查API，最多檢查30次
     * String token 用戶token {@link String}
     * String id 車牌號/預約id/商品id {@link String}
     * String type 類型 {@link String}
     */
    public void checkAPI_Timer(String token , String id , String type) {
        // Cancelling first means a repeated call does not leave the earlier timer scheduling
        // further checks.
        timerClose(); // 先關閉先前設置的定時器

        // The task cancels this local timer rather than the field, so it stops its own timer even
        // after a later call has replaced the field.
        final Timer pollTimer = new Timer();
        timer = pollTimer;
        AtomicInteger attemptCount = new AtomicInteger(0); // 計數器，記錄嘗試次數

        checkTask = new TimerTask() {
            @Override
            public void run() {

                if (context != null) {
                    // An unrecognised type makes no call but still counts as an attempt.
                    if (type.equals("isBooking")) {
                        ((MainActivity) context).checkPaidByBookingId(id, token);
                    } else if (type.equals("isProduct")) {
                        ((MainActivity) context).checkPaidByProductId(id, token);
                    } else if (type.equals("isAuthorizedStore")) {
                        ((MainActivity) context).checkPaidByAsPaid(id, token);
                    } else if (type.equals("isVip")) {
                        ((MainActivity) context).checkPaidByVipId(id, token);
                    }
                    // The first check runs after 1 second and then every 5 seconds, so the 30th
                    // and last check comes at the earliest about 146 seconds in (1 + 29 × 5). Runs
                    // skipped because context is null are not counted.
                    if (attemptCount.incrementAndGet() >= 30) {
                        pollTimer.cancel();
                    }
                }
            }
        };
        timer.schedule(checkTask, 1000L, 5000L); // 1秒後開始執行，並每5秒執行一次
    }

    // 關閉 Dialog 的方法
    public void dismissDialog() {
        // Stops polling before dismissing and swallows any exception, so it can be called whether
        // or not the dialog is showing.
        try {
            timerClose();
            if (isShowing()) {
                dismiss();
            }
        } catch (Exception e) {
            String error = e.getMessage();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnComplete) {
            dismissDialog();
        }
    }

    public void setDialogListener(DialogListener listener) {
        this.listener = listener;
    }

    // 顯示付款結果的方法
    public void setShowPaymentResultDialog(String status, String payer, int amount) {

        int tag = UparkingConst.pay_sppd_type;
        // The #,### pattern groups thousands: an amount of 1500 shows as 1,500 in the price line
        // and as TWD 1,500 in the amount line.
        DecimalFormat decimalFormat = new DecimalFormat("#,###"); // 使用逗號分隔數值
        String amountWithCommas = decimalFormat.format(amount);
        tvPaymentPrice.setText(amountWithCommas); // 金額改
        tvPaymentRecipient.setText(payer); // 收款方改
        tvPaymentAmount.setText("TWD " + amountWithCommas); // 支出改

        // 建立旋转动画
        RotateAnimation rotateAnimation = new RotateAnimation(
                360.0f, 0.0f, // 起始角度，结束角度
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setDuration(1000); // 设置动画持续时间（毫秒），这里设置为1秒
        rotateAnimation.setRepeatCount(Animation.INFINITE); // 设置重复次数为无限循环
        rotateAnimation.setRepeatMode(Animation.INFINITE); // 设置旋转模式为无限重复
        rotateAnimation.setInterpolator(new LinearInterpolator()); // 设置插值器为线性，以使旋转速度均匀

        // An empty or barcode status means the result is not known yet, so the spinner runs. A
        // status of 1 or 0 shows success or failure and stops the spin. Any other status leaves
        // the icon and texts from the previous call.
        if (status.equals("") || status.equals("barcode")) {
            imgAnimation.setImageResource(R.drawable.ic_payment_status_loading);
            imgAnimation.startAnimation(rotateAnimation);
            tvPaymentStatus.setText("付款處理中");
            tvPaymentDescription1.setText("付款處理中但尚未完成");
            tvPaymentDescription2.setText("請稍候至「我的紀錄」確認明細");
        } else if (status.equals("1")) {
            imgAnimation.setImageResource(R.drawable.ic_payment_status_success);
            imgAnimation.clearAnimation();
            tvPaymentStatus.setText("付款完成");
            tvPaymentDescription1.setText("付款完成");
            tvPaymentDescription2.setText("請至「我的紀錄」確認明細");
        } else if (status.equals("0")) {
            imgAnimation.setImageResource(R.drawable.ic_payment_status_fail);
            imgAnimation.clearAnimation();
            tvPaymentStatus.setText("付款失敗");
            tvPaymentDescription1.setText("付款失敗");
            tvPaymentDescription2.setText("請重新操作或聯繫客服");
        }

        ((MainActivity) context).hideProgressDialog();
        // 顯示 Dialog
        if (!isShowing()) {
            show();
        }
    }

    // 關閉定時器的方法
    public void timerClose() {
        // Cancels and then nulls the timer, so a later checkAPI_Timer or dismissDialog finds
        // nothing left to cancel.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

}
