/*
 * Binds news items to cards in a RecyclerView. Each card shows a title, content, an optional image
 * and a link button whose action depends on the item's promo code. The constructor copies the
 * non-null items into its own list, and that list drives both getItemCount and onBindViewHolder.
 * Promo codes 2 to 5 open screens inside MainActivity for members with a token and otherwise fall
 * back to a login prompt. Any other code opens the item's link in an outside viewer.
 */
package com.app.uparking.NewsRecycler;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.app.uparking.DAO.MemberInfo;
import com.app.uparking.DAO.NewsData;
import com.app.uparking.DAO.News_data;
import com.app.uparking.MainActivity;
import com.app.uparking.Member.ModifyUserInfoFragment;
import com.app.uparking.Photos.PhotoViewFragmentActivity;
import com.app.uparking.R;
import com.app.uparking.UparkingConst;
import com.app.uparking.Util.UparkingUtil;
import com.app.uparking.Vehicle.MemberVehicleListFragment;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class NewsHolderAdapter extends RecyclerView.Adapter<NewsHolderAdapter.ViewHolder> {

    private MainActivity mContext;
    private NewsData mNewsData;
    private List<News_data> mNews_data;

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView titleView, linkView, contentView;
        ProgressBar progressBar;
        ImageView imageView;

        public ViewHolder(View itemView, Context context) {
            super(itemView);

            titleView = (TextView) itemView.findViewById(R.id.Title);
            linkView = (TextView) itemView.findViewById(R.id.btn_click_link);
            contentView = (TextView) itemView.findViewById(R.id.Content);
            imageView = (ImageView) itemView.findViewById(R.id.imgParkingSpace);
            progressBar = itemView.findViewById(R.id.progress_Bar);
        }
    }

    /**
     * A null mNewsData gives an empty list. Null entries in its data list are skipped, so
     * positions refer to the filtered list; for example, data [a, null, b] gives two rows, a and
     * b.
     */
    public NewsHolderAdapter(NewsData mNewsData, MainActivity mContext) {
        this.mContext = mContext;
        this.mNewsData = mNewsData;
        mNews_data = new ArrayList<>();
        if (mNewsData != null)
            for(int i = 0; i < mNewsData.getData().size(); i++)
                if (mNewsData.getData().get(i) != null)
                    mNews_data.add(this.mNewsData.getData().get(i));
    }

    @Override
    public int getItemCount() {
        return mNews_data.size();
    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, int i) {
        News_data mNewsData_DataBean = mNews_data.get(i);
        // A member counts as logged in when GetMemberInfo returns non-null with a non-empty token;
        // each promo branch below repeats that check.
        final MemberInfo memberInfo = UparkingUtil.GetMemberInfo(mContext);
        final String link = mNewsData_DataBean.getLink();
        // The link button is hidden only when the link is empty and promo is none of 2, 3, 4 or 5.
        // For example, promo 1 with an empty link hides it, while promo 4 with an empty link still
        // shows it.
        String promo = mNewsData_DataBean.getPromo();

        //	無連結且非活動類型時隱藏連結按鈕
        if (link.equals("") && !(promo.equals("2")) && !(promo.equals("3")) && !(promo.equals("4")) && !(promo.equals("5")))
            viewHolder.linkView.setVisibility(View.GONE);
        else
            viewHolder.linkView.setVisibility(View.VISIBLE);

        viewHolder.titleView.setText(mNewsData_DataBean.getTitle());

        //	連結<a> OnClick
        viewHolder.linkView.setOnClickListener (new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Promo 2, 3 and 4 first set UparkingConst.isAutoInstead to "1", "2" and "3". With
                // a login they navigate and return; without one they drop to the login dialog at
                // the end, with the flag left set.
                if (promo.equals("2")) {
                    UparkingConst.isAutoInstead = "1";
                    if (memberInfo != null && !(memberInfo.getToken().equals(""))) {
                        MemberVehicleListFragment mVehicleView = new MemberVehicleListFragment();
                        mContext.replaceFragment(mVehicleView);
                        mContext.closeDrawerLayout();
                        return;
                    }
                } else if (promo.equals("3")) {
                    UparkingConst.isAutoInstead = "2";
                    if (memberInfo != null && !(memberInfo.getToken().equals(""))) {
                        ModifyUserInfoFragment mModifyUserInfo = new ModifyUserInfoFragment();
                        mContext.replaceFragment(mModifyUserInfo);
                        mContext.closeDrawerLayout();
                        return;
                    }
                } else if (promo.equals("4")) {
                    UparkingConst.isAutoInstead = "3";
                    if (memberInfo != null && !(memberInfo.getToken().equals(""))) {
                        UparkingConst.takeProfitDialog(mContext);
                        return;
                    }
                } else if (promo.equals("5")){
                    // Promo 5 passes its code to ModifyUserInfoFragment in a bundle under the key
                    // promo.
                    if (memberInfo != null && !(memberInfo.getToken().equals(""))) {
                        ModifyUserInfoFragment mModifyUserInfo = new ModifyUserInfoFragment();
                        Bundle bundle = new Bundle();
                        bundle.putString("promo", promo);

                        mModifyUserInfo.setArguments(bundle);
                        mContext.replaceFragment(mModifyUserInfo);
                        mContext.closeDrawerLayout();
                        return;
                    }
                }else {
                    // Any other promo opens the link with ACTION_VIEW and returns whether or not
                    // the user is logged in, so the login dialog below is reached only from promo
                    // 2 to 5.
                    Uri uri = Uri.parse(link);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    mContext.startActivity(intent);
                    return;
                }
                mContext.mLoginAndVehicle_Dialog("尚未登入/註冊會員", "登入/註冊會員後前往?", "0");
            }
        });

        viewHolder.contentView.setText(mNewsData_DataBean.getContent());

        //  圖片 Image:圖片Url
        final Context context = viewHolder.imageView.getContext();
        // The progress bar is shown before each load. It is hidden in both Picasso callbacks, or
        // right away when the item has no image URL.
        viewHolder.progressBar.setVisibility(View.VISIBLE);
        final String image = mNewsData_DataBean.getImage();
        if (image != null && !image.equals("")) {
            // Visibility is set in both branches because holders are reused across positions, so a
            // view hidden for one item must be shown again for the next.
            viewHolder.imageView.setVisibility(View.VISIBLE);
            // The tap-to-enlarge listener is attached only after a successful load and passes the
            // URL under paths3. On failure a default drawable replaces the image instead.
            Picasso.get().load(image).into(viewHolder.imageView, new Callback() {
                @Override
                public void onSuccess() {
                    viewHolder.progressBar.setVisibility(View.GONE);
                    viewHolder.imageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(context, PhotoViewFragmentActivity.class);
                            intent.putExtra("paths3", image);
                            context.startActivity(intent);
                        }
                    });
                }

                @Override
                public void onError(Exception e) {
                    viewHolder.progressBar.setVisibility(View.GONE);
                    viewHolder.imageView.setImageResource(R.drawable.space4car_default_image_horizontal);
                }
            });
        } else {
            viewHolder.progressBar.setVisibility(View.GONE);
            viewHolder.imageView.setVisibility(View.GONE);
        }
    }

    @Override
    public NewsHolderAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // attachToRoot is false because RecyclerView adds the item view to the parent itself.
        View view = inflater.inflate(R.layout.news_dialog_item, parent, false);

        NewsHolderAdapter.ViewHolder viewHolder = new NewsHolderAdapter.ViewHolder(view,mContext);
        return viewHolder;
    }
}
