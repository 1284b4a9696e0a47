/*
 * Lists the smart-parking fee records carried in a Payment as RecyclerView rows, each with a
 * button that opens ParkingFeeChooseFragment to pay that fee. The constructor keeps non-null
 * records only when the payment's plate number equals the search key. onBindViewHolder formats
 * each row's billing cycles, due time, amount and lot image. On click, it stores the plate in the
 * static UparkingConst.plate_no_for_smartparking and passes a BundleApiRequestKeyObject,
 * serialized as JSON, into the new fragment's arguments. The context given to the constructor must
 * be a MainActivity, because the click handler casts it to switch fragments.
 */
package com.app.uparking.MemberRecord;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.app.uparking.DAO.BundleApiRequestKeyObject;
import com.app.uparking.DAO.Data_smart_parking;
import com.app.uparking.DAO.Payment;
import com.app.uparking.MainActivity;
import com.app.uparking.ParkingSpaceBookingManagement.ParkingFeeChooseFragment;
import com.app.uparking.R;
import com.app.uparking.UparkingConst;
import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class SmartParkingAdapter extends RecyclerView.Adapter<SmartParkingAdapter.ViewHolder> implements View.OnClickListener
{
    private List<Data_smart_parking> smart_parkingList;
    private Context mContext;
    private Payment mPayment;
    private String search_keyString;

    public SmartParkingAdapter(Context context, Payment payment, String search_key)
    {
        this.mContext = context;
        this.mPayment = payment;
        this.search_keyString = search_key;
        smart_parkingList = new ArrayList<>();
        if (mPayment!=null) {
            if (mPayment.getData_smart_parking() != null) {

                for (int i = 0; i < mPayment.getData_smart_parking().size(); i++) {
                    if (mPayment.getData_smart_parking().get(i) != null) {
                        // The test compares the Payment's plate, not the record's, so either every
                        // non-null record is kept or none is. A null search_key gives an empty
                        // list.
                        if (mPayment.getPlate_number().equals(search_key)) {
                            smart_parkingList.add(mPayment.getData_smart_parking().get(i));
                        }
                    }
                }
            }
        }
    }

    @Override
    public int getItemCount()
    {
        return smart_parkingList.size();
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position)
    {
        final Data_smart_parking smartParking = smart_parkingList.get(position);

        // Holders are recycled, so the button is made visible again on every bind.
        holder.btn_ParkingPayment.setVisibility(View.VISIBLE);
        holder.tv_Debug_id.setText(smartParking.getPlate_no());

        StringBuilder mStringBuilder = new StringBuilder();
        // A single item gets no newline. With several items, each line ends in "\n" and trim()
        // removes the last one, so "A 30元\nB 40元\n" becomes "A 30元\nB 40元".
        for (int i = 0; i < smartParking.getItems().length; i++)
        {
            if (smartParking.getItems().length == 1)
            {
                mStringBuilder.append(smartParking.getItems()[i].getBilling_cycle() + " " +smartParking.getItems()[i].getAmount() + "元");
            } else
            {
                mStringBuilder.append(smartParking.getItems()[i].getBilling_cycle() + " " +smartParking.getItems()[i].getAmount() + "元"+"\n");
            }
        }
        holder.tv_BillingCycle.setText(mStringBuilder.toString().trim());

        // due_time is seconds since the epoch held as text; it is multiplied into milliseconds for
        // Date. Non-numeric text throws NumberFormatException. The pattern is formatted in the
        // device's default time zone.
        long times = Long.valueOf(smartParking.getDue_time())*1000;
        Date date = new Date(times);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm",
                Locale.CHINA);
        String dateString = sdf.format(date);

        holder.tx_Amount.setText("NT "+smartParking.getAmount());
        holder.tv_PlotsName.setText(smartParking.getParkingLotName());

        // Types other than 1 and 2 change neither the image nor the due-date visibility, so a
        // recycled row keeps whatever the previous bind set.
        if (smartParking.getSppd_type() ==1)
        {
            holder.img_ParkingView.setImageResource(R.drawable.s4c_x_futeck);
            holder.tv_ParkingTime.setVisibility(View.VISIBLE);
            holder.tv_ParkingTime.setText("繳費截止日期 : "+dateString);
        }else if (smartParking.getSppd_type() ==2)
        {
            holder.tv_ParkingTime.setVisibility(View.GONE);
            holder.img_ParkingView.setImageResource(R.drawable.s4c_x_24tps);
        }


        final int sppdType =smartParking.getSppd_type();

        holder.btn_ParkingPayment.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                String mDummyBooking_Id = "";
                String mProductName = "";

                // For any other type, the product name stays empty.
                if (sppdType == 1)
                {
                    mProductName = "新北市智慧停車費代收，車牌"+smartParking.getPlate_no()+"，單號"+smartParking.getSerial();
                }else if (sppdType == 2)
                {
                    mProductName = "永固便利停車場代收，車牌"+smartParking.getPlate_no()+"，單號"+smartParking.getSerial();
                }

                // Written to a static field, so the plate stays available after this adapter and
                // row are gone.
                UparkingConst.plate_no_for_smartparking = smartParking.getPlate_no();

                ParkingFeeChooseFragment mParkingFeeChooseFragment = new ParkingFeeChooseFragment();
                Bundle bundle = new Bundle();
                BundleApiRequestKeyObject mBundleApiRequestKeyObject = new BundleApiRequestKeyObject();
                Gson gson = new Gson();

                mBundleApiRequestKeyObject.setIs_booking(false);
                mBundleApiRequestKeyObject.setBarcode_url(mDummyBooking_Id);
                mBundleApiRequestKeyObject.setBooking_id(smartParking.getSerial());
                mBundleApiRequestKeyObject.setProduct_name(mProductName);
                mBundleApiRequestKeyObject.setSppd_type(sppdType);
                // The amount text must be an integer; a value such as "30.5" throws
                // NumberFormatException here.
                mBundleApiRequestKeyObject.setAmount(Integer.parseInt(smartParking.getAmount()));
                // The target fragment reads the request object from the "BundleKeyObject" key as
                // JSON.
                bundle.putString("BundleKeyObject", gson.toJson(mBundleApiRequestKeyObject));
                mParkingFeeChooseFragment.setArguments(bundle);
                ((MainActivity)mContext).replaceFragment(mParkingFeeChooseFragment);
            }
        });
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        // Inflating against the parent without attaching keeps the layout_width and layout_height
        // of the item's root view.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.smart_parking_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onClick(View v)
    {

    }


    /**
     * Each view is looked up once per inflated row, so binding only sets values on views already
     * found.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder
    {
        private Button btn_ParkingPayment;
        private TextView tv_BillingCycle;
        private TextView tv_ParkingTime;
        private RelativeLayout relat_Smartparking;
        private ImageView img_ParkingView;
        private TextView tv_Debug_id;
        private TextView tx_Amount;
        private TextView tv_PlotsName;

        public ViewHolder(View itemView)
        {
            super(itemView);
            tv_BillingCycle = (TextView) itemView.findViewById(R.id.tv_billing_cycle);
            tv_ParkingTime = (TextView) itemView.findViewById(R.id.tv_datetime);
            tx_Amount = (TextView) itemView.findViewById(R.id.tv_TotalAmount);
            tv_Debug_id = (TextView) itemView.findViewById(R.id.tv_debug_id);
            tv_PlotsName = (TextView) itemView.findViewById(R.id.tv_PlotsName);
            img_ParkingView = (ImageView) itemView.findViewById(R.id.imgView);
            btn_ParkingPayment = (Button) itemView.findViewById(R.id.btn_Payment);
            relat_Smartparking = (RelativeLayout) itemView.findViewById(R.id.relat_Smartparking);
        }
    }
}
