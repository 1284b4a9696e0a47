/*
 * Shows two adjustable price counters and keeps them inside fixed bounds. The counters are a
 * per-step amount and a second amount (a daily cap, or a yearly cap for monthly rentals). init()
 * picks the mode from the book type, loads saved starting values from the "LOGIN" preferences and
 * sets the titles. onClick() then moves either counter by a fixed step and clamps it. The counter
 * text views hold the current values, and the getters parse them back to ints. Book type and hour
 * flag are static, so every instance shares them.
 */
package com.app.uparking.CustomUI;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.app.uparking.R;

public class CustomMoneyView extends LinearLayout implements View.OnClickListener {

    /**
     * Bounds for the per-step amount in book type 1: clicks keep it between 5 and 50, and 10 is
     * the start value when nothing is saved.
     */
    private final int amountTemporaryMin = 5;
    private int amountTemporaryDefault = 10;
    private final int amountTemporaryMax = 50;
    /**
     * Bounds and start value for the second (daily cap) counter in book type 1.
     */
    private final int amountTemporaryDayMin = 0;
    private final int amountTemporaryDayDefault = 200;
    private final int amountTemporaryDayMax = 300;
    /**
     * Bounds and start value for the main counter in book type 1002.
     */
    private final int amountMonthlyMin = 1000;
    private final int amountMonthlyDefault = 2000;
    private final int amountMonthlyMax = 10000;
    /**
     * Bounds for the second counter in book type 1002; only the clamping code reads them.
     */
    private final int amountMonthlyYearMin = 6000;
    private final int amountMonthlyYearDefault = 24000;
    private final int amountMonthlyYearMax = 120000;
    /**
     * Step added or removed per click: 5 in book type 1, 100 in book type 1002.
     */
    private final int offsetTemporary = 5;
    private final int offsetMonthly = 100;


    /**
     * Public so callers can read or relabel them; the getters parse whatever text these views
     * hold.
     */
    public TextView txtCurrentAmount, txtPriceTitle, txtMaxPriceTitle;
    public TextView txtCurrentMaxAmount;
    public Button btn_decrements, btn_increments;
    public Button btn_max_decrements, btn_max_increments;
    LinearLayout layoutMaxDaily;
    private SharedPreferences settings;
    /**
     * Static, so a book type set through init() on one instance is what the next constructed
     * instance starts with.
     */
    private static boolean isHourInDays = false;
    private static int book_type = 1;

    /**
     * Every constructor inflates the layout first and then calls init(), because init() writes
     * into the views that initView() looks up.
     */
    public CustomMoneyView(Activity context) {
        super(context);
        initView(book_type, isHourInDays);
        init(book_type);
    }

    public CustomMoneyView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(book_type, isHourInDays);
        init(book_type);
    }

    public CustomMoneyView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(book_type, isHourInDays);
        init(book_type);
    }

    private void initView(final int _book_type, boolean _isHourInDays) {

        // Passing this as root attaches the inflated children directly to this LinearLayout before
        // findViewById runs.
        LinearLayout.inflate(getContext(), R.layout.custom_money_layout, this);

        settings = getContext().getSharedPreferences("LOGIN", Context.MODE_PRIVATE);


        txtCurrentAmount = findViewById(R.id.txtCurrentAmount);
        txtCurrentMaxAmount = findViewById(R.id.txtCurrentMaxAmount);


        txtPriceTitle = findViewById(R.id.txtPriceTitle);
        txtMaxPriceTitle = findViewById(R.id.txtMaxPriceTitle);
        btn_decrements = findViewById(R.id.btn_decrements);
        btn_increments = findViewById(R.id.btn_increments);
        btn_max_decrements = findViewById(R.id.btn_max_decrements);
        btn_max_increments = findViewById(R.id.btn_max_increments);
        layoutMaxDaily = findViewById(R.id.maxDailyLayout);

        btn_decrements.setOnClickListener(this);
        btn_increments.setOnClickListener(this);

        btn_max_decrements.setOnClickListener(this);
        btn_max_increments.setOnClickListener(this);

        // Constructors pass the static values themselves, so these assignments leave them
        // unchanged.
        book_type = _book_type;
        isHourInDays = _isHourInDays;

    }

    /**
     * Integer.parseInt throws NumberFormatException if the view's text is not a plain integer.
     */
    public int getCurrentAmount() {
        return Integer.parseInt(txtCurrentAmount.getText().toString());
    }

    /**
     * In book type 1002 init() sets this text to "0", so the method returns 0 there until a max
     * button is pressed.
     */
    public int getMaxAmount() {
        return Integer.parseInt(txtCurrentMaxAmount.getText().toString());
    }

    /**
     * Only book types 1 and 1002 change the views; any other value updates the static book type
     * and leaves the texts as inflated.
     */
    public void init(int _book_type) {


        book_type = _book_type;

        if (_book_type == 1) {
            // Saved values are shown as they are, without clamping; a stored 3 shows as 3, and one
            // increment then gives 8.
            int _amountTemporary = settings.getInt("CURRENT_AMOUNT_V2", amountTemporaryDefault);
            int _maxAmount = settings.getInt("CURRENT_MAX_AMOUNT_V2", amountTemporaryDayDefault);

            txtPriceTitle.setText("每0.5小時服務費");
            txtMaxPriceTitle.setText("每日金額上限(超過24:00為跨日計費)");

            txtCurrentAmount.setText(String.valueOf(_amountTemporary));
            txtCurrentMaxAmount.setText(String.valueOf(_maxAmount));

            txtMaxPriceTitle.setVisibility(VISIBLE);
            layoutMaxDaily.setVisibility(VISIBLE);

        } else if (_book_type == 1002) {


            // Monthly mode reads only the main amount; the second counter is hidden below.
            int _amountMonthly = settings.getInt("MONTHLY_AMOUNT_V2", amountMonthlyDefault);

            txtPriceTitle.setText("每月的停車服務費");

            txtCurrentAmount.setText(String.valueOf(_amountMonthly));

            // The cap row is hidden and its value reset to "0", so getMaxAmount() returns 0 in
            // this mode.
            txtMaxPriceTitle.setVisibility(GONE);
            layoutMaxDaily.setVisibility(GONE);
            txtMaxPriceTitle.setText("月租無用");
            txtCurrentMaxAmount.setText("0");

        }


    }

    /**
     * Each branch reads the current text, applies the step for the shared book type and clamps it.
     * For other book types the value is written back unchanged.
     */
    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.btn_increments:
                int _temporaryAmount = getCurrentAmount();
                if (book_type == 1) {
                    // Example in book type 1: 45 becomes 50 and stays; 50 becomes 55 and is
                    // clamped back to 50.
                    _temporaryAmount = _temporaryAmount + offsetTemporary;
                    if (_temporaryAmount > amountTemporaryMax)
                        _temporaryAmount = amountTemporaryMax;
                } else if (book_type == 1002) {
                    // Example: 9900 becomes 10000; 10000 becomes 10100 and is clamped to 10000.
                    _temporaryAmount += offsetMonthly;

                    if (_temporaryAmount > amountMonthlyMax)
                        _temporaryAmount = amountMonthlyMax;
                }

                txtCurrentAmount.setText(String.valueOf(_temporaryAmount));
                break;
            case R.id.btn_decrements:
                int _temporaryAmount1 = getCurrentAmount();
                if (book_type == 1) {
                    // Example: 10 becomes 5; 5 becomes 0 and is clamped to 5.
                    _temporaryAmount1 = _temporaryAmount1 - offsetTemporary;
                    if (_temporaryAmount1 < amountTemporaryMin)
                        _temporaryAmount1 = amountTemporaryMin;
                } else if (book_type == 1002) {
                    _temporaryAmount1 -= offsetMonthly;

                    if (_temporaryAmount1 < amountMonthlyMin)
                        _temporaryAmount1 = amountMonthlyMin;
                }

                txtCurrentAmount.setText(String.valueOf(_temporaryAmount1));
                break;
            case R.id.btn_max_increments:
                int _maxTemporaryAmount = getMaxAmount();

                if (book_type == 1) {
                    // The daily cap moves in steps of 5 up to 300, so 298 becomes 303 and then
                    // 300.
                    _maxTemporaryAmount += offsetTemporary;
                    if (_maxTemporaryAmount > amountTemporaryDayMax)
                        _maxTemporaryAmount = amountTemporaryDayMax;
                } else if (book_type == 1002) {
                    // In monthly mode the cap starts at "0", so a first click gives 100.
                    _maxTemporaryAmount += offsetMonthly;

                    if (_maxTemporaryAmount > amountMonthlyYearMax)
                        _maxTemporaryAmount = amountMonthlyYearMax;
                }

                txtCurrentMaxAmount.setText(String.valueOf(_maxTemporaryAmount));
                break;
            case R.id.btn_max_decrements:
                int _maxTemporaryAmount1 = getMaxAmount();

                if (book_type == 1) {
                    _maxTemporaryAmount1 -= offsetTemporary;
                    if (_maxTemporaryAmount1 < amountTemporaryDayMin)
                        _maxTemporaryAmount1 = amountTemporaryDayMin;
                } else if (book_type == 1002) {
                    // Any result below 6000 is raised to it, so from the "0" set by init() one
                    // click gives 6000.
                    _maxTemporaryAmount1 -= offsetMonthly;
                    if (_maxTemporaryAmount1 < amountMonthlyYearMin)
                        _maxTemporaryAmount1 = amountMonthlyYearMin;
                }

                txtCurrentMaxAmount.setText(String.valueOf(_maxTemporaryAmount1));
                break;
        }

    }
}
