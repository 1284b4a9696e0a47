/*
 * Builds a single numeric EditText inside a LinearLayout and returns its text with surrounding
 * whitespace trimmed.
 */
package com.app.uparking.VerifyCode;

import android.content.Context;
import android.text.InputFilter;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * SMS code input of the login verification page: one EditText that takes up to 6 digits.
 */
public class VerifyCodeView extends LinearLayout {
    private static final int MAX_LENGTH = 6;
    private EditText editText;

    public VerifyCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        editText = new EditText(context);
        editText.setInputType(InputType.TYPE_CLASS_NUMBER);
        // LengthFilter drops characters typed or pasted past the sixth, so getEditContent returns
        // at most 6 characters.
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(MAX_LENGTH)});
        editText.setGravity(Gravity.CENTER);
        editText.setHint("簡訊驗證碼");
        addView(editText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /**
     * A code shorter than 6 digits, or an empty one, is returned as it is; nothing here checks for
     * a full code.
     */
    public String getEditContent() {
        return editText.getText().toString().trim();
    }
}
