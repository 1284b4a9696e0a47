/*
 * Shows a member's parking spaces as RecyclerView rows, flattening the spaces of every lot in a
 * MemberUparkingLotsInfoDAO into one list and binding each row with photo, floor and number,
 * verification status, lot name, owner/agent label, rating and schedule count. The retained lots
 * data is searched again while binding to find each space's lot by m_pk_id. Row buttons open edit,
 * schedule, evaluation or photo screens through MainActivity.addFragment or startActivity, or
 * delete the space through DeleteApi, whose reply removes the row. updateList appends rows and
 * refreshes through a main-looper Handler, and whole-row taps are forwarded to an optional
 * OnItemClickListener with the bound position.
 */
package com.app.uparking.ParkingLotManagement.TabLayout;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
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
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.app.uparking.API.DeleteApi;
import com.app.uparking.CALLBACK_LISTENER.ApiResponseListener;
import com.app.uparking.DAO.Data;
import com.app.uparking.DAO.MemberUparkingLotsInfoDAO;
import com.app.uparking.DAO.Pkspaces;
import com.app.uparking.DAO.Plots_data;
import com.app.uparking.Evaluation.EvaluationFragment;
import com.app.uparking.MainActivity;
import com.app.uparking.ParkingLotManagement.AddParkingSpaceFragmentV2;
import com.app.uparking.ParkingLotManagement.ScheduleFragment;
import com.app.uparking.Photos.PhotoViewFragmentActivity;
import com.app.uparking.R;
import com.app.uparking.Util.UparkingUtil;
import com.google.gson.Gson;
import com.squareup.picasso.Picasso;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The context is cast to MainActivity for dialogs, snackbars and navigation, so the adapter
 * expects to be created with a MainActivity.
 */
public class RecyclerViewParkingSpaceAdapter extends RecyclerView.Adapter<RecyclerViewParkingSpaceAdapter.ViewHolder> implements View.OnClickListener {
    private static final String TAG = "RecyclerViewParkingSpaceAdapter";
    private static HashMap<Integer, Boolean> isSelected;
    final Context mContext;
    /**
     * Session token passed on to the delete request.
     */
    String token;
    /**
     * Flattened rows; the adapter position indexes this list directly.
     */
    private final List<Pkspaces> pkspaces = new ArrayList<>();
    /**
     * Kept so that binding and the edit button can find the lot that holds a space.
     */
    MemberUparkingLotsInfoDAO lotsInfo;
    /**
     * Stays null until setOnItemClickListener is called; whole-row taps are then ignored.
     */
    private OnItemClickListener mOnItemClickListener = null;
    /**
     * Built in the constructor on the main looper, so refreshes sent from updateList run on the UI
     * thread.
     */
    Handler handler;

    /**
     * Spaces from every lot are flattened into a single list, keeping lot order and then space
     * order. Lots without plots_data or pkspaces and spaces without pkspace_data are skipped, so
     * every row has pkspace_data.
     */
    public RecyclerViewParkingSpaceAdapter(@NonNull Context context, MemberUparkingLotsInfoDAO mlotsInfo, @NonNull String token) {
        this.mContext = context;
        this.token = token;
        this.lotsInfo = mlotsInfo;
        if (mlotsInfo.getData() != null) {
            for (int i = 0, x = mlotsInfo.getData().size(); i < x; i++) {
                if (mlotsInfo.getData().get(i).getPlots_data() != null && mlotsInfo.getData().get(i).getPlots_data().getPkspaces() != null) {
                    for (int j = 0; j < mlotsInfo.getData().get(i).getPlots_data().getPkspaces().size(); j++) {
                        if (mlotsInfo.getData().get(i).getPlots_data().getPkspaces().get(j).getPkspace_data() != null) {
                            pkspaces.add(mlotsInfo.getData().get(i).getPlots_data().getPkspaces().get(j));
                        }
                    }
                }
            }
        }
        // Any message triggers a full refresh; the message contents are not read.
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(@NonNull Message msg) {
                notifyDataSetChanged();
                super.handleMessage(msg);
            }
        };
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        private final LinearLayout linear_Status;
        private final ImageButton btnEditSpace;
        private final ImageButton btnDelPks;
        private final LinearLayout linearBtn_Schdule;
        private final ImageView imgParkingSpace;
        private final TextView lblListHeader;
        private final TextView tv_schdule_total_cnt;
        private final TextView lblAgent;
        private final TextView lblpklName;
        private final LinearLayout btnEditParkingSpace;
        private final TextView tv_Evaluation_score;
        private final TextView tv_verification_chapter;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            btnEditSpace = (ImageButton) itemView.findViewById(R.id.btnEditSpace);
            btnDelPks = (ImageButton) itemView.findViewById(R.id.btnDelPks);
            imgParkingSpace = (ImageView) itemView.findViewById(R.id.imgParkingSpace);
            lblListHeader = (TextView) itemView.findViewById(R.id.lblListHeader2);
            lblpklName = (TextView) itemView.findViewById(R.id.pklName);
            lblAgent = (TextView) itemView.findViewById(R.id.lblAgent);
            tv_schdule_total_cnt = (TextView) itemView.findViewById(R.id.schdule_total_cnt_2);
            tv_Evaluation_score = (TextView) itemView.findViewById(R.id.tv_Evaluation_score);
            tv_verification_chapter = (TextView) itemView.findViewById(R.id.tv_verification_chapter);
            linearBtn_Schdule = (LinearLayout) itemView.findViewById(R.id.linearBtn_Schdule);
            linear_Status = (LinearLayout) itemView.findViewById(R.id.linear_Status);
            btnEditParkingSpace = itemView.findViewById(R.id.btnEditParkingSpace);
        }
    }

    /**
     * Shows the progress dialog, sends the delete for pkId and handles the reply asynchronously;
     * the row at position is removed only when the server reports success.
     */
    public void delParkingSpace(String token, String pkId, int position) {

        if (this.mContext != null) {
            ((MainActivity) this.mContext).showProgressDialog();
        }
        DeleteApi api = new DeleteApi(this.mContext);
        api.setApiResponseListener_DelParkingSpace(new ApiResponseListener() {
            @Override
            public void onCompleted(JSONObject json) {
                ((MainActivity) mContext).hideProgressDialog();
                try {
                    // A result of "1" is success: a snackbar confirms it and the row is dropped
                    // from the list.
                    if (json.getString("result").equals("1")) {
                        if (mContext != null) {
                            ((MainActivity) mContext).mSnackbarMessage("刪除成功 ");
                            removeListItem(position);
                        }
                    } else {
                        // This one system code is passed to MainActivity.errorHandler; any other
                        // failure shows the server's description in a snackbar.
                        if (json.getString("systemCode") != null && json.getString("systemCode").equals("SCID0000000009")) {
                            if (mContext != null) {
                                ((MainActivity) mContext).errorHandler(json.getString("systemCode"));
                            }
                        } else {
                            ((MainActivity) mContext).mSnackbarMessage("刪除車位失敗, " + json.getString("description"));
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // Transport errors only close the progress dialog; the row stays and no message is
            // shown.
            @Override
            public void onError(String systemCode, String description) {
                ((MainActivity) mContext).hideProgressDialog();
            }
        });
        api.executeDelParkingSpace(token,  pkId);
    }

    @Override
    public int getItemCount() {
        return pkspaces.size();
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, @SuppressLint("RecyclerView") final int position) {

        // The row position is stored on the item view so the adapter-wide onClick can report it.
        holder.itemView.setTag(position);

        final Pkspaces pkspaces = RecyclerViewParkingSpaceAdapter.this.pkspaces.get(position);

        // Resetting to the default picture first keeps a recycled row from showing the previous
        // space's photo while the new one loads.
        holder.imgParkingSpace.setImageResource(R.drawable.space4car_default_image_horizontal);
        holder.imgParkingSpace.setClickable(false);

        if (pkspaces.getPkspace_data().getFile_logs_array() == null ||
                pkspaces.getPkspace_data().getFile_logs_array().size() == 0) {
            holder.imgParkingSpace.setImageResource(R.drawable.space4car_default_image_horizontal);
        } else {
            if (pkspaces.getPkspace_data().getFile_logs_array() != null &&
                    pkspaces.getPkspace_data().getFile_logs_array().size() > 0) {
                // The full file log list is kept on the image view so the viewer opened on tap
                // gets every photo, not only the first.
                holder.imgParkingSpace.setTag(pkspaces.getPkspace_data().getFile_logs_array()) ;
                // Only the first file log entry is loaded, using its full path joined with its
                // thumbnail file name.
                Picasso.get().load(Uri.parse(pkspaces.getPkspace_data().getFile_logs_array().get(0).getFl_full_path() + pkspaces.getPkspace_data().getFile_logs_array().get(0).getFl_system_file_name_thumb()))
                        .into(holder.imgParkingSpace, new com.squareup.picasso.Callback() {

                            @Override
                            public void onSuccess() {
                                // The photo viewer listener is attached only after the thumbnail
                                // loads; the list is sent to PhotoViewFragmentActivity as Gson
                                // JSON under "paths".
                                holder.imgParkingSpace.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Intent intent = new Intent(mContext, PhotoViewFragmentActivity.class);
                                        intent.putExtra("paths", new Gson().toJson(holder.imgParkingSpace.getTag()));
                                        mContext.startActivity(intent);
                                    }

                                });

                            }

                            @Override
                            public void onError(Exception e) {
                                // A failed load falls back to the default picture and adds no
                                // viewer listener.
                                holder.imgParkingSpace.setImageResource(R.drawable.space4car_default_image_horizontal);
                            }
                        });

            } else {
                holder.imgParkingSpace.setImageResource(R.drawable.space4car_default_image_horizontal);
            }
        }

        // m_pk_right_enable "2", "1" and "3" map to the success, in-progress and failed labels;
        // any other value shows the not-yet-verified label.
        if (pkspaces.getPkspace_data().getM_pk_right_enable().equals("2")) {
            holder.tv_verification_chapter.setText("認證成功");
        } else if (pkspaces.getPkspace_data().getM_pk_right_enable().equals("1")) {
            holder.tv_verification_chapter.setText("認證中");
        } else if (pkspaces.getPkspace_data().getM_pk_right_enable().equals("3")) {
            holder.tv_verification_chapter.setText("認證失敗");
        } else {
            holder.tv_verification_chapter.setText("尚未認證");
        }

        // The Pkspaces object is stored on the view so the evaluation click handler reads it back
        // from the view it receives.
        holder.linear_Status.setTag(pkspaces);

        holder.btnEditSpace.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stays null if no lot holds a space with this m_pk_id, and is then serialized as
                // JSON null.
                Plots_data plots_data = null;
                try {
                    // Every lot is scanned without stopping, so if several lots hold the same
                    // m_pk_id the last one found is used.
                    for (int i = 0, x = lotsInfo.getData().size(); i < x; i++) {
                        if (lotsInfo.getData().get(i).getPlots_data() == null || lotsInfo.getData().get(i).getPlots_data().getPkspaces() == null) continue;
                        for (int j = 0; j < lotsInfo.getData().get(i).getPlots_data().getPkspaces().size(); j++) {
                            if (lotsInfo.getData().get(i).getPlots_data().getPkspaces().get(j).getPkspace_data() != null && lotsInfo.getData().get(i).getPlots_data().getPkspaces().get(j).getPkspace_data().getM_pk_id().equals(pkspaces.getPkspace_data().getM_pk_id())){
                                plots_data = lotsInfo.getData().get(i).getPlots_data();
                            };
                        }
                    }
                    // Opens AddParkingSpaceFragmentV2 in edit mode, with editspace "1" plus the
                    // lot and the space as Gson JSON.
                    Bundle bundle;
                    Fragment fragment;
                    fragment = new AddParkingSpaceFragmentV2();
                    bundle = new Bundle();
                    bundle.putString("plots_data", new Gson().toJson(plots_data));
                    bundle.putString("editspace", "1");
                    bundle.putString("pkspace_data", new Gson().toJson(pkspaces.getPkspace_data()));
                    fragment.setArguments(bundle);
                    ((MainActivity) mContext).addFragment(fragment);
                }catch (Exception e) {

                }

            }
        });

        holder.linear_Status.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                // Opens EvaluationFragment for this space with evaluationType "1".
                bundle.putString("pks_id", ((Pkspaces) v.getTag()).getPkspace_data().getM_pk_id());
                bundle.putString("evaluationType", "1");
                Fragment fragment = new EvaluationFragment();
                fragment.setArguments(bundle);
                ((MainActivity) mContext).addFragment(fragment);
            }
        });

        if (lotsInfo.getData() != null) {
            // The labelled break stops both loops at the first lot holding a space with this
            // m_pk_id; if none matches, the lot name label keeps whatever text the recycled view
            // had.
            end:
            for (int i = 0, x = lotsInfo.getData().size(); i < x; i++) {
                if (lotsInfo.getData().get(i).getPlots_data() == null || lotsInfo.getData().get(i).getPlots_data().getPkspaces() == null) continue;
                for (int j = 0; j < lotsInfo.getData().get(i).getPlots_data().getPkspaces().size(); j++) {
                    if (lotsInfo.getData().get(i).getPlots_data().getPkspaces().get(j).getPkspace_data() != null && lotsInfo.getData().get(i).getPlots_data().getPkspaces().get(j).getPkspace_data().getM_pk_id().equals(RecyclerViewParkingSpaceAdapter.this.pkspaces.get(position).getPkspace_data().getM_pk_id())) {
                        holder.lblpklName.setText(lotsInfo.getData().get(i).getPlots_data().getM_plots_name());
                        break end;
                    }
                }
            }
        }
        // The tag gives the click handler the space model; the plot name is read from the row
        // label at click time.
        holder.btnEditParkingSpace.setTag(pkspaces);
        holder.btnEditParkingSpace.setClickable(false);
        holder.btnEditParkingSpace.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Fragment newFragment = null;
                Bundle args;
                newFragment = new ScheduleFragment();
                args = new Bundle();
                Gson gson = new Gson();
                Pkspaces model = (Pkspaces) v.getTag();
                args.putString("pks", gson.toJson(model.getPkspace_data()));
                args.putString("space_id", pkspaces.getPkspace_data().getM_pk_id());
                args.putString("plot_name", holder.lblpklName.getText().toString());
                newFragment.setArguments(args);
                ((MainActivity) mContext).addFragment(newFragment);
            }
        });
        // Floors containing "B" are shown as is, others get "F": floor "B2", number "15" gives "B2
        // / 15號", floor "3" gives "3F / 15號".
        String m_pk_floor;
        if (pkspaces.getPkspace_data().getM_pk_floor().contains("B")) {
            m_pk_floor = pkspaces.getPkspace_data().getM_pk_floor() + " / " + pkspaces.getPkspace_data().getM_pk_number() + "號";
        } else {
            m_pk_floor = pkspaces.getPkspace_data().getM_pk_floor() + "F / " + pkspaces.getPkspace_data().getM_pk_number() + "號";
        }

        mContext.getSharedPreferences("LOGIN", Context.MODE_PRIVATE);
        // Member id of the signed-in user, compared with the space's owner and agent ids below.
        String userId = UparkingUtil.GetMemberInfo(mContext).getMember_id();

        String holdingMember = pkspaces.getPkspace_data().getM_pk_owner_m_id();
        String managedMember = pkspaces.getPkspace_data().getM_pk_agent_m_id();
        // Null owner and agent ids become empty strings so the equals comparisons below cannot
        // throw on them.
        if (holdingMember == null) {
            holdingMember = "";
        }
        if (managedMember == null) {
            managedMember = "";
        }
        String m_pk_manager_m_id = "";
        holder.lblAgent.setText(m_pk_manager_m_id);
        // The owner with no agent gets no label; the owner whose agent is someone else gets "-託管";
        // the agent of someone else's space gets "-代管". Every other case, including a user who is
        // both owner and agent, leaves the label empty.
        if (userId.equals(holdingMember) && managedMember.equals("")) {
            // own space without an agent: no label
        } else if (userId.equals(holdingMember) && !managedMember.equals(userId)) {
            holder.lblAgent.setText("-託管");
        } else if (userId.equals(managedMember) && !holdingMember.equals(userId)) {
            holder.lblAgent.setText("-代管");
        }
        // An empty label is hidden with GONE so it takes no space in the row.
        if (holder.lblAgent.getText().equals("")) {
            holder.lblAgent.setVisibility(View.GONE);
        } else {
            holder.lblAgent.setVisibility(View.VISIBLE);
        }

        // The stored rating is halved and rounded half-up to one decimal: a rating of 7 shows as
        // 3.5 and 9 as 4.5.
        BigDecimal b = new BigDecimal(pkspaces.getPkspace_data().getM_pk_rating() / (float) 2.0);
        float score = b.setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
        holder.tv_Evaluation_score.setText(String.valueOf(score));
        holder.lblListHeader.setText(m_pk_floor);
        holder.tv_schdule_total_cnt.setText(pkspaces.getPkspace_data().getSchedule_cnt());

        // Deletion happens only after the user confirms in an AlertDialog; the cancel button just
        // closes it.
        holder.btnDelPks.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);

                builder.setTitle("刪除您的車位");

                builder.setMessage("您確定要刪除建立的車位?");
                builder.setPositiveButton("確定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Remove the item from the RecyclerView
                        delParkingSpace(token, pkspaces.getPkspace_data().getM_pk_id(), position);
                    }
                });
                builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // User cancelled the dialog.
                    }
                });

                AlertDialog dialog = builder.create();
                dialog.show();
            }
        });
    }

    /**
     * Whole-row tap handler shared by every row; the Integer tag set in onBindViewHolder supplies
     * the position.
     */
    @Override
    public void onClick(View v) {
        if (mOnItemClickListener != null) {
            mOnItemClickListener.onItemClick(v, (Integer) v.getTag());
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Each inflated row gets this adapter as its click listener, which routes row taps to
        // onClick above.
        LayoutInflater mInflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View recyclerView = mInflater.inflate(R.layout.parking_space_sharing_item, parent, false);
        recyclerView.setOnClickListener(this);
        return new ViewHolder(recyclerView);
    }

    /**
     * Supply the methods to allow a host activity or fragment to capture item clicks.
     */
    public interface OnItemClickListener {
        /**
         * Receives the tapped row view and its bound adapter position.
         */
        void onItemClick(View view, int position);
    }


    // removes the row
    public void removeListItem(int position) {
        pkspaces.remove(position);
        notifyDataSetChanged();
    }

    /**
     * Passing null turns whole-row tap forwarding back off.
     */
    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        this.mOnItemClickListener = itemClickListener;
    }

    /**
     * Flattens the given lots with the same filtering as the constructor and appends their spaces
     * after the rows already present; lotsInfo is not replaced, so lot lookups still search the
     * lots given to the constructor.
     */
    public void updateList(MemberUparkingLotsInfoDAO memberUparkingLotsInfoDAO) {
        // Data that is null leaves the list unchanged and sends no refresh.
        if (memberUparkingLotsInfoDAO.getData() == null) return;
        for (int i = 0, x = memberUparkingLotsInfoDAO.getData().size(); i < x; i++) {
            if (memberUparkingLotsInfoDAO.getData().get(i).getPlots_data() != null && memberUparkingLotsInfoDAO.getData().get(i).getPlots_data().getPkspaces() != null) {
                for (int j = 0; j < memberUparkingLotsInfoDAO.getData().get(i).getPlots_data().getPkspaces().size(); j++) {
                    if (memberUparkingLotsInfoDAO.getData().get(i).getPlots_data().getPkspaces().get(j).getPkspace_data() != null) {
                        pkspaces.add(memberUparkingLotsInfoDAO.getData().get(i).getPlots_data().getPkspaces().get(j));
                    }
                }
            }
        }
        // The refresh goes through the main-looper handler instead of calling notifyDataSetChanged
        // directly, so the notify runs on the UI thread.
        handler.sendMessage(new Message());
    }
}
