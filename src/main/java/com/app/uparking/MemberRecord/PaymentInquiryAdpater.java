/*
 * Lists a Payment response's unpaid parking records as cards with a pay button, an optional
 * barcode link, the entry time, an amount and photos. Each bind sets every button's visibility
 * again, then branches on the record's barcode list, plot type and photo logs. The pay button
 * opens BookingDetailsFragment through MainActivity, with a plate confirmation dialog first for
 * plot type "302", so the context must be a MainActivity. Picasso loads the first photo's
 * thumbnail into the main image. For the second photo it first loads the bitmap to size the plate
 * view, then loads it into that view.
 */
package com.app.uparking.MemberRecord;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.app.uparking.CALLBACK_LISTENER.DialogListener;
import com.app.uparking.CustomUI.DialogMessage;
import com.app.uparking.DAO.MemberRecord2.Data;
import com.app.uparking.DAO.MemberRecord2.Unpaid_barcode_array;
import com.app.uparking.DAO.Payment;
import com.app.uparking.DAO.Payment_data;
import com.app.uparking.MainActivity;
import com.app.uparking.ParkingSpaceBookingManagement.BookingDetailsFragment;
import com.app.uparking.ParkingSpaceBookingManagement.DAO.File_Log_array;
import com.app.uparking.ParkingSpaceBookingManagement.DAO.Pkspace_data;
import com.app.uparking.ParkingSpaceBookingManagement.DAO.Plots_data;
import com.app.uparking.Photos.PhotoViewFragmentActivity;
import com.app.uparking.R;
import com.app.uparking.UparkingConst;
import com.google.gson.Gson;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.ArrayList;
import java.util.List;

public class PaymentInquiryAdpater extends RecyclerView.Adapter<PaymentInquiryAdpater.ViewHolder> {
    private Payment mPayment;
    private Context mContext;
    private Data MemberRecordData;
    /**
     * Shared by all rows; each barcode click overwrites it before use.
     */
    private Uri uri;
    private List<Payment_data> paymentList;
    private String search_keyString;

    public PaymentInquiryAdpater(Context context, Payment paymentData, String keyStrings) {
        this.mContext = context;
        this.mPayment = paymentData;
        this.search_keyString = keyStrings;
        paymentList = new ArrayList<>();
        // With null data the list stays empty. Null entries are skipped, and each non-null entry
        // is kept only when the Payment's single plate number equals keyStrings, so the test gives
        // the same result for every entry.
        if (paymentData.getData() != null) {
            for (int i = 0, count = paymentData.getData().size(); i < count; i++) {
                if (null != paymentData.getData().get(i))
                    if (paymentData.getPlate_number().equals(keyStrings)) paymentList.add(mPayment.getData().get(i));
            }
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflating with a null parent means the layout root's own layout parameters are not
        // applied to the card.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.member_item_layout, null);
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }
    /**
     * Builds the confirmation dialog and passes the arguments to
     * BookingDetailsFragment.newInstance in the same order when the positive button is pressed;
     * the negative and neutral buttons do nothing.
     */
    private void checkPlateNoDialog(Plots_data plots_data, Pkspace_data pkspace_data, String m_bkl_estimate_point, String m_bkl_estimate_free_point_int, String endDate, String m_bkl_total_time, String totalPrice, String m_bkl_id, String dialogMessage){
        DialogMessage dialogMessage1 = new DialogMessage((MainActivity) mContext, "車牌確認", "請確認照片上的車牌是否正確，若誤繳，則將酌收退費手續費100元。", "確定付款", "取消", null ,null) ;
        dialogMessage1.setDialogListener(new DialogListener() {
            @Override
            public void onPositiveClick() {
                ((MainActivity)mContext).addFragment(BookingDetailsFragment.newInstance(null,plots_data,pkspace_data,m_bkl_estimate_point,m_bkl_estimate_free_point_int,endDate,m_bkl_total_time,totalPrice,m_bkl_id, dialogMessage)) ;
            }
            @Override public void onNegativeClick() { }
            @Override public void onNeutralButton() { }
        });
    }
    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // Indexes the full data list of mPayment, the same list getItemCount counts.
        Payment_data paymentData = mPayment.getData().get(position);
        // Every button's visibility is set on each bind because holders are recycled; of the
        // action buttons only the pay button is shown here.
        holder.btn_ParkingPayment.setVisibility(View.VISIBLE);
        holder.btn_Extension_of_time.setVisibility(View.GONE);
        holder.btn_In_or_Out.setVisibility(View.GONE);
        holder.btnDeleteParkinglot.setVisibility(View.GONE);
        holder.btn_Device_Controller.setVisibility(View.GONE);
        holder.btn_InPlots.setVisibility(View.GONE);
        if (UparkingConst.DEBUG(mContext)) {
            holder.tv_Debug_id.setVisibility(View.VISIBLE);
            holder.tv_Debug_id.setText(paymentData.getM_pk_id());
        } else {
            holder.tv_Debug_id.setVisibility(View.GONE);
        }

        if (paymentData.getUnpaid_barcode_array() != null && paymentData.getUnpaid_barcode_array().size() > 0) {
            holder.btn_BarCode.setVisibility(View.VISIBLE);
            // Only the first barcode entry is checked: the button stays visible only when its URL
            // is non-empty and its trade platform is "15", and it is hidden otherwise.
            if (!paymentData.getUnpaid_barcode_array().get(0).getBarcode_url().equals("") && (paymentData.getUnpaid_barcode_array().get(0).getM_dpt_trade_platform().equals("15"))) {
                String barcodeurl = paymentData.getUnpaid_barcode_array().get(0).getBarcode_url();
                holder.btn_BarCode.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (!barcodeurl.toLowerCase().contains("http://") && !barcodeurl.toLowerCase().contains("https://")) {
                            uri = Uri.parse("https://" + barcodeurl);
                        } else {
                            uri = Uri.parse(barcodeurl);
                        }
                        Intent browseIntent = new Intent(Intent.ACTION_VIEW, uri);
                        // resolveActivity returns null when no installed app can open the URI; the
                        // error dialog is shown instead of calling startActivity, which would
                        // throw ActivityNotFoundException.
                        if (mContext != null && browseIntent.resolveActivity(mContext.getPackageManager()) != null) {
                            mContext.startActivity(browseIntent);
                        } else {
                            UparkingConst.dialogMessage(mContext, "超商條碼異常", "您選擇的超商條碼異常，建議使用其他第三方支付。", "確定", "", "0");
                        }
                    }
                });
            } else {
                holder.btn_BarCode.setVisibility(View.GONE);
            }
        } else {
            holder.btn_BarCode.setVisibility(View.GONE);
        }
        holder.tv_PlotsName.setText(paymentData.getPlots_data().getM_plots_name());
        holder.tv_PlotsNumber.setVisibility(View.GONE);
        holder.tv_parkingType.setVisibility(View.VISIBLE);
        // Only "301" gets the first label; every other plot type, "302" included, gets the second.
        if (paymentData.getPlots_data().getM_plots_type().equals("301")) {
            holder.tv_parkingType.setText("自助計費");
        } else {
            holder.tv_parkingType.setText("車辨記錄");
        }
        holder.tv_ParkingTime.setText(paymentData.getM_bkl_start_date() + " " + paymentData.getM_bkl_start_time() + " 進場");
        holder.tx_Amount.setText("NT " + paymentData.getM_bkl_estimate_total_point());
        // Clears any listener left from a recycled row; a new one is attached only after the
        // thumbnail loads.
        holder.img_ParkingView.setOnClickListener(null);
        if (null != paymentData.getFile_logs_array() && paymentData.getFile_logs_array().size() > 0) {
            holder.img_ParkingView.setTag(paymentData.getFile_logs_array());
            // The thumbnail URL is the first log's full path followed by its thumbnail file name;
            // on a load error the default image is shown and the main image stays unclickable.
            Picasso.get().load(Uri.parse(paymentData.getFile_logs_array().get(0).getFl_full_path() + paymentData.getFile_logs_array().get(0).getFl_system_file_name_thumb()))
                    .into(holder.img_ParkingView, new Callback() {
                        @Override
                        public void onSuccess() {
                            holder.img_ParkingView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    Intent intent = new Intent(mContext, PhotoViewFragmentActivity.class);
                                    // The whole photo log list goes to the viewer as JSON under
                                    // "paths".
                                    intent.putExtra("paths", new Gson().toJson(paymentData.getFile_logs_array()));
                                    mContext.startActivity(intent);
                                }
                            });
                        }
                        @Override public void onError(Exception e) { holder.img_ParkingView.setImageResource(R.drawable.space4car_default_image_horizontal); }
                    });

            // The zoom button opens the same viewer whether or not the thumbnail loaded.
            holder.imgBtn_ZoomIn.setVisibility(View.VISIBLE);
            holder.imgBtn_ZoomIn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(mContext, PhotoViewFragmentActivity.class);
                    intent.putExtra("paths", new Gson().toJson(paymentData.getFile_logs_array()));
                    mContext.startActivity(intent);
                }
            });
            if (paymentData.getFile_logs_array().size()>1){
                // The second log uses its full file name rather than its thumbnail name.
                String secondary = paymentData.getFile_logs_array().get(1).getFl_full_path()+paymentData.getFile_logs_array().get(1).getFl_file_name();
                // Kept in a holder field because Picasso holds a Target only by a weak reference,
                // so a local Target could be garbage-collected before the load finishes; each bind
                // replaces it.
                holder.plateNoTarget = new Target() {
                    @Override
                    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                        // Width follows the bitmap's proportions at a height of 150. For example,
                        // a 400x200 bitmap gives a ratio of 2.0 and a width of 300; the view's
                        // height is not changed here.
                        float aspectRatio = (float) bitmap.getWidth()/(float)bitmap.getHeight();
                        int width = calculateWidthForDesiredHeight(150, aspectRatio);
                        ViewGroup.LayoutParams layoutParams = holder.imgView_PlateNo.getLayoutParams();
                        layoutParams.width = width;
                        holder.imgView_PlateNo.setLayoutParams(layoutParams);
                        // Loads the same URL again into the view once its width has been set.
                        Picasso.get().load(secondary).into( holder.imgView_PlateNo);
                        holder.imgView_PlateNo.setVisibility(View.VISIBLE);
                    }
                    @Override
                    public void onBitmapFailed(Exception e, Drawable errorDrawable) {
                        holder.imgView_PlateNo.setVisibility(View.GONE);
                    }
                    @Override public void onPrepareLoad(Drawable placeHolderDrawable) { }
                };
                loadImageSize(secondary, holder.plateNoTarget);
            }else{
                holder.imgView_PlateNo.setVisibility(View.GONE);
            }
        } else {
            holder.img_ParkingView.setImageResource(R.drawable.space4car_default_image_horizontal);
            // With no photos, the zoom button and the plate image are hidden.
            holder.imgBtn_ZoomIn.setVisibility(View.GONE);
            holder.imgView_PlateNo.setVisibility(View.GONE);
        }

        holder.btn_ParkingPayment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Type "302" goes through the plate confirmation dialog, and any other type opens
                // the details fragment directly. Both paths pass the end date and time, the total
                // time, the start date and time, the booking id and the vehicle's plate number.
                if (paymentData.getPlots_data().getM_plots_type().equals("302")){
                    checkPlateNoDialog(paymentData.getPlots_data(),paymentData.getPkspace_data(),paymentData.getM_bkl_estimate_point(),paymentData.getM_bkl_estimate_free_point_int(),paymentData.getM_bkl_end_date() + " " + paymentData.getM_bkl_end_time(),paymentData.getM_bkl_total_time(),paymentData.getM_bkl_start_date() + " " + paymentData.getM_bkl_start_time(),paymentData.getM_bkl_id(), paymentData.getVehicle_data().getM_ve_plate_no());
                }else{
                    ((MainActivity) mContext).addFragment(BookingDetailsFragment.newInstance(null, paymentData.getPlots_data(), paymentData.getPkspace_data(), paymentData.getM_bkl_estimate_point(), paymentData.getM_bkl_estimate_free_point_int(), paymentData.getM_bkl_end_date() + " " + paymentData.getM_bkl_end_time(), paymentData.getM_bkl_total_time(), paymentData.getM_bkl_start_date() + " " + paymentData.getM_bkl_start_time(), paymentData.getM_bkl_id(), paymentData.getVehicle_data().getM_ve_plate_no()));
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // Counts every record in the response, not the filtered paymentList.
        return mPayment.getData().size();
    }

    /**
     * Static, so it holds no reference to the adapter; each view is looked up once and reused
     * across binds.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView img_ParkingView;
        private TextView tv_PlotsName;
        private TextView tv_PlotsNumber;
        private TextView tv_ParkingTime;
        private TextView tx_Amount;
        private TextView tv_parkingType;
        private TextView tv_Debug_id;
        private Button btn_ParkingPayment, btn_Extension_of_time, btn_In_or_Out, btnDeleteParkinglot, btn_Device_Controller, btn_BarCode,btn_InPlots;
        private ImageView imgView_PlateNo;
        private ImageButton imgBtn_ZoomIn;
        /**
         * Holds a strong reference to the current plate-size target for the lifetime of the bind.
         */
        private Target plateNoTarget;

        public ViewHolder(View view) {
            super(view);
            tv_PlotsName = view.findViewById(R.id.tv_Plots_name);
            tv_PlotsNumber = view.findViewById(R.id.tv_pk_number);
            tv_ParkingTime = view.findViewById(R.id.tv_datetime);
            tx_Amount = view.findViewById(R.id.tv_TotalAmount);
            tv_Debug_id = view.findViewById(R.id.tv_debug_id);
            tv_parkingType = view.findViewById(R.id.tv_parkingType);
            btn_ParkingPayment = view.findViewById(R.id.btn_Payment);
            btn_Extension_of_time = view.findViewById(R.id.btn_Extension_of_time);
            btn_In_or_Out = view.findViewById(R.id.btn_In_or_Out);
            btnDeleteParkinglot = view.findViewById(R.id.btnDeleteParkinglot);
            btn_Device_Controller = view.findViewById(R.id.btn_Device_Controller);
            btn_BarCode = view.findViewById(R.id.btn_BarCode);
            btn_InPlots = view.findViewById(R.id.btn_InPlots);
            img_ParkingView = view.findViewById(R.id.imgView);
            imgView_PlateNo = view.findViewById(R.id.imgView_PlateNo);
            imgBtn_ZoomIn = view.findViewById(R.id.imgBtn_ZoomIn);
        }
    }

    /**
     * The loaded bitmap arrives through the target's callbacks instead of being placed in a view.
     */
    private void loadImageSize(String path, Target target){
        Picasso.get().load(path).into(target);
    }

    /**
     * The cast truncates toward zero, so a ratio of 1.333 gives 199 rather than 200.
     */
    private int calculateWidthForDesiredHeight(int desiredHeight, float aspectRatio) {
        return (int) (desiredHeight * aspectRatio);
    }
}
