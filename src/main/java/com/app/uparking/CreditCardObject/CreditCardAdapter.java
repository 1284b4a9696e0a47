/*
 * Fills a list widget with one row per saved credit card, showing the card's title and a masked
 * number with only its last four digits. The last row is always turned into an "add card" row: its
 * number text is hidden and only the scan button stays visible. The rows do not handle button taps
 * themselves. Each tap is passed, with the row position and two flags, to the one
 * customButtonListener set through setCustomButtonListner, and taps are dropped while no listener
 * is set.
 */
package com.app.uparking.CreditCardObject;

import android.content.Context;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.app.uparking.MainActivity;
import com.app.uparking.R;

import java.util.List;

public class CreditCardAdapter extends BaseAdapter {
    private List<CreditCard> mList;
    private Context mContext;
    /**
     * Package-visible and null until setCustomButtonListner is called, which is why every click
     * handler checks it before calling out.
     */
    customButtonListener buttonListener;
    public CreditCardAdapter(Context context, List<CreditCard> listitem) {
        mContext = context;
        mList = listitem;
    }

    @Override
    public int getCount() {
        return mList.size();
    }
    // 可以返回所指定的数据
    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }
    // 返回每一筆的ID
    @Override
    public long getItemId(int position) {
        return position;
    }
    // 每筆資料顯示的畫面
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater myInflater = LayoutInflater.from(mContext);
        // A fresh row is inflated on every call and the passed-in convertView is ignored, so
        // visibility changes made to the last row can never carry over into a reused card row.
        convertView = myInflater.inflate(R.layout.credit_card_spinner_item, null);

        if(convertView != null){
            TextView dataText = (TextView) convertView.findViewById(R.id.card_title);
            dataText.setText(mList.get(position).Title);
            //新增按鈕行為
            ImageButton btnDel = (ImageButton) convertView.findViewById(R.id.btnDelCreditCard);
            // Delete reports (position, isDel=true, isScan=false).
            btnDel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    if (buttonListener != null)
                        buttonListener.onButtonClickListner(position,true,false);
                }
            });

            //新增按鈕行為
            ImageButton btnEdit = (ImageButton) convertView.findViewById(R.id.btnEditCreditCard);
            // Edit is hidden in every row, yet its listener is still attached; when shown it would
            // report (position, false, false), so both flags false means edit.
            btnEdit.setVisibility(View.GONE); //移除編輯信用卡功能
            btnEdit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    if(buttonListener != null)
                        buttonListener.onButtonClickListner(position,false,false);
                }
            });

            //新增信用卡
            ImageButton btnScanCard = (ImageButton) convertView.findViewById(R.id.btnScanCard);
            btnScanCard.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    if(buttonListener != null)
                    {
                        // Android 手機版本需要大於等於 Android 4.1 (16)
                        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
                            // Scan reports (position, false, true) only on API 16 and above; below
                            // that a snackbar is shown instead, which requires the context to be a
                            // MainActivity.
                            buttonListener.onButtonClickListner(position,false,true);
                        } else if (mContext != null) {
                            ((MainActivity) mContext).mSnackbarMessage("您的手機版本號不符，無法使用信用卡掃瞄。");
                        }
                    }

                }
            });

            //移除按鈕focus
            btnDel.setFocusable(false);
            // Non-focusable child buttons let the list row itself still receive item clicks; a
            // focusable button would take the focus from the row.
            btnEdit.setFocusable(false);
            btnScanCard.setFocusable(false);

            // Only numbers of 13, 15 or 16 characters are masked, e.g. "1234567890123456" shows as
            // "xxxx-xxxx-xxxx-3456"; other lengths keep the layout's default text.
            TextView cardNo = (TextView) convertView.findViewById(R.id.cardNo);
            //移除新增信用卡功能
            btnScanCard.setVisibility(View.GONE);
            //設定每一列表信用卡末四碼
            if(mList.get(position).CreditCardNumber.length() == 16 || mList.get(position).CreditCardNumber.length() == 15 || mList.get(position).CreditCardNumber.length() == 13)
                cardNo.setText( "xxxx-xxxx-xxxx-" + mList.get(position).CreditCardNumber.substring(mList.get(position).CreditCardNumber.length() - 4));

            // The final position is treated as the add-card placeholder whatever data it holds.
            // Because btnScanCard was set GONE for every row just above, this branch is the only
            // place it becomes visible.
            if (position == getCount() -1)
            {
                cardNo.setTextColor(ContextCompat.getColor(mContext, R.color.red));
                cardNo.setGravity(Gravity.CENTER);
                LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                // setMargins takes raw pixels, so the 20 here is not scaled by screen density.
                layout.setMargins(0,20,0,20);
                cardNo.setLayoutParams(layout);
                cardNo.setText("新增一筆信用卡資料");
                // The placeholder text and red styling are set but the view is then hidden,
                // leaving the scan button as the row's only content.
                cardNo.setVisibility(View.GONE);
                btnScanCard.setVisibility(View.VISIBLE);
                btnDel.setVisibility(View.GONE);
                btnEdit.setVisibility(View.GONE);

            }

        }

        return convertView;
    }
    //建立抽象 Callback 介面
    public interface customButtonListener {
        /**
         * isDel and isScan tell which button fired; at most one is true.
         */
        public void onButtonClickListner(int position,boolean isDel, boolean isScan);
    }
    //建立abstract Callback 方法
    public void setCustomButtonListner(customButtonListener listener) {
        // Only one listener is held; a later call replaces the earlier one.
        this.buttonListener = listener;
    }
}
