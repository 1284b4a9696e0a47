/*
 * Shows a store's promotions as a list of cards: the store image, a discount summary, the store
 * name, the title, the address and the promotion period. The constructor copies, once, only the
 * entries that carry promotion data. onBindViewHolder fills a card from that copy and tags the row
 * view with its position. Because the adapter itself is the click listener of every row, onClick
 * reads that tag back and hands the position to the listener set through setOnItemClickListener.
 */
package com.app.uparking.AuthorizedStore;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.app.uparking.AuthorizedStore.AuthorizeData.AuthorizedStoreOfferNews;
import com.app.uparking.AuthorizedStore.AuthorizeData.AuthorizedStoreOfferNews_data;
import com.app.uparking.R;
import com.app.uparking.UparkingConst;
import com.github.siyamed.shapeimageview.RoundedImageView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

/**
 * One adapter instance is the click listener of every row it creates, so the row view's tag is the
 * only thing that tells onClick which item was tapped.
 */
public class AuthorizedStorePreferentialRecyclerAdpater extends  RecyclerView.Adapter<AuthorizedStorePreferentialRecyclerAdpater.ViewHolder> implements View.OnClickListener {
    // 定義監聽事件屬性
    private OnItemClickListener mOnItemClickListener = null;
    private Context context;
    /**
     * Filtered copy built in the constructor and never changed afterwards, so getItemCount and the
     * positions passed to the click listener always index this list, not the raw data array.
     */
    private List<AuthorizedStoreOfferNews_data> listAuthorizedStoreOfferNews_data;

    AuthorizedStoreOfferNews offerNews;
    /**
     * A null data array leaves the list empty. Entries whose getAsad() is null are dropped, which
     * lets onBindViewHolder dereference getAsad() without a check. nResId is accepted but not
     * stored.
     */
    public AuthorizedStorePreferentialRecyclerAdpater(Context context, int nResId, AuthorizedStoreOfferNews offerNews) {
        this.context=context;
        this.offerNews=offerNews;
        listAuthorizedStoreOfferNews_data = new ArrayList<>();
        // 過濾沒有推廣資料的項目
        if(offerNews.getData()!=null)
        {
            for(int i=0; i< offerNews.getData().length; i++)
            {
                if(offerNews.getData()[i].getAsad()!=null)
                {
                    listAuthorizedStoreOfferNews_data.add(this.offerNews.getData()[i]);
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        return listAuthorizedStoreOfferNews_data.size();
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int nPosition) {
        // Stores the bound position as an Integer so onClick can cast it back to int.
        holder.itemView.setTag(nPosition);
        AuthorizedStoreOfferNews_data authorizedStoreOfferNews_data = listAuthorizedStoreOfferNews_data.get(nPosition);
        // 顯示店家圖片
        if (authorizedStoreOfferNews_data.getAsad().getFile_logs_array()!=null && authorizedStoreOfferNews_data.getAsad().getFile_logs_array().size()>0) {
            // The spinner stays visible until Picasso reports either success or error, and both
            // callbacks hide it.
            holder.progressBar.setVisibility(View.VISIBLE);
            // The image view's tag holds the whole file list, while only its first entry is loaded
            // below.
            holder.imgPromotions.setTag(authorizedStoreOfferNews_data.getAsad().getFile_logs_array());
            // The URL is the first file's full path joined directly to its thumbnail file name,
            // with no separator added.
            Picasso.get()
                    .load(Uri.parse(authorizedStoreOfferNews_data.getAsad().getFile_logs_array().get(0).getFl_full_path() + authorizedStoreOfferNews_data.getAsad().getFile_logs_array().get(0).getFl_system_file_name_thumb()))
                    .into(holder.imgPromotions, new com.squareup.picasso.Callback() {
                        @Override
                        public void onSuccess() {
                            holder.progressBar.setVisibility(View.GONE);
                        }

                        @Override
                        public void onError(Exception e) {
                            holder.progressBar.setVisibility(View.GONE);
                        }
                    });
        }else
        {
            // With no files, the spinner is hidden and a bundled default picture is shown, so a
            // recycled view never keeps the previous row's image.
            holder.progressBar.setVisibility(View.GONE);
            holder.imgPromotions.setImageResource(R.drawable.space4car_default_image_horizontal);
        }


        // Only the first apdt_data entry is checked. The label appears only when that entry has at
        // least one discount plan, and it is hidden otherwise so recycled rows do not keep old
        // text.
        if(authorizedStoreOfferNews_data.getAsad().getApdt_data()!=null && authorizedStoreOfferNews_data.getAsad().getApdt_data().size()>0
                && authorizedStoreOfferNews_data.getAsad().getApdt_data().get(0).getDiscount_plan_array()!=null && authorizedStoreOfferNews_data.getAsad().getApdt_data().get(0).getDiscount_plan_array().size()>0 )
        {
            holder.tvOnsaleDescription.setVisibility(View.VISIBLE);
            // One plan shows its own onsale description. Several show a count instead, e.g. 3
            // plans give "3項優惠".
            if(authorizedStoreOfferNews_data.getAsad().getApdt_data().get(0).getDiscount_plan_array().size()==1)
            {
                holder.tvOnsaleDescription.setText(authorizedStoreOfferNews_data.getAsad().getApdt_data().get(0).getDiscount_plan_array().get(0).getDcp_onsale_type_description());
            }else if(authorizedStoreOfferNews_data.getAsad().getApdt_data().get(0).getDiscount_plan_array().size()>1)
            {
                holder.tvOnsaleDescription.setText(authorizedStoreOfferNews_data.getAsad().getApdt_data().get(0).getDiscount_plan_array().size() + "項優惠");
            }
        }else
        {
            holder.tvOnsaleDescription.setVisibility(View.GONE);
        }

        holder.tvStoreName.setText(authorizedStoreOfferNews_data.getAsad().getAs().getM_as_name());
        // 除錯模式下標題後附上推廣ID
        if (UparkingConst.DEBUG(context)) {
            holder.tvOfferTitle.setText(authorizedStoreOfferNews_data.getAsad().getM_asad_title() + "," + authorizedStoreOfferNews_data.getM_asad_id());
        } else {
            holder.tvOfferTitle.setText(authorizedStoreOfferNews_data.getAsad().getM_asad_title());
        }
        // City and the three address lines are concatenated with no separators.
        holder.tvStoreAddress.setText(authorizedStoreOfferNews_data.getAsad().getAs().getM_as_address_city()
                +authorizedStoreOfferNews_data.getAsad().getAs().getM_as_address_line1()
                +authorizedStoreOfferNews_data.getAsad().getAs().getM_as_address_line2()
                +authorizedStoreOfferNews_data.getAsad().getAs().getM_as_address_line3());
        String mAsadStartDateTime = authorizedStoreOfferNews_data.getAsad().getM_asad_start_datetime();
        String mAsadEndDateTime=authorizedStoreOfferNews_data.getAsad().getM_asad_end_datetime();
        // Only the first ten characters of each datetime string are shown. A string shorter than
        // ten characters makes substring throw.
        holder.tvTimeOffer.setText("活動時間 : "+mAsadStartDateTime.substring(0, 10) + " ~ " + mAsadEndDateTime.substring(0, 10));
    }

    // 項目被點擊時，將位置傳給設定的監聽者
    @Override
    public void onClick(View v) {
        // With no listener set, taps are ignored.
        if (mOnItemClickListener != null) {
            //注意這裡使用getTag方法獲取資料
            mOnItemClickListener.onItemClick(v, (int) v.getTag());
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated without a parent, so the layout's root layout parameters are not applied from
        // the RecyclerView.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.preferential_item_layout, null);
        // 因為建立了監聽事件的介面，我們這裡需要將View傳遞過去進行監聽事件的設定
        view.setOnClickListener(this);
        ViewHolder vh = new ViewHolder(view);
        return vh;
    }

    /**
     * Caches the card's child views once per inflated row so binding does not repeat findViewById.
     */
    public   static class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvStoreName; //店名
        TextView tvOfferTitle; //優惠標題
        TextView tvStoreAddress; //店家地址
        TextView tvTimeOffer; //優惠時間

        RoundedImageView imgPromotions;
        ProgressBar progressBar;
        TextView tvOnsaleDescription;
        public ViewHolder(View itemView) {
            super(itemView);
            tvStoreName = itemView.findViewById(R.id.tv_store_Name);
            tvOfferTitle = itemView.findViewById(R.id.tv_Offertitle);
            tvStoreAddress = itemView.findViewById(R.id.tv_store_Address);
            tvTimeOffer = itemView.findViewById(R.id.tv_timeOffer);
            tvOnsaleDescription=itemView.findViewById(R.id.tv_onsaleDescription);
            imgPromotions=itemView.findViewById(R.id.imgPromotions);
            progressBar=itemView.findViewById(R.id.progress_Bar);
        }
    }

    // 建立ViewHolder監聽所有item的監聽事件，需宣告此類別的物件然後呼叫setOnItemClickListener設定監聽
    public interface OnItemClickListener {
        void onItemClick(View view, int position); // 建立onItemClick方法，用來在ViewHolder中的onClick方法中呼叫
    }

    // 自定義方法，設定這個監聽
    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }
}
