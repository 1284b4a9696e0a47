/*
 * Shows one news item that arrives as JSON. newInstance serializes the item with Gson into the
 * fragment arguments, onCreate parses it back into newsData, and onCreateView inflates the page
 * and calls init to fill it. init sets the title, description and image and wires the link button,
 * whose action depends on the promo code. Codes 2, 3, 4, 5 and 7 open in-app screens for logged-in
 * members, and other codes open the URL when some installed app can handle it. Paths that cannot
 * act end in an error dialog or a login prompt from MainActivity.
 */
package com.app.uparking.NewsRecycler;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import com.app.uparking.DAO.MemberInfo;
import com.app.uparking.DAO.NewsV2_data;
import com.app.uparking.MainActivity;
import com.app.uparking.Member.ModifyUserInfoFragment;
import com.app.uparking.Photos.PhotoViewFragmentActivity;
import com.app.uparking.R;
import com.app.uparking.UparkingConst;
import com.app.uparking.Util.UparkingUtil;
import com.app.uparking.Vehicle.MemberVehicleListFragment;
import com.google.gson.Gson;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

public class NewsViewPageFragment extends Fragment {
    private static final String ARG_POSITION = "position";

    private View inflatedView;
    private ViewPager2 viewPager;
    private TextView mTitle, mBtnlink, mContent;
    private Button btn_Fastorder, btn_SaveProduct;
    private NewsV2_data newsData;
    private ProgressBar progressBar;
    private ImageView imgParkingSpace;
    private LinearLayout linear_latestNews;
    private Context context;

    /**
     * Must run after inflatedView is set and after onCreate has filled newsData. When newsData is
     * null the views are looked up but keep their inflated content.
     */
    private void init() {
        mTitle = inflatedView.findViewById(R.id.Title);
        mBtnlink = inflatedView.findViewById(R.id.btn_click_link);
        mContent = inflatedView.findViewById(R.id.Content);
        imgParkingSpace = inflatedView.findViewById(R.id.imgParkingSpace);
        progressBar = inflatedView.findViewById(R.id.progress_Bar);

        btn_Fastorder = inflatedView.findViewById(R.id.btn_Fastorder);
        btn_SaveProduct = inflatedView.findViewById(R.id.btn_SaveProduct);
        linear_latestNews = inflatedView.findViewById(R.id.linear_latestNews);

        // A member counts as logged in when this is non-null with a non-empty token; every promo
        // branch below checks that.
        final MemberInfo memberInfo = UparkingUtil.GetMemberInfo(getActivity());

        if (newsData!= null) {
            final String url = newsData.getUrl();
            // The link button is hidden only when url is empty and promo is none of 2, 3, 4, 5 or
            // 7. For example, promo 6 with an empty url hides it, while promo 7 with an empty url
            // shows it.
            final String promo = newsData.getPromo();

            //	無連結且非活動類型時隱藏連結按鈕
            if (url.equals("") && !(promo.equals("2")) && !(promo.equals("3")) && !(promo.equals("4")) && !(promo.equals("5"))&& !(promo.equals("7")))
                mBtnlink.setVisibility(View.GONE);
            else
                mBtnlink.setVisibility(View.VISIBLE);

            mTitle.setText(newsData.getNsTitle());

            //	連結<a> OnClick
            mBtnlink.setOnClickListener (new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Promo 2, 3 and 4 set UparkingConst.isAutoInstead to "1", "2" and "3" before
                    // the login check, so the flag stays set even when the login prompt appears
                    // instead.
                    if (promo.equals("2")) {
                        UparkingConst.isAutoInstead = "1";
                        if (memberInfo != null && !(memberInfo.getToken().equals(""))) {
                            MemberVehicleListFragment mVehicleView = new MemberVehicleListFragment();
                            ((MainActivity) getActivity()).replaceFragment(mVehicleView);
                            ((MainActivity) getActivity()).closeDrawerLayout();
                            return;
                        }
                    } else if (promo.equals("3")) {
                        UparkingConst.isAutoInstead = "2";
                        if (memberInfo != null && !(memberInfo.getToken().equals(""))) {
                            ModifyUserInfoFragment mModifyUserInfo = new ModifyUserInfoFragment();
                            ((MainActivity) getActivity()).replaceFragment(mModifyUserInfo);
                            ((MainActivity) getActivity()).closeDrawerLayout();
                            return;
                        }
                    } else if (promo.equals("4")) {
                        UparkingConst.isAutoInstead = "3";
                        if (memberInfo != null && !(memberInfo.getToken().equals(""))) {
                            UparkingConst.takeProfitDialog((MainActivity) getActivity());
                            return;
                        }
                    } else if (promo.equals("5")){
                        // Promo 5 passes its code to ModifyUserInfoFragment in a bundle under the
                        // key promo, as in the list adapter.
                        if (memberInfo != null && !(memberInfo.getToken().equals(""))) {
                            ModifyUserInfoFragment mModifyUserInfo = new ModifyUserInfoFragment();
                            Bundle bundle = new Bundle();
                            bundle.putString("promo", promo);

                            mModifyUserInfo.setArguments(bundle);
                            ((MainActivity) getActivity()).replaceFragment(mModifyUserInfo);
                            ((MainActivity) getActivity()).closeDrawerLayout();
                            return;
                        }
                    }else if(promo.equals("7")){
                        // Promo 7 passes its code the same way as promo 5 but leaves the drawer as
                        // it is.
                        if (memberInfo != null && !(memberInfo.getToken().equals(""))) {
                            ModifyUserInfoFragment mModifyUserInfo = new ModifyUserInfoFragment();
                            Bundle bundle = new Bundle();
                            bundle.putString("promo", promo);
                            mModifyUserInfo.setArguments(bundle);
                            ((MainActivity) getActivity()).replaceFragment(mModifyUserInfo);
                            return;
                        }
                    } else {
                        Uri uri = Uri.parse(url);
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        // resolveActivity checks that some installed app can handle the URL before
                        // starting it. If none can, a logged-in member sees a link-error dialog
                        // and anyone else falls through to the login prompt.
                        if (getActivity() != null && intent.resolveActivity(getActivity().getPackageManager()) != null) {
                            ((MainActivity) getActivity()).startActivity(intent);
                            return;
                        }
                        if (memberInfo != null && !(memberInfo.getToken().equals(""))) {
                           UparkingConst.dialogMessage(getActivity(),"連結異常","網址連結異常，請洽客服人員協助。","確定","","0");
                           return;
                        }
                    }
                    ((MainActivity) getActivity()).mLoginAndVehicle_Dialog("尚未登入/註冊會員", "登入/註冊會員後前往?", "0");
                }
            });

            mContent.setText(newsData.getNsDescription());

            //  圖片 Image:圖片Url
            final Context context = imgParkingSpace.getContext();
            // The progress bar is shown before the load and hidden by either Picasso callback, or
            // at once when there is no image URL.
            progressBar.setVisibility(View.VISIBLE);
            final String image = newsData.getImage();
            if (image != null && !image.equals("")) {
                Picasso.get().load(image).into(imgParkingSpace, new Callback() {
                    @Override
                    public void onSuccess() {
                        progressBar.setVisibility(View.GONE);
                        // The enlarge-on-tap listener is attached only after a successful load; it
                        // opens PhotoViewFragmentActivity with the image URL under paths3.
                        imgParkingSpace.setOnClickListener(new View.OnClickListener() {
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
                        progressBar.setVisibility(View.GONE);
                        imgParkingSpace.setImageResource(R.drawable.space4car_default_image_horizontal);
                    }
                });
            } else {
                // Only this branch changes the image view's visibility; otherwise it stays as
                // inflated.
                progressBar.setVisibility(View.GONE);
                imgParkingSpace.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Gson turns the item into a JSON string stored under NewsV2_data, so the data is kept with
     * the fragment's arguments when the fragment is recreated.
     */
    public static NewsViewPageFragment newInstance(NewsV2_data mNewsData_DataBean) {
        NewsViewPageFragment fragment = new NewsViewPageFragment();
        Bundle args = new Bundle();
        Gson gson = new Gson();
        String data = gson.toJson(mNewsData_DataBean);
        args.putString("NewsV2_data", data);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing key yields null, and Gson's fromJson returns null for null input. newsData
        // then stays null, and init skips filling the page.
        if(getArguments() != null) {
            Gson gson = new Gson();
           String newsV2_data = getArguments().getString("NewsV2_data",null);
            newsData = gson.fromJson(newsV2_data,NewsV2_data.class);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        // init runs right after inflation because it looks up every view through inflatedView.
        inflatedView = inflater.inflate(R.layout.news_screen_slide,null);
        init();
        return inflatedView;
    }
}
