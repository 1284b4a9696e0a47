/*
 * Lists a member's smart-parking bills and, for each, lets the user pay or leave the lot. The
 * constructor copies the entries, and onBindViewHolder fills a row according to sppd_type. Types 1
 * and 2 show an amount and open ParkingFeeChooseFragment with a JSON request object. Type 3 shows
 * a serial number, an optional discount, photos and a navigation button. Its button asks to
 * confirm the exit and then calls the exit API through exitDialog and mParkingExit. The context is
 * cast to MainActivity and Activity, so the adapter must be created with that activity.
 */
package com.app.uparking.MemberRecord.ViewPagerTabLayout;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.app.uparking.API.ParkingEntranceOrExitApi;
import com.app.uparking.CALLBACK_LISTENER.ApiResponseListener;
import com.app.uparking.CALLBACK_LISTENER.DialogListener;
import com.app.uparking.CustomUI.DialogMessage;
import com.app.uparking.CustomUI.ParkingPicture;
import com.app.uparking.DAO.BundleApiRequestKeyObject;
import com.app.uparking.DAO.Data_smart_parking;
import com.app.uparking.DAO.MemberRecord2.MemberRecord2Data;
import com.app.uparking.MainActivity;
import com.app.uparking.ParkingSpaceBookingManagement.ParkingFeeChooseFragment;
import com.app.uparking.Photos.PhotoViewFragmentActivity;
import com.app.uparking.R;
import com.app.uparking.UparkingConst;
import com.google.gson.Gson;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class RecyclerSmartParkingAdapter extends RecyclerView.Adapter<RecyclerSmartParkingAdapter.ViewHolder> implements View.OnClickListener
{
    private String TAG = RecyclerSmartParkingAdapter.class.getSimpleName();
    private Context mContext;
    /**
     * Only the non-null entries copied in the constructor; adapter positions index this list, not
     * the source record.
     */
    private List<Data_smart_parking> smart_parkingList;
    /**
     * Member token passed to the exit API when a type 3 row is confirmed.
     */
    private String token = "";
    private MemberRecord2Data mMemberRecord2Data;

    /**
     * Caches the row's views once per inflated item so binding only sets values.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder
    {
        private RelativeLayout relat_Smartparking;
        private ImageView img_ParkingView;
        private TextView tv_BillingCycle, tv_ParkingTime, tx_Amount,tv_Debug_id,tv_PlotsName,tv_Serial,tv_VipDiscount;
        private Button btn_ParkingPayment;
        private CharSequence defaultPaymentText;
        private LinearLayout btn_Navgation;
        public ViewHolder(View itemView) {
            super(itemView);
            tv_BillingCycle = (TextView) itemView.findViewById(R.id.tv_billing_cycle);
            tv_ParkingTime = (TextView) itemView.findViewById(R.id.tv_datetime);
            tx_Amount = (TextView) itemView.findViewById(R.id.tv_TotalAmount);
            tv_Debug_id = (TextView) itemView.findViewById(R.id.tv_debug_id);
            tv_PlotsName = (TextView)itemView.findViewById(R.id.tv_PlotsName);
            tv_Serial = (TextView)itemView.findViewById(R.id.tv_Serial);
            tv_VipDiscount = (TextView)itemView.findViewById(R.id.tv_VipDiscount);
            img_ParkingView = (ImageView) itemView.findViewById(R.id.imgView);
            btn_ParkingPayment = (Button) itemView.findViewById(R.id.btn_Payment);
            // Keeps the layout's own label so binding can restore it after a type 3 row replaced
            // it with the exit label.
            defaultPaymentText = btn_ParkingPayment.getText();
            btn_Navgation = (LinearLayout)itemView.findViewById(R.id.btn_Navgation);
            relat_Smartparking = (RelativeLayout)itemView.findViewById(R.id.relat_Smartparking);
        }
    }

    @Override
    public void onClick(View view)
    {

    }

    /**
     * Builds the row list from the record; a null record or a null smart-parking list gives an
     * empty adapter with getItemCount 0.
     */
    public RecyclerSmartParkingAdapter(Context context,MemberRecord2Data memberRecord2Data,String token)
    {
        this.mContext = context;
        this.token = token;
        this.mMemberRecord2Data = memberRecord2Data;
        this.smart_parkingList = new ArrayList<>();
        if (memberRecord2Data != null && memberRecord2Data.getData_smart_parking() != null)
        {
            for (int i = 0, size = memberRecord2Data.getData_smart_parking().size(); i < size; i++)
            {
                // Null entries are skipped, so the list size can be smaller than the source size.
                if (memberRecord2Data.getData_smart_parking().get(i) != null)
                {
                    this.smart_parkingList.add(memberRecord2Data.getData_smart_parking().get(i));
                }
            }
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.smart_parking_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position)
    {
        final Data_smart_parking data_smart_parking = this.smart_parkingList.get(position);
        // Rows are recycled, so state that a type 3 row changes (button text, hidden amount, image
        // tag and click handler) is reset first; otherwise it would leak into a type 1 or 2 row.
        holder.btn_ParkingPayment.setVisibility(View.VISIBLE);
        holder.btn_ParkingPayment.setText(holder.defaultPaymentText);
        holder.tx_Amount.setVisibility(View.VISIBLE);
        holder.img_ParkingView.setVisibility(View.VISIBLE);
        holder.img_ParkingView.setTag(null);
        holder.img_ParkingView.setOnClickListener(null);

        holder.tv_Debug_id.setText(data_smart_parking.getPlate_no());
        StringBuilder sb = new StringBuilder();

        // Builds one line per billing item. Type 3 shows only the cycle, while other types add a
        // space, the amount and the currency unit. For example, two items give "A 50元\nB 30元\n"
        // before trimming.
        for (int i = 0; i < data_smart_parking.getItems().length; i++)
        {
            if(data_smart_parking.getSppd_type() == 3)
            {
                if(data_smart_parking.getItems().length == 1)
                {
                    sb.append(data_smart_parking.getItems()[i].getBilling_cycle());
                }else
                {
                    sb.append(data_smart_parking.getItems()[i].getBilling_cycle()).append("\n");
                }
            } else
            {
                if(data_smart_parking.getItems().length == 1)
                {
                    sb.append(data_smart_parking.getItems()[i].getBilling_cycle()).append(" ")
                            .append(data_smart_parking.getItems()[i].getAmount()).append("元");
                }else
                {
                    sb.append(data_smart_parking.getItems()[i].getBilling_cycle()).append(" ")
                            .append(data_smart_parking.getItems()[i].getAmount()).append("元")
                            .append("\n");
                }
            }
        }
        // trim removes the trailing newline left by the last item when there are several.
        holder.tv_BillingCycle.setText(sb.toString().trim());
        // due_time is in seconds and is multiplied by 1000 for Date, which takes milliseconds;
        // "1700000000" becomes 1700000000000.
        long timestampLong = Long.valueOf(data_smart_parking.getDue_time()) * 1000;
        SimpleDateFormat sdformat = new SimpleDateFormat("yyyy-MM-dd HH:mm",  Locale.CHINA);
        Date d1 = new Date(timestampLong);
        String due_time = sdformat.format(d1);

        holder.tv_PlotsName.setText(data_smart_parking.getParkingLotName());
        holder.tx_Amount.setText("NT "+String.valueOf(data_smart_parking.getAmount()));
        holder.tv_Serial.setVisibility(View.GONE);

        // Only type 1 shows the payment deadline, type 2 hides it, and type 3 replaces the amount
        // with serial, discount, photos and navigation.
        if(data_smart_parking.getSppd_type() == 1)
        {
            holder.img_ParkingView.setImageResource(R.drawable.s4c_x_futeck);
            holder.tv_ParkingTime.setVisibility(View.VISIBLE);
            holder.btn_Navgation.setVisibility(View.GONE);
            holder.tv_VipDiscount.setVisibility(View.GONE);
            holder.tv_ParkingTime.setText("繳費截止日期 : "+due_time);
        }
        else if (data_smart_parking.getSppd_type() == 2)
        {
            holder.img_ParkingView.setImageResource(R.drawable.s4c_x_24tps);
            holder.tv_ParkingTime.setVisibility(View.GONE);
            holder.btn_Navgation.setVisibility(View.GONE);
            holder.tv_VipDiscount.setVisibility(View.GONE);
        }
        else if(data_smart_parking.getSppd_type() == 3)
        {
            holder.img_ParkingView.setImageResource(R.drawable.s4c_x_futeck);
            holder.tv_ParkingTime.setVisibility(View.GONE);
            holder.tv_BillingCycle.setVisibility(View.VISIBLE);
            holder.tx_Amount.setVisibility(View.GONE);
            holder.btn_Navgation.setVisibility(View.VISIBLE);
            holder.tv_Serial.setVisibility(View.VISIBLE);

            // An empty discount description hides the VIP line; otherwise the text is shown as is.
            if(data_smart_parking.getDiscount_desc().equals("")){
                holder.tv_VipDiscount.setVisibility(View.GONE);
            }else
            {
                holder.tv_VipDiscount.setVisibility(View.VISIBLE);
                holder.tv_VipDiscount.setText(data_smart_parking.getDiscount_desc());
            }

            holder.btn_ParkingPayment.setText("出場通知易停網查繳停車費");
            holder.tv_Serial.setText("單號："+data_smart_parking.getSerial());

            // Photos are used only when the entry has at least one file log; otherwise the lot
            // picture path below runs.
            if(data_smart_parking.getFile_logs_array() != null && data_smart_parking.getFile_logs_array().size() > 0 )
            {
                // The view stays hidden until Picasso reports success or failure, so no stale
                // image from a recycled row shows while loading.
                holder.img_ParkingView.setVisibility(View.GONE);
                // The whole file log list is stored on the view so the click handler can pass
                // every photo, not just the first.
                holder.img_ParkingView.setTag(data_smart_parking.getFile_logs_array());
                holder.img_ParkingView.setOnClickListener(this);

                // The thumbnail URL is the first log's full path joined with its thumbnail file
                // name.
                Picasso.get().load(Uri.parse(data_smart_parking.getFile_logs_array().get(0).getFl_full_path()+data_smart_parking.getFile_logs_array().get(0).getFl_system_file_name_thumb())).into(holder.img_ParkingView, new Callback() {
                    @Override
                    public void onSuccess() {
                        holder.img_ParkingView.setVisibility(View.VISIBLE);

                    }

                    @Override
                    public void onError(Exception e) {
                        // A failed load falls back to the default horizontal image and still makes
                        // the view visible.
                        holder.img_ParkingView.setImageResource(R.drawable.space4car_default_image_horizontal);
                        holder.img_ParkingView.setVisibility(View.VISIBLE);
                    }
                });

                // This handler replaces the one set just above; it sends the tagged list to
                // PhotoViewFragmentActivity as JSON under "paths".
                holder.img_ParkingView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        Intent intent = new Intent(mContext, PhotoViewFragmentActivity.class);
                        intent.putExtra("paths",new Gson().toJson(holder.img_ParkingView.getTag()));
                        mContext.startActivity(intent);

                    }
                });
            }else
            {
                // Without photos, the lot name and image view are handed to ParkingPicture.
                ParkingPicture parkingPicture = new ParkingPicture(mContext,data_smart_parking.getParkingLotName(),holder.img_ParkingView);
            }
        }

        // The type is captured at bind time for the click handler below.
        final int sppdType = data_smart_parking.getSppd_type();
        holder.btn_Navgation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                navigateToDestination(data_smart_parking.getParkingLotName());
            }
        });

        holder.btn_ParkingPayment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                // Type 3 rows confirm an exit; every other type goes to fee payment.
                if(data_smart_parking.getSppd_type() == 3)
                {
                    exitDialog("我要出場","","取消","是否確定出場?",data_smart_parking.getSerial());
                }else
                {
                    // Stays empty for any type other than 1 or 2.
                    String productName ="";
                    if(sppdType == 1)
                    {
                        productName = "新北市智慧停車費代收，車牌"+data_smart_parking.getPlate_no()+"，單號"+data_smart_parking.getSerial();
                    }else if(sppdType == 2)
                    {
                        productName = "永固便利停車場代收，車牌"+data_smart_parking.getPlate_no()+"，單號"+data_smart_parking.getSerial();
                    }

                    // Stored in a shared static field before the fragment is swapped in.
                    UparkingConst.plate_no_for_smartparking =data_smart_parking.getPlate_no();
                    Fragment mParkingFeeChooseFragment = new ParkingFeeChooseFragment();
                    Bundle bundle = new Bundle();
                    BundleApiRequestKeyObject mBundleApiRequestKeyObject = new BundleApiRequestKeyObject();
                    Gson gson = new Gson();
                    mBundleApiRequestKeyObject.setIs_booking(false);
                    mBundleApiRequestKeyObject.setBarcode_url("");

                    mBundleApiRequestKeyObject.setBooking_id(data_smart_parking.getSerial());
                    mBundleApiRequestKeyObject.setProduct_name(productName);
                    mBundleApiRequestKeyObject.setSppd_type(sppdType);
                    // The amount is text; Integer.parseInt throws NumberFormatException unless it
                    // is a plain integer.
                    mBundleApiRequestKeyObject.setAmount(Integer.parseInt(data_smart_parking.getAmount()));
                    // The request object travels to the fragment as a JSON string under
                    // "BundleKeyObject".
                    bundle.putString("BundleKeyObject", gson.toJson(mBundleApiRequestKeyObject));
                    mParkingFeeChooseFragment.setArguments(bundle);
                    ((MainActivity) mContext).replaceFragment(mParkingFeeChooseFragment);
                }
            }
        });
    }



    @Override
    public int getItemCount()
    {
        return smart_parkingList.size();
    }

    //出場確認Dialog
    private void exitDialog(String button1Text, String button2Text, String button3Text,String message,final String serial)
    {
        // The context is cast to Activity; only the positive button acts, running the exit with
        // the adapter's token and the row's serial.
        DialogMessage dialog = new DialogMessage((Activity) mContext,"出場提醒",message,button1Text,button2Text,button3Text,true);
        dialog.setDialogListener(new DialogListener() {
            @Override
            public void onPositiveClick() {
                mParkingExit(token,serial);
            }
            @Override
            public void onNeutralButton() {
            }
            @Override
            public void onNegativeClick() {
            }
        });
    }

    /**
     * Shows the progress dialog, registers the callback and then starts the exit call; the
     * listener must be set before mParkingExit_execute.
     */
    private void mParkingExit(String memberToken,String serial)
    {
        ((MainActivity) mContext).showProgressDialog();
        ParkingEntranceOrExitApi mParkingEntranceOrExitApi = new ParkingEntranceOrExitApi(mContext);
        mParkingEntranceOrExitApi.setApiReponseListener(new ApiResponseListener() {
            @Override
            public void onCompleted(JSONObject response) {
                ((MainActivity) mContext).hideProgressDialog();

                // The progress dialog is already hidden before parsing, so a JSONException only
                // prints its trace.
                try {
                    // A result of "1" replaces the screen with a new PaymentListFragment so the
                    // list reloads, then reports success.
                    if(response.getString("result").equals("1"))
                    {
                        ((MainActivity) mContext).replaceFragment(new PaymentListFragment());
                        UparkingConst.dialogMessage(mContext,"操作提醒", "出場成功", "確定", "", "0");
                    }
                    else
                    {
                        // Any other result shows the server's own title and description.
                        UparkingConst.dialogMessage(mContext,response.getString("title"), response.getString("description"), "確定", "", "0");
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String title, String description) {

                ((MainActivity) mContext).hideProgressDialog();
                // Transport errors are shown with the title and description supplied by the API.
                UparkingConst.dialogMessage(mContext,title, description, "確定", "", "0");
            }
        });
        mParkingEntranceOrExitApi.mParkingExit_execute(memberToken,serial);
    }

    /**
     * Geocodes the lot name and starts turn-by-turn navigation in Google Maps.
     */
    private void navigateToDestination(String destination) {
        Geocoder geocoder = new Geocoder(mContext);
        List<Address> addresses;
        Uri gmmIntentUri = null;

        try {
            // Only the first match is requested; no match leaves the click without effect.
            addresses = geocoder.getFromLocationName(destination, 1);
            if (addresses != null && addresses.size() > 0) {
                double latitude = addresses.get(0).getLatitude();
                double longitude = addresses.get(0).getLongitude();
                // Builds a navigation URI from the coordinates, e.g.
                // "google.navigation:q=25.03,121.56".
                gmmIntentUri = Uri.parse("google.navigation:q="+ latitude + "," + longitude);
                Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                // Make the Intent explicit by setting the Google Maps package
                mapIntent.setPackage("com.google.android.apps.maps");

                // Attempt to start an activity that can handle the Intent
                if (mapIntent.resolveActivity(mContext.getPackageManager()) != null) {
                    // Started only when an installed activity resolves the intent, so a device
                    // without Maps does nothing instead of throwing.
                    mContext.startActivity(mapIntent);
                }
            }
        } catch (IOException e) {
            // Geocoder lookup failures such as no network are printed and otherwise ignored.
            e.printStackTrace();
        }
    }
}
