package com.app.uparking.CustomUI;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.uparking.DAO.MemberInfo;
import com.app.uparking.GamaPayVerifyFragment;
import com.app.uparking.MainActivity;
import com.app.uparking.UparkingConst;
import com.app.uparking.Util.UparkingUtil;

/**
 * Row for binding or unbinding GAMA Pay, the GAMA Pay counterpart of CustomBindLinePay. A tap
 * opens GamaPayVerifyFragment for the account chosen by setBinding (0 m_gamapay_id, 1
 * epm_gamapay_id). The context must be a MainActivity.
 */
public class CustomGamaPay extends LinearLayout {

    private int proj = 0;
    private TextView txt_gamapay;

    public CustomGamaPay(Context context) {
        super(context);
        initView(context);
    }

    public CustomGamaPay(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        txt_gamapay = new TextView(context);
        txt_gamapay.setPadding(0, 24, 0, 24);
        addView(txt_gamapay);
        setBinding(0);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                GamaPayVerifyFragment fragment = new GamaPayVerifyFragment();
                Bundle bundle = new Bundle();
                bundle.putInt("proj", proj);
                bundle.putInt("sppd_Type", UparkingConst.pay_sppd_type);
                bundle.putString("booking_id", UparkingConst.booking_id);
                fragment.setArguments(bundle);
                ((MainActivity) getContext()).addFragment(fragment);
            }
        });
    }

    /**
     * Chooses the account and shows whether the stored member has it bound.
     */
    public void setBinding(int proj) {
        this.proj = proj;
        MemberInfo memberInfo = UparkingUtil.GetMemberInfo(getContext());
        String gamapayId = memberInfo == null ? null : (proj == 0 ? memberInfo.getM_gamapay_id() : memberInfo.getEpm_gamapay_id());
        txt_gamapay.setText(gamapayId != null && !gamapayId.equals("") ? "GAMA PAY 綁定中" : "GAMA PAY 付款綁定(未綁定)");
    }
}
