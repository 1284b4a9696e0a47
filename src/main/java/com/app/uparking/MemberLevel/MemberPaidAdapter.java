/*
 * Shows each point package from the parking-points price response as a card with its fee and the
 * free parking points it grants, and starts a purchase from that card's pay button. The
 * constructor copies the package list out of PointData, and that copy alone backs the item count
 * and binding. Tapping pay opens a confirmation dialog. On confirm it sets the shared
 * UparkingConst.is_buy_point flag, wraps the fee as the amount in a BundleApiRequestKeyObject
 * serialised with Gson, and shows a PaymentTypeFragment through MainActivity. mContext must be a
 * MainActivity, because it is cast to both Activity and MainActivity.
 */
package com.app.uparking.MemberLevel;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.app.uparking.CALLBACK_LISTENER.DialogListener;
import com.app.uparking.CustomUI.DialogMessageForBuyPoint;
import com.app.uparking.DAO.BundleApiRequestKeyObject;
import com.app.uparking.DAO.PointData;
import com.app.uparking.DAO.Point_data;
import com.app.uparking.MainActivity;
import com.app.uparking.ParkingSpaceBookingManagement.PaymentTypeFragment;
import com.app.uparking.R;
import com.app.uparking.UparkingConst;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class MemberPaidAdapter extends RecyclerView.Adapter<MemberPaidAdapter.ViewHolder> {

    private PointData pointData;
    private MemberPaidFragment fragment_v2;
    /**
     * Rows in the order the response listed them; the list is empty when the response carries no
     * data array.
     */
    private List<Point_data> _Point_data;

    private final Context mContext;

    public MemberPaidAdapter(Context mContext, PointData pointData, MemberPaidFragment fragment_v2) {
        this.mContext = mContext;
        this.pointData = pointData;
        this.fragment_v2 = fragment_v2;

        _Point_data = new ArrayList<>();

        // A null data list leaves the adapter with zero rows instead of failing in getItemCount.
        if (pointData.getData() != null) {
            int Cardsize = pointData.getData().size();
            for (int i = 0; i < Cardsize; i++) {
                if (pointData.getData().size() != 0) {
                    _Point_data.add(this.pointData.getData().get(i));
                }
            }
        }
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        private TextView tv_amount;
        private TextView tv_Title;
        private Button btn_payment;

        public ViewHolder(View view) {
            super(view);

            tv_Title = view.findViewById(R.id.tv_Title);
            tv_amount = view.findViewById(R.id.tv_amount);

            btn_payment = view.findViewById(R.id.btn_payment);
        }
    }

    @Override
    public int getItemCount() {
        return _Point_data.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // The item is inflated with no parent, so its XML layout params are dropped; the
        // fragment's layout manager supplies full width and wrap-content height instead.
        View view = LayoutInflater.from(mContext).inflate(R.layout.member_paid_item, null, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        final Point_data item = _Point_data.get(position);

        // A package granting 50 points shows as "( +50 )".
        holder.tv_amount.setText(String.valueOf("( +" + item.getGet_free_parking_point() + " )"));
        holder.tv_Title.setText(item.getFee());
        // A fee of "100" gives the button label "$ 100", while the title shows the bare fee
        // string.
        holder.btn_payment.setText(String.valueOf("$ " + item.getFee()));


        holder.btn_payment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The package's fee is paid as points bought in ParkingFeeChooseFragment are: on the payment method page.
                DialogMessageForBuyPoint dialog = new DialogMessageForBuyPoint((Activity) mContext, "購買停車點數", item.getFee(), "購買");
                dialog.setDialogListener(new DialogListener() {
                    @Override
                    public void onPositiveClick() {
                        UparkingConst.is_buy_point = 1;
                        BundleApiRequestKeyObject object = new BundleApiRequestKeyObject();
                        object.setProduct_name("購買停車點數");
                        // The fee must be a plain integer string such as "100"; any other value
                        // makes parseInt throw inside this click handler.
                        object.setAmount(Integer.parseInt(item.getFee()));
                        Bundle bundle = new Bundle();
                        // The request is passed as Gson JSON under the key "BundleKeyObject", so
                        // the payment page has to read that same key.
                        bundle.putString("BundleKeyObject", new Gson().toJson(object));
                        PaymentTypeFragment paymentTypeFragment = new PaymentTypeFragment();
                        paymentTypeFragment.setArguments(bundle);
                        ((MainActivity) mContext).replaceFragment(paymentTypeFragment);
                    }

                    // Cancel and the neutral button do nothing, so the user stays on the package
                    // list.
                    @Override
                    public void onNegativeClick() {
                    }

                    @Override
                    public void onNeutralButton() {
                    }
                });
            }
        });
    }
}
