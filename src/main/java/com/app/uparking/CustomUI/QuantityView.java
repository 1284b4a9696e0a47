/*
 * A horizontal quantity picker made of a decrease button, a number field and an increase button.
 * It keeps the value between 1 and the stock given to setGoods_storage, or at 0 when the stock is
 * 0. Typed text goes through onTextChanged, which parses the field, rewrites out-of-range values
 * and notifies the listener. A button click that changes the value rewrites the field, so it also
 * passes through onTextChanged. Stock starts at 0, so increase does nothing until setGoods_storage
 * is called.
 */
package com.app.uparking.CustomUI;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.app.uparking.R;

public class QuantityView extends LinearLayout implements View.OnClickListener, TextWatcher {
    private static final String TAG = "QuantityView";

    private EditText edit_Quantity;
    private Button btn_Decrease;
    private Button btnIncrease;

    private int quantity = 0;
    private int goods_storage = 0;
    private OnQuantityChangeListener mListener;

    public QuantityView(Context context) {
        this(context, null);
    }

    public QuantityView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.view_amount, this);
        edit_Quantity = (EditText) findViewById(R.id.etAmount);
        btn_Decrease = (Button) findViewById(R.id.btnDecrease);
        btnIncrease = (Button) findViewById(R.id.btnIncrease);

        btn_Decrease.setOnClickListener(this);
        btnIncrease.setOnClickListener(this);
        edit_Quantity.addTextChangedListener(this);
        edit_Quantity.setFocusable(true);

        // 取得 QuantityView 所定義的規格 attrs
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.QuantityView);
        // Attributes are read by index from the QuantityView styleable. Index 1 is the button
        // width (default wrap_content), 3 is the field width (default 80 px), 2 is the field text
        // size and 0 is the button text size. A size of 0 keeps the layout's own size.
        int btn_width = a.getDimensionPixelSize(1, ViewGroup.LayoutParams.WRAP_CONTENT);
        int edit_width = a.getDimensionPixelSize(3, 80);
        int edit_textsize = a.getDimensionPixelSize(2, 0);
        int button_textsize = a.getDimensionPixelSize(0, 0);
        a.recycle();

        LinearLayout.LayoutParams param = new LayoutParams(btn_width, LayoutParams.MATCH_PARENT);
        btn_Decrease.setLayoutParams(param);
        btnIncrease.setLayoutParams(param);
        if (button_textsize != 0) {
            btn_Decrease.setTextSize(TypedValue.COMPLEX_UNIT_PX, button_textsize);
            btnIncrease.setTextSize(TypedValue.COMPLEX_UNIT_PX, button_textsize);
        }

        param = new LayoutParams(edit_width, LayoutParams.MATCH_PARENT);
        edit_Quantity.setLayoutParams(param);
        if (edit_textsize != 0)
            edit_Quantity.setTextSize(TypedValue.COMPLEX_UNIT_PX, edit_textsize);

    }

    public interface OnQuantityChangeListener {
        void onQuantityChange(View view, int quantity);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnDecrease: // 减少购买数量
                // Decrease stops at 1 and increase stops at goods_storage. An effective click
                // reaches the listener twice: setText re-enters onTextChanged, which notifies it,
                // and the call below notifies it again. A click at a bound reaches the listener
                // once, with the unchanged value.
                if (quantity > 1) {
                    quantity--;
                    edit_Quantity.setText(quantity + "");
                }
                break;
            case R.id.btnIncrease: // 增加购买数量
                if (quantity < goods_storage) {
                    quantity++;
                    edit_Quantity.setText(quantity + "");
                }
                break;
        }
        edit_Quantity.clearFocus();

        if (mListener != null) {
            mListener.onQuantityChange(this, quantity);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence text, int start, int i, int i2) {

    }

    @Override
    public void onTextChanged(CharSequence text, int start, int before, int count) {
        try {
            if (!text.toString().isEmpty()) {
                // quantity takes the typed value before any clamping, and a rewrite below
                // re-enters this method and overwrites it. For example, with stock 5, typing 9
                // sets quantity to 9, then setText("5") re-enters, sets 5 and notifies once with
                // 5. Text that is not an int throws, and the exception is swallowed, so quantity
                // keeps its last value.
                quantity = Integer.valueOf(text.toString());
                if (quantity > goods_storage) {
                    edit_Quantity.setText(String.valueOf(goods_storage));
                } else if (quantity == 0 && goods_storage > 0) {
                    edit_Quantity.setText("1");
                } else {
                    if (mListener != null) {
                        mListener.onQuantityChange(this, quantity);
                    }
                }
            }
        } catch (Exception ex) {
            ex.getMessage();
        }
    }

    @Override
    public void afterTextChanged(Editable text) {
    }

    public void setOnAmountChangeListener(OnQuantityChangeListener listener) {
        mListener = listener;
    }

    /**
     * Positive stock enables the controls and resets the value to 1, and zero disables them and
     * sets 0. A negative value matches neither branch, so the enabled state and quantity stay
     * unchanged. The final setText goes through onTextChanged, which notifies the listener.
     */
    public void setGoods_storage(int i) {
        try {
            goods_storage = i;
            if (goods_storage > 0) {
                edit_Quantity.setEnabled(true);
                btn_Decrease.setEnabled(true);
                btnIncrease.setEnabled(true);
                quantity = 1;
            } else if (goods_storage == 0) {
                edit_Quantity.setEnabled(false);
                btn_Decrease.setEnabled(false);
                btnIncrease.setEnabled(false);
                quantity = 0;
            }
            edit_Quantity.setText(String.valueOf(quantity));
        } catch (Exception ex) {
            ex.getMessage();
        }
    }

    public int getQuantity() {
        return quantity;
    }
}
