/*
 * Shows a full-screen dialog that sets the member's bonus points against a store product's member
 * price: price, points that can be offset, and the remaining total. The constructor stores the
 * values and calls showBenefitDialog, which builds and shows a separate Dialog instance; this
 * class never calls show() on itself. One button opens AuthorizedStoreTabFragment at index 2 for
 * the given m_asad_id, and the other only closes. Once the product image loads, tapping it opens
 * PhotoViewFragmentActivity with the whole file list as JSON.
 */
package com.app.uparking.CustomUI;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.app.uparking.AuthorizedStore.AuthorizeData.Apdt_data;
import com.app.uparking.AuthorizedStore.TabLayout.AuthorizedStoreTabFragment;
import com.app.uparking.CALLBACK_LISTENER.DialogDonationListener;
import com.app.uparking.DAO.MemberInfo;
import com.app.uparking.MainActivity;
import com.app.uparking.ParkingSpaceBookingManagement.DAO.File_Log_array;
import com.app.uparking.Photos.PhotoViewFragmentActivity;
import com.app.uparking.R;
import com.app.uparking.Util.UparkingUtil;
import com.google.gson.Gson;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.text.DecimalFormat;
import java.util.List;

public class DialogAuthorizedStoreProductMonthlyBenefit extends Dialog {
    private FragmentActivity activity;
    private List<File_Log_array> file_logs;

    private String m_asad_id;
    private Apdt_data apdt_data;
    /**
     * Multiplied by 100 and truncated to an int to give the offset amount: 0.5 becomes 50, and
     * 0.355 becomes 35.
     */
    private double m_as_s4c_bonus_point_percent;
    /**
     * Held as text and converted with Integer.valueOf, so it must be a plain integer string;
     * "100.0" would throw NumberFormatException.
     */
    private String price;
    private DialogDonationListener listener;

    public DialogAuthorizedStoreProductMonthlyBenefit(@NonNull FragmentActivity activity, String m_asad_id, String price, double  m_as_s4c_bonus_point_percent, List<File_Log_array> file_logs) {
        super(activity);
        this.activity=activity;
        this.m_asad_id=m_asad_id;
        this.m_as_s4c_bonus_point_percent=m_as_s4c_bonus_point_percent;
        this.price = price;
        this.file_logs = file_logs;

        showBenefitDialog();
    }


    protected void showBenefitDialog() {
        // A new full-screen, title-less dialog holds the content; the outer Dialog exists only to
        // run this method.
        final Dialog dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE); //去除標題


        View view = LayoutInflater.from(activity).inflate(R.layout.authorized_store_produc_monthly_benefit_layout, null );
        ImageView imageAuthorizes = view.findViewById(R.id.image_Authorizes);

        TextView tv_ownBonusPoint =
                view.findViewById(R.id.tv_own_bonus_point),
                tv_aptsPrice =
                        view.findViewById(R.id.tv_apts_price),
                tv_barPointPercent =
                view.findViewById(R.id.tv_m_as_s4c_bonus_point_percent),
                tv_totalPrice =
                        view.findViewById(R.id.tv_totalPrice);

        Button btn_fastOrder =  view.findViewById(R.id.btn_fastOrder);
        Button btn_NotReminded =  view.findViewById(R.id.btn_NotReminded);

        dialog.setContentView(view);
        dialog.setCancelable(true);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE));

        MemberInfo memberInfo = UparkingUtil.GetMemberInfo(activity);
        // "#,###" adds grouping separators and drops decimals, so 1200 displays as "1,200".
        DecimalFormat df = new DecimalFormat("#,###");
        tv_ownBonusPoint.setText(df.format(memberInfo.getM_own_bonus_point()) + "點紅利點數");
        tv_aptsPrice.setText("會員價 : " + df.format(Integer.valueOf(price)) + "元");
        // Example: price "300" with 0.5 gives an offset of 50 and a total of 250. The total can go
        // negative if the offset exceeds the price, since nothing clamps it.
        int BarPointPercent = (int) (m_as_s4c_bonus_point_percent*100);
        tv_barPointPercent.setText("可折抵紅利點數 : " + df.format(BarPointPercent) + "元");

        tv_totalPrice.setText(df.format(Integer.valueOf(price) - BarPointPercent));

        // Only the first file is displayed, loaded from its full path plus system file name joined
        // with no separator. The tag keeps the whole list so the viewer can page through every
        // image.
        if(file_logs != null && file_logs.size() > 0) {
            imageAuthorizes.setTag(file_logs);
            Picasso.get()
                    .load(Uri.parse(file_logs.get(0).getFl_full_path() + file_logs.get(0).getFl_system_file_name()))
                    .into(imageAuthorizes, new Callback() {
                        @Override
                        public void onSuccess() {
                            // The click handler is attached only after a successful load, so the
                            // default placeholder is not tappable.
                            imageAuthorizes.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    Intent intent = new Intent(activity, PhotoViewFragmentActivity.class);
                                    intent.putExtra("paths", new Gson().toJson(((List<File_Log_array>)imageAuthorizes.getTag())));
                                    activity.startActivity(intent);
                                }
                            });
                        }

                        @Override
                        public void onError(Exception e) {
                            imageAuthorizes.setImageResource(R.drawable.space4car_default_image_horizontal);
                        }
                    });
        } else {
            imageAuthorizes.setImageResource(R.drawable.space4car_default_image_horizontal);
        }

        btn_fastOrder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Index 2 is passed as startIndex along with m_asad_id, and this dialog closes
                // after the fragment replacement.
                Fragment authorizedStoreFragment = new AuthorizedStoreTabFragment();
                Bundle bundle = new Bundle();
                bundle.putString("m_asad_id", m_asad_id);
                bundle.putInt("startIndex",2);
                authorizedStoreFragment.setArguments(bundle);
                ((MainActivity)activity).replaceFragment(authorizedStoreFragment);
                dialog.dismiss();
            }
        });

        btn_NotReminded.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    public void setDialogListener(DialogDonationListener listener){
        this.listener = listener;
    }
}
