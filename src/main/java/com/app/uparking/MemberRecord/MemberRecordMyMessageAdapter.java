/*
 * Backs an expandable list of message notifications in which every entry is a group with no
 * children. The constructor gathers the non-null MessageData entries into messageDataList, and
 * updateList appends more of them before posting a message to a main-thread Handler that calls
 * notifyDataSetChanged. getGroupView fills a recycled row from one entry. The row shows the title,
 * time and description, an optional first link that opens in an external viewer, and an optional
 * thumbnail that Picasso loads. Once the thumbnail has loaded, tapping it opens the entry's full
 * file list in PhotoViewFragmentActivity. When UparkingConst.DEBUG is true, the row position, link
 * and thumbnail address are added to the description.
 */
package com.app.uparking.MemberRecord;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.app.uparking.DAO.MessageData;
import com.app.uparking.DAO.MessagePojo;
import com.app.uparking.Photos.PhotoViewFragmentActivity;
import com.app.uparking.R;
import com.app.uparking.UparkingConst;
import com.github.siyamed.shapeimageview.RoundedImageView;
import com.google.gson.Gson;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class MemberRecordMyMessageAdapter extends BaseExpandableListAdapter {

    private final Context mContext;
    /**
     * Source response kept as passed in. The rows are drawn from messageDataList, not from this
     * object.
     */
    private MessagePojo messagePojos;
    /**
     * Holds only non-null entries, in arrival order. Both getGroupCount and getGroup read this
     * list.
     */
    private List<MessageData> messageDataList = null;
    /**
     * Bound to the main looper, so every notifyDataSetChanged it triggers runs on the UI thread,
     * whatever thread called updateList.
     */
    private Handler handler;

    public MemberRecordMyMessageAdapter(Context context, MessagePojo messagePojos) {
        this.mContext = context;
        this.messagePojos = messagePojos;
        messageDataList = new ArrayList<>();
        // A null data list leaves the adapter empty rather than failing. Null elements are
        // skipped, so a response of three entries with one null gives two rows.
        if (this.messagePojos.getData() != null){
            int count = this.messagePojos.getData().size();
            for (int i = 0; i < count; i++) {
                if (this.messagePojos.getData().get(i) != null) {
                    messageDataList.add(this.messagePojos.getData().get(i));
                }
            }
        }

        // Every message it receives, whatever its content, only refreshes the list.
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            @SuppressLint("HandlerLeak")
            public void handleMessage(Message msg) {

                super.handleMessage(msg);
               notifyDataSetChanged();
            }
        };

    }




    /**
     * Takes each child view of message_notification_item once, so recycled rows can skip the
     * findViewById lookups.
     */
    void initViews(ViewHolder viewHolder, View view) {
        viewHolder.tvTime = view.findViewById(R.id.tv_time);
        viewHolder.tvTitle = view.findViewById(R.id.tv_title);
        viewHolder.tvDescription = view.findViewById(R.id.tv_description);
        viewHolder.imgMessage = (RoundedImageView) view.findViewById(R.id.img_message);
        viewHolder.imgUrl = view.findViewById(R.id.img_url);
        viewHolder.linearItemClick = view.findViewById(R.id.linear_itemclick);
        viewHolder.progressBar = view.findViewById(R.id.progress_Bar);

    }

    /**
     * Groups have no children, so this plain index is never used to draw anything.
     */
    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        return null;
    }

    /**
     * Zero children means getChildView is never asked for a view and groups expand to nothing.
     */
    @Override
    public int getChildrenCount(int groupPosition) {
        return 0;
    }


    /**
     * Indexes messageDataList, which is the same list getGroupCount sizes, so groupPosition
     * must be below its size.
     */
    @Override
    public Object getGroup(int groupPosition) {

        return messageDataList.get(groupPosition);
    }

    @Override
    public int getGroupCount() {

        return messageDataList.size();
    }

    /**
     * The id is the position itself. Because hasStableIds reports true, each position is treated
     * as the same item across refreshes.
     */
    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        String part_path = String.valueOf(groupPosition);
        ViewHolder viewHolder;
        // The row is inflated only when no recycled view is offered. Otherwise the holder stored
        // as its tag is reused, so every field set below must be set again for the new entry.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.message_notification_item, parent, false);

            viewHolder = new ViewHolder();

            initViews(viewHolder, convertView);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // The current position is kept in the holder so that it can be put on imgMessage as a tag
        // further down.
        viewHolder.position = groupPosition;

        MessageData messageData = (MessageData) getGroup(groupPosition);
        viewHolder.tvTime.setText(messageData.getTime());
        viewHolder.tvTitle.setText(messageData.getTitle());
        String my_test = "";

        if (UparkingConst.DEBUG(mContext)) {
            my_test += "\n 我是position：" + viewHolder.position;
        }


        // Only the first link of the entry is shown. A null or empty link array takes the else
        // branch and hides the link icon.
        if (messageData.getM_pnl_url_array() != null && messageData.getM_pnl_url_array().size() > 0) {

            final String url = messageData.getM_pnl_url_array().get(0).getUrl();

            if(UparkingConst.DEBUG(mContext)) {
                my_test += "\n我是連結：" + url;
            }


            if (url.equals("")){
                // INVISIBLE rather than GONE keeps the icon's space, so the row layout stays the
                // same with or without a link.
                viewHolder.imgUrl.setVisibility(View.INVISIBLE);
                viewHolder.linearItemClick.setClickable(false);
            }
            else{
                viewHolder.linearItemClick.setClickable(true);
            viewHolder.imgUrl.setVisibility(View.VISIBLE);
            }
            ViewHolder finalViewHolder = viewHolder;
            viewHolder.imgUrl.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        // Tapping the link icon runs the same handler as
                                                        // tapping the row.
                                                        finalViewHolder.linearItemClick.performClick();
                                                    }
                                                });

            viewHolder.linearItemClick.setOnClickListener(new View.OnClickListener() { // 開啟外部瀏覽器打開網頁
                public void onClick(View v) {
                    String url1 = url;
                    if (!url1.toLowerCase().contains("http://") && !url1.toLowerCase().contains("https://")) {
                        url1 = "http://" + url1;
                    }
                    Uri path = Uri.parse(url1);

                    Uri uri = path;
                    Intent urlIntent = new Intent(Intent.ACTION_VIEW, uri);
                    // A link ending in ".pdf", such as the one above, gets an explicit PDF MIME
                    // type. setDataAndType replaces the data given to the constructor with the
                    // same URI.
                    if (uri.toString().toLowerCase().endsWith(".pdf")) {
                        urlIntent.setDataAndType(uri, "application/pdf");
                        urlIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    }
                    // If no installed activity can handle the intent, ActivityNotFoundException is
                    // caught and the tap does nothing more.
                    try {
                        mContext.startActivity(urlIntent);
                    } catch (ActivityNotFoundException e) {
                        /** 沒有內建瀏覽器的情況 */
                        e.getMessage();
                    }

                }
            });

        } else {
        viewHolder.linearItemClick.setClickable(false);
        viewHolder.imgUrl.setVisibility(View.INVISIBLE);
        }

        // The click handler for the image reads this tag to find its entry. A row recycled from
        // position 3 to position 7 therefore opens entry 7, not entry 3.
        viewHolder.imgMessage.setTag(viewHolder.position);

        if (messageData.getFile_logs_array() != null && messageData.getFile_logs_array().size() > 0) {


            // The spinner stays visible until the Picasso callback below hides it, on success or
            // on error.
            viewHolder.progressBar.setVisibility(View.VISIBLE);

            if (UparkingConst.DEBUG(mContext)) {
                my_test += "\n 我是照片：" +
                        messageData.getFile_logs_array().get(0).getFl_full_path() + messageData.getFile_logs_array().get(0).getFl_system_file_name_thumb();
            }

            viewHolder.imgMessage.setClickable(true);
            ViewHolder finalViewHolder1 = viewHolder;

            // The thumbnail address is the first file's full path joined directly to its thumbnail
            // file name, with no separator added.
            Picasso.get().load(
                    Uri.parse(messageData.getFile_logs_array().get(0).getFl_full_path() + messageData.getFile_logs_array().get(0).getFl_system_file_name_thumb())
            ).into(viewHolder.imgMessage, new Callback() {
                @Override
                public void onSuccess() {
                    finalViewHolder1.imgMessage.setVisibility(View.VISIBLE);
                    finalViewHolder1.progressBar.setVisibility(View.GONE);
                    // The listener is attached only after a successful load, so a thumbnail that
                    // is still loading or that failed opens nothing.
                    finalViewHolder1.imgMessage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            int pos = (int) v.getTag();
                            MessageData mMessageData = (MessageData) getGroup(pos);

                            if (mMessageData != null && mMessageData.getFile_logs_array() != null) {
                                Intent i = new Intent(mContext, PhotoViewFragmentActivity.class);
                                // The whole file list of the entry, not just the first file, is
                                // serialised to JSON and passed under "paths".
                                String paths = new Gson().toJson(mMessageData.getFile_logs_array());
                                i.putExtra("paths", paths);
                                mContext.startActivity(i);
                            }
                        }
                    });
                }

                @Override
                public void onError(Exception ex) {
                    finalViewHolder1.imgMessage.setClickable(false);
                    finalViewHolder1.progressBar.setVisibility(View.GONE);
                    // A failed load falls back to the same default picture used for entries that
                    // have no files.
                    finalViewHolder1.imgMessage.setImageResource(R.drawable.space4car_default_image_horizontal_xxxdpi);
                }
            });
        } else {
            viewHolder.imgMessage.setClickable(false);
            viewHolder.progressBar.setVisibility(View.GONE);
            viewHolder.imgMessage.setImageResource(R.drawable.space4car_default_image_horizontal_xxxdpi);
        }
        // The debug text collected above is shown only when DEBUG is true. Otherwise the
        // description is shown unchanged.
        if(UparkingConst.DEBUG(mContext)) {
            viewHolder.tvDescription.setText(messageData.getDescription() + my_test);
        } else{
            viewHolder.tvDescription.setText(messageData.getDescription());
        }
        return convertView;



    }


    class ViewHolder {

        TextView tvTitle;
        TextView tvDescription;
        TextView tvTime;
        ImageView imgMessage;
        ImageView imgUrl;
        ProgressBar progressBar;
        int position;
        LinearLayout linearItemClick;
    }


    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Appends to the current rows and never replaces them, so the same entries passed twice appear
     * twice. Null data adds nothing, but the refresh is still posted.
     */
    public void updateList(MessagePojo messagePojos)
    {
        if (messagePojos.getData() != null) {
            int count = messagePojos.getData().size();
            for (int i = 0; i < count; i++) {
                if(messagePojos.getData().get(i) != null) {
                    messageDataList.add(messagePojos.getData().get(i));
                }
            }
        }
        // The refresh goes through the main-thread handler, so this method can be called from a
        // background callback.
        handler.sendMessage(new Message());
    }


}
