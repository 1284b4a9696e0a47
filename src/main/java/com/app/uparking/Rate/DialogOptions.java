package com.app.uparking.Rate;

import android.content.Context;

/** Texts and listener of the rating dialog that DialogManager builds. */
public class DialogOptions {
    // Nothing sets a listener yet; DialogManager skips it when null.
    private OnClickButtonListener listener;

    String getTitleText(Context context) {
        return "喜歡易停網嗎?";
    }

    String getMessageText(Context context) {
        return "您的評價是我們進步的動力";
    }

    String getPositiveText(Context context) {
        return "給予評價";
    }

    String getNeutralText(Context context) {
        return "下次再說";
    }

    String getNegativeText(Context context) {
        return "不再提醒";
    }

    OnClickButtonListener getListener() {
        return listener;
    }
}
