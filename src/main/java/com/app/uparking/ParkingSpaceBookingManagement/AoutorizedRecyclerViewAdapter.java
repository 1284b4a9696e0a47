/*
 * Shows authorized stores as a RecyclerView list. The constructor copies the store entries,
 * onCreateViewHolder inflates each row and sends its clicks to the adapter, and onBindViewHolder
 * fills a row with name, address, opening hours, distance, an optional bonus badge and a Picasso
 * thumbnail. Each bound row stores its position as the view tag, which onClick reads back to tell
 * the registered OnItemClickListener which item was tapped. A static helper also returns a
 * rounded-corner copy of a bitmap.
 */
package com.app.uparking.ParkingSpaceBookingManagement;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.app.uparking.AuthorizedStore.AuthorizeData.AuthorizedStore;
import com.app.uparking.AuthorizedStore.AuthorizeData.AuthorizedStore_data;
import com.app.uparking.R;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class AoutorizedRecyclerViewAdapter extends RecyclerView.Adapter<AoutorizedRecyclerViewAdapter.ViewHolder> implements View.OnClickListener {
    private static final String TAG = "AoutorizedRecyclerViewAdapter ";
    private Context context;
    /**
     * Backing list for getItemCount and onBindViewHolder. It holds only the non-null store
     * entries, so positions index this list rather than the raw data.
     */
    protected List<AuthorizedStore_data> mAuthorizedStore_data;
    private AuthorizedStore mAuthorizedStore;
    private OnItemClickListener mOnItemClickListener = null;


    /**
     * A null data list gives an empty adapter, and null entries are skipped, so three entries with
     * one null give two rows.
     */
    public AoutorizedRecyclerViewAdapter(Context context, AuthorizedStore mAuthorizedStore){
        this.context = context;
        this.mAuthorizedStore = mAuthorizedStore;
        mAuthorizedStore_data = new ArrayList<>();
        if(mAuthorizedStore.getData() != null){
            int size = mAuthorizedStore.getData().size();
            for(int i = 0; i < size; i++){
                if(mAuthorizedStore.getData().get(i) != null){
                    mAuthorizedStore_data.add(this.mAuthorizedStore.getData().get(i));
                }
            }
        }
    }

    // 設置 邊框弧角
    public static Bitmap getRoundedCornerBitmap(Bitmap bitmap, float pixels) {
        // The output has the input's size and starts fully transparent; pixels is the corner
        // radius.
        Bitmap output = Bitmap.createBitmap(bitmap
                .getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        final int color = 0xff424242;
        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        final RectF rectF = new RectF(rect);
        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(color);
        canvas.drawRoundRect(rectF, pixels, pixels, paint);
        // SRC_IN keeps the bitmap's pixels only where the rounded rectangle was painted, so the
        // corners outside it stay transparent.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);
        return output;
    }


    @Override
    public int getItemCount() {
        return mAuthorizedStore_data.size();
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {

        AuthorizedStore_data authorizedStore_data = mAuthorizedStore_data.get(position);

        // onClick casts this tag back to Integer, and it is rewritten on every bind so a recycled
        // row reports its current position.
        holder.itemView.setTag(position);

        float mdata =authorizedStore_data.getM_as_s4c_bonus_point_percent();
        // The fraction is scaled by 100 and truncated, so 0.125 shows " 12% OFF". Zero or negative
        // values hide the badge.
        int mnudata = (int)(mdata*100);
        if (mdata*100<=0){
            holder.relat_BonusDiscount.setVisibility(View.GONE);
        }else {
            holder.relat_BonusDiscount.setVisibility(View.VISIBLE);
            holder.tv_store_BonusDiscount.setText(" "+mnudata+"% OFF");
        }

        holder.title.setText(authorizedStore_data.getM_as_name());

        // The four address parts are joined with no separator.
        holder.address.setText(authorizedStore_data.getM_as_address_city() +
                authorizedStore_data.getM_as_address_line1() +
                authorizedStore_data.getM_as_address_line2() +
                authorizedStore_data.getM_as_address_line3());
        // An empty opening time is replaced by a fixed "unknown business hours" text.
        if (authorizedStore_data.getM_as_opening_time().equals("")) {
            holder.date_time.setText("未知營業時間");
        }else {
            holder.date_time.setText(authorizedStore_data.getM_as_opening_time());
        }

        // The value is divided by 1000 and shown in kilometres. With "#0.00", 1500 gives "1.50"
        // and 250 gives "0.25".
        double d = Double.valueOf(authorizedStore_data.getDistance());
        DecimalFormat format = new DecimalFormat("#0.00");
        holder.distance.setText("距離 : " + format.format(d / 1000) + " 公里");


        // Only the first file log is used, and its URL is the full path followed by the thumbnail
        // file name. The progress bar stays visible until Picasso reports either outcome, and an
        // error falls back to the default image.
        if (authorizedStore_data.getFile_logs_array() != null && authorizedStore_data.getFile_logs_array().size() > 0) {
            holder.progressBar.setVisibility(View.VISIBLE);

            holder.image.setTag(authorizedStore_data.getFile_logs_array());

            Picasso.get()
                    .load(Uri.parse(authorizedStore_data.getFile_logs_array().get(0).getFl_full_path() +
                            authorizedStore_data.getFile_logs_array().get(0).getFl_system_file_name_thumb()))
                    .into(holder.image, new Callback() {
                        @Override
                        public void onSuccess() {
                            holder.progressBar.setVisibility(View.GONE);
                        }

                        @Override
                        public void onError(Exception e) {
                            holder.progressBar.setVisibility(View.GONE);
                            holder.image.setImageResource(R.drawable.space4car_default_image_horizontal);
                        }
                    });
        } else {
            // Cancels any load still pending for this recycled view, so an earlier row's thumbnail
            // cannot arrive later and replace the default image.
            Picasso.get().cancelRequest(holder.image);
            holder.progressBar.setVisibility(View.GONE);
            holder.image.setImageResource(R.drawable.space4car_default_image_horizontal);
        }

    }

    @Override
    public void onClick(View v) {
        // Clicks are ignored until a listener is set.
        if (mOnItemClickListener != null) {
            mOnItemClickListener.onItemClick(v, (Integer) v.getTag());
        }
    }


    @SuppressLint("LongLogTag")
    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = null;

        v = LayoutInflater.from(parent.getContext()).inflate(R.layout.authorizedstore_map_item, parent, false);

        // All rows share this adapter as their click listener, which is why the position travels
        // in the view tag.
        v.setOnClickListener(this);

        return new ViewHolder(v);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    /**
     * Looks up the row's views once per inflated layout, so binding does not search the view tree
     * again.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView image;
        private TextView title;
        private TextView address;
        private TextView date_time;
        private TextView distance;
        private ProgressBar progressBar;
        private TextView tv_store_BonusDiscount;
        private RelativeLayout relat_BonusDiscount;


        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            image = (ImageView) itemView.findViewById(R.id.imageView);
            title = (TextView) itemView.findViewById(R.id.tv_title);
            address = (TextView) itemView.findViewById(R.id.tv_address);
            date_time = (TextView) itemView.findViewById(R.id.tv_time);
            distance = (TextView) itemView.findViewById(R.id.tv_distance);
            progressBar = (ProgressBar) itemView.findViewById(R.id.progress_Bar);

            tv_store_BonusDiscount = (TextView) itemView.findViewById(R.id.tv_BonusDiscount);
            relat_BonusDiscount = (RelativeLayout)itemView.findViewById(R.id.relat_BonusDiscount);
        }
    }
}
