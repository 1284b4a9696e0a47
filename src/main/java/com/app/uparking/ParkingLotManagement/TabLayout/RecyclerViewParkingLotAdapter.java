/*
 * Shows a member's parking lots as rows in a RecyclerView and wires each row's actions. The
 * constructor and updateList flatten the DAO's data entries into one list of Plots_data, skipping
 * entries without plots data. onBindViewHolder fills a row with payment icons, verification
 * status, a thumbnail, the rating, the name and the address. It also hooks up three actions: open
 * the evaluation screen, open the edit fragment with the lot as JSON, and confirm a delete that
 * runs through DeleteApi and removes the row when it succeeds. The context is cast to MainActivity
 * for dialogs, snackbars and fragment navigation, so it must be one.
 */
package com.app.uparking.ParkingLotManagement.TabLayout;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.app.uparking.API.DeleteApi;
import com.app.uparking.CALLBACK_LISTENER.ApiResponseListener;
import com.app.uparking.CALLBACK_LISTENER.DialogListener;
import com.app.uparking.CustomUI.DialogMessage;
import com.app.uparking.DAO.MemberUparkingLotsInfoDAO;
import com.app.uparking.DAO.Plots_data;
import com.app.uparking.Evaluation.EvaluationFragment;
import com.app.uparking.MainActivity;
import com.app.uparking.ParkingLotManagement.AddParkingLotFragmentV2;
import com.app.uparking.Photos.PhotoViewFragmentActivity;
import com.app.uparking.R;
import com.app.uparking.UparkingConst;
import com.app.uparking.Util.UparkingUtil;
import com.google.gson.Gson;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Owns the row list, which the constructor and updateList fill, removeListItem shrinks, and
 * refreshHandler or removeListItem redraws.
 */
public class RecyclerViewParkingLotAdapter extends RecyclerView.Adapter<RecyclerViewParkingLotAdapter.ViewHolder> {
    private static final String TAG = RecyclerViewParkingLotAdapter.class.getSimpleName();
    /**
     * Bound to the main looper, so notifyDataSetChanged runs on the UI thread even when updateList
     * is called from another thread.
     */
    Handler refreshHandler;
    final Context mContext;
    /**
     * Final and only changed in place; its index is the adapter position used by binding and
     * deletion.
     */
    private final List<Plots_data> mListDataHeader = new ArrayList<>();
    /**
     * Sent with the delete request when the user confirms removing a lot.
     */
    String token;

    /**
     * Caches the views of one parking_lot_sharing_item row so binding does not repeat
     * findViewById.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder{
        private TextView lblpklName, lblPklAddress, lblPklSpaceTotalCnt2,
                tv_verification_chapter, tv_Evaluation_score;
        private ImageView imgVerification, imgEasyCard, imgiCash, imgiPass, imgPlot;
        private ImageButton btnEditLot, btnDelMyCar;
        private LinearLayout linear_Status;

        public ViewHolder(View view) {
            super(view);
            lblpklName = view.findViewById(R.id.lblPklName);
            lblPklAddress = view.findViewById(R.id.lblPklAddress);
            lblPklSpaceTotalCnt2 = view.findViewById(R.id.pkspace_total_cnt_2);
            tv_Evaluation_score = view.findViewById(R.id.tv_Evaluation_score);
            tv_verification_chapter = view.findViewById(R.id.tv_verification_chapter);
            imgVerification = view.findViewById(R.id.imgVerification);
            imgEasyCard = view.findViewById(R.id.imgEasyCard);
            imgiCash = view.findViewById(R.id.imgiCash);
            imgiPass = view.findViewById(R.id.imgiPass);
            imgPlot = view.findViewById(R.id.imgParkingSpace);
            btnEditLot = view.findViewById(R.id.btnEditLot);
            btnDelMyCar = view.findViewById(R.id.btnDelMyCar);
            linear_Status = view.findViewById(R.id.linear_Status);
        }
    }

    public RecyclerViewParkingLotAdapter(final Context context, MemberUparkingLotsInfoDAO memberUparkingLotsInfoDAO, String token){
        mContext = context;
        this.token = token;

        mContext.getSharedPreferences("LOGIN", Context.MODE_PRIVATE);
        UparkingUtil.GetMemberInfo(mContext).getMember_id();

        // Null data leaves the list empty, and entries whose plots data is null are skipped, so
        // getItemCount can be lower than the DAO's entry count.
        if(memberUparkingLotsInfoDAO.getData() != null){
            for(int i=0; i < memberUparkingLotsInfoDAO.getData().size(); i++){
                if(memberUparkingLotsInfoDAO.getData().get(i).getPlots_data() != null) {
                    mListDataHeader.add(memberUparkingLotsInfoDAO.getData().get(i).getPlots_data());
                }
            }
        }

        // Any message triggers a full redraw; the message content is not read.
        refreshHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                RecyclerViewParkingLotAdapter.this.notifyDataSetChanged();
                super.handleMessage(msg);
            }
        };

    }

    /**
     * Shows the progress dialog, registers the response listener, then starts the request. A
     * result of "1" removes the row at position. Code SCID0000000009 goes to
     * MainActivity.errorHandler, and other failures show a snackbar with the server description. A
     * transport error only hides the dialog.
     */
    public void delParkingLot(String token, String plots_Id, int position){
        if(mContext != null) ((MainActivity)(mContext)).showProgressDialog();
        DeleteApi deleteApi = new DeleteApi(mContext);
        deleteApi.setApiResponseListener_DelParkingLot(new ApiResponseListener() {
            @Override
            public void onCompleted(JSONObject jsonObjects) {
                if(mContext != null) ((MainActivity)(mContext)).hideProgressDialog();
                try {
                    // position is the index captured when the row was bound and the delete button
                    // was set up.
                    if (jsonObjects.getString("result").equals("1")) {
                        removeListItem(position);
                    } else {
                        // org.json getString throws when the key is absent, so a response without
                        // systemCode or description ends in the catch below with the generic
                        // failure message.
                        if(jsonObjects.getString("systemCode") != null &&
                                jsonObjects.getString("systemCode").equals("SCID0000000009")){
                            if(mContext != null) ((MainActivity)(mContext)).errorHandler("SCID0000000009");
                        }else{
                            if(mContext != null) ((MainActivity)(mContext)).mSnackbarMessage("停車場刪除失敗: " + jsonObjects.getString("description"));
                        }
                    }
                }catch (JSONException jsonEx){
                    if(mContext != null) ((MainActivity)(mContext)).mSnackbarMessage("停車場刪除失敗");
                }
            }

            @Override
            public void onError(String s, String s1) {
                if(mContext != null) ((MainActivity)(mContext)).hideProgressDialog();
            }
        });
        deleteApi.executeDelParkingLot(token, plots_Id);
    }

    @Override
    public int getItemCount(){
        return mListDataHeader.size();
    }

    /**
     * Each call resets every view it touches, including visibility, image and click listeners,
     * because holders are recycled across lots.
     */
    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final Plots_data plotsData = mListDataHeader.get(position);

        // The lot is stored on the view so the click listener reads it from the clicked view
        // rather than from the bound variable.
        holder.linear_Status.setTag(plotsData);

        boolean bEasyCardEnable, bICashEnable, bIPassEnable;
        // A flag equal to "1" shows the matching card icon; any other value hides it with GONE, so
        // the row collapses the space.
        if(plotsData.getM_plots_can_easycard().equals("1")){
            bEasyCardEnable = true;
        }else{
            bEasyCardEnable = false;
        }
        if(plotsData.getM_plots_can_icash20().equals("1")){
            bICashEnable = true;
        }else{
            bICashEnable = false;
        }
        if(plotsData.getM_plots_can_ipass().equals("1")){
            bIPassEnable = true;
        }else{
            bIPassEnable = false;
        }

        if(bEasyCardEnable){
            holder.imgEasyCard.setVisibility(View.VISIBLE);
        }else{
            holder.imgEasyCard.setVisibility(View.GONE);
        }

        if(bICashEnable){
            holder.imgiCash.setVisibility(View.VISIBLE);
        }else{
            holder.imgiCash.setVisibility(View.GONE);
        }

        if(bIPassEnable){
            holder.imgiPass.setVisibility(View.VISIBLE);
        }else{
            holder.imgiPass.setVisibility(View.GONE);
        }

        // Opens EvaluationFragment for this lot with evaluationType "0".
        holder.linear_Status.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Plots_data tmp = (Plots_data)view.getTag();
                Bundle arguments = new Bundle();
                arguments.putString("plots_id", tmp.getM_plots_id());
                arguments.putString("evaluationType", "0");

                EvaluationFragment fragment = new EvaluationFragment();
                fragment.setArguments(arguments);

                ((MainActivity)mContext).addFragment(fragment);
            }
        });

        holder.btnEditLot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle arguments = new Bundle();
                arguments.putString("editspace", "1");
                // The whole lot is serialized with Gson under pkslot_data, and editspace "1" marks
                // the fragment as editing rather than adding.
                arguments.putString("pkslot_data", new Gson().toJson(plotsData));

                AddParkingLotFragmentV2 fragment = new AddParkingLotFragmentV2();
                fragment.setArguments(arguments);

                ((MainActivity)mContext).addFragment(fragment);
            }
        });

        holder.btnDelMyCar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the positive button acts; the neutral and negative callbacks are empty, so
                // cancelling leaves the list unchanged.
                DialogMessage dialogMessage = new DialogMessage((MainActivity) mContext, "刪除您的停車場","您確定要刪除建立的停車場?","確定", "取消",null, null);
                dialogMessage.setDialogListener(new DialogListener() {
                    @Override
                    public void onPositiveClick() {
                        //按下確定後要做的動作程式
                        delParkingLot(token, plotsData.getM_plots_id(), position);
                    }
                    @Override
                    public void onNeutralButton() {
                    }

                    @Override
                    public void onNegativeClick() {
                    }
                });
            }
        });

        // Codes "2", "1" and "3" map to verified, verifying and failed labels, and any other value
        // shows the not-yet-verified label.
        if(plotsData.getM_plots_right_enable().equals("2")){
            holder.tv_verification_chapter.setText("認證成功");
        }else if(plotsData.getM_plots_right_enable().equals("1")){
            holder.tv_verification_chapter.setText("認證中");
        }else if(plotsData.getM_plots_right_enable().equals("3")){
            holder.tv_verification_chapter.setText("認證失敗");
        }else{
            holder.tv_verification_chapter.setText("尚未認證");
        }

        // The default picture is set first so a recycled row does not show the previous lot's
        // image while the thumbnail loads.
        holder.imgPlot.setImageResource(R.drawable.space4car_default_image_horizontal);

        // The thumbnail becomes clickable only after Picasso loads it successfully, when a
        // listener is attached.
        holder.imgPlot.setClickable(false);
        if(plotsData.getPlot_file_logs_array() != null && plotsData.getPlot_file_logs_array().size() > 0) {
            // The tag carries the whole file log list, which the click listener sends as JSON
            // under "paths" to the photo viewer.
            holder.imgPlot.setTag(plotsData.getPlot_file_logs_array());
            // The thumbnail URL is the first log entry's full path followed by its thumbnail file
            // name.
            Picasso.get().load(Uri.parse(plotsData.getPlot_file_logs_array().get(0).getFl_full_path() + plotsData.getPlot_file_logs_array().get(0).getFl_system_file_name_thumb())).into(holder.imgPlot, new Callback() {
                @Override
                public void onSuccess() {
                    holder.imgPlot.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(mContext, PhotoViewFragmentActivity.class);
                            intent.putExtra("paths", new Gson().toJson(holder.imgPlot.getTag()));
                            mContext.startActivity(intent);
                        }
                    });
                }

                @Override
                public void onError(Exception e) {
                    // A failed load falls back to the default picture, and no click listener is
                    // attached.
                    holder.imgPlot.setImageResource(R.drawable.space4car_default_image_horizontal);
                }
            });
        }else{
            // Cancels any pending Picasso request on this recycled view so it cannot later replace
            // the default picture.
            Picasso.get().cancelRequest(holder.imgPlot);
            holder.imgPlot.setImageResource(R.drawable.space4car_default_image_horizontal);
        }

        // The cast applies before the division, so odd ratings keep their half: a rating of 7
        // gives 3.5, and 9 gives 4.5.
        float evaluation_score = (float)plotsData.getM_plots_rating()/2;
        // Rounds half-up to one decimal place, so the score shows as "3.5" rather than a longer
        // float string.
        evaluation_score = new BigDecimal(evaluation_score).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
        holder.tv_Evaluation_score.setText(String.valueOf(evaluation_score));

        // In debug builds the lot id is appended after a comma, for example "Lot A,123".
        if(UparkingConst.DEBUG(mContext)){
            holder.lblpklName.setText(plotsData.getM_plots_name() + "," + plotsData.getM_plots_id());
        }else{
            holder.lblpklName.setText(plotsData.getM_plots_name());
        }
        // The address parts are concatenated with no separators, starting with the post code.
        holder.lblPklAddress.setText(plotsData.getM_plots_address_post_code() + plotsData.getM_plots_address_city() + plotsData.getM_plots_address_line1() + plotsData.getM_plots_address_line2() + plotsData.getM_plots_address_line3());

        String totalTmp;
        totalTmp = plotsData.getPkspace_cnt();
        holder.lblPklSpaceTotalCnt2.setText(totalTmp);
    }

    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.parking_lot_sharing_item, parent, false);
        return new ViewHolder(itemView);
    }

    /**
     * The index must be within the current list, or List.remove throws IndexOutOfBoundsException.
     * The whole list is redrawn, not just the removed row.
     */
    public void removeListItem(int position) {
        mListDataHeader.remove(position);
        notifyDataSetChanged();
    }

    /**
     * Appends to the existing rows and does not clear them first. The same null checks as the
     * constructor apply, and null data skips the refresh.
     */
    public void updateList(MemberUparkingLotsInfoDAO memberUparkingLotsInfoDAO){
        if(memberUparkingLotsInfoDAO.getData() != null){
            for(int i=0; i < memberUparkingLotsInfoDAO.getData().size(); i++){
                if(memberUparkingLotsInfoDAO.getData().get(i).getPlots_data() != null) {
                    mListDataHeader.add(memberUparkingLotsInfoDAO.getData().get(i).getPlots_data());
                }
            }

            // The redraw goes through refreshHandler so it is applied on the main thread.
            refreshHandler.sendMessage(new Message());
        }
    }
}
