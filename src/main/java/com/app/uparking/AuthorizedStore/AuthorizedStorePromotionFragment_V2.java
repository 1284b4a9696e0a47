/*
 * Lets a store owner write a promotion for a chosen audience, attach up to nine captioned photos
 * and a list of hyperlinks, and then submit it. init reads the store data and audience filters
 * from the fragment arguments, wires the buttons, and builds the photo slider and the hyperlink
 * list. mUrl holds the selected photos and url_list holds the links; this fragment shows, edits
 * and finally sends both. Sending takes two calls in order: getPushAcceptPeopleCrowd creates the
 * promotion, and its success handler passes the returned id to uploadImageApi, which uploads mUrl
 * and then offers a way back to AuthorizedStoreTabFragment.
 */
package com.app.uparking.AuthorizedStore;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.uparking.API.PromotionApi;
import com.app.uparking.API.UpdateFileApi;
import com.app.uparking.API.UploadFileApi;
import com.app.uparking.AuthorizedStore.AuthorizeData.AuthorizedStore_data;
import com.app.uparking.AuthorizedStore.AuthorizeData.Promotion;
import com.app.uparking.AuthorizedStore.TabLayout.AuthorizedStoreTabFragment;
import com.app.uparking.CALLBACK_LISTENER.ApiResponseListener;
import com.app.uparking.CALLBACK_LISTENER.ApiStringResponseListener;
import com.app.uparking.CALLBACK_LISTENER.DialogListener;
import com.app.uparking.CALLBACK_LISTENER.HyperlinkListener;
import com.app.uparking.CustomUI.DialogMessage;
import com.app.uparking.DAO.MemberInfo;
import com.app.uparking.MainActivity;
import com.app.uparking.ParkingSpaceBookingManagement.DAO.Pnl_url_array;
import com.app.uparking.Photos.PhotoViewFragmentActivity;
import com.app.uparking.R;
import com.app.uparking.UparkingConst;
import com.app.uparking.Util.UparkingUtil;
import com.glide.slider.library.SliderLayout;
import com.glide.slider.library.slidertypes.BaseSliderView;
import com.glide.slider.library.slidertypes.DefaultSliderView;
import com.google.gson.Gson;
import com.pizidea.imagepicker.AndroidImagePicker;
import com.pizidea.imagepicker.bean.ImageItem;
import com.pizidea.imagepicker.ui.activity.ImagesGridActivity;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthorizedStorePromotionFragment_V2 extends Fragment {
    private View view;
    private Button btnSendPromotion;
    private SharedPreferences settings;
    private SliderLayout sliderPhotos;
    private Button btnCamera, btn_hyperlink;
    private TextView tv_AuthorizestoreName, tv_Authorizestore_address, tv_AcceptCrowdPeople;
    private EditText txtSale_title, txtSale_description;
    private AuthorizedStore_data authorizedStoreData;
    /**
     * Scratch value that each pass of initPhotos overwrites with the display path of the current
     * photo.
     */
    private String path;
    private String token;

    private static final int REQUEST_EXTERNAL_STORAGE = 1233;
    /**
     * Records which action asked for a permission, so the launcher callback can resume it. Only
     * REQUEST_EXTERNAL_STORAGE is ever assigned in this class.
     */
    private int requestCode = 0;

    /**
     * Request code passed to startActivityForResult when the grid picker activity is started.
     */
    private final int REQ_IMAGE = 1433;
    private ArrayList<String> url_array = new ArrayList<>();
    /**
     * Hyperlinks to send with the promotion. The editor's completion callback replaces the whole
     * list, while single edits and deletes change it in place.
     */
    private List<Pnl_url_array> url_list = new ArrayList<>();
    RecyclerView recyclerView;
    private HyperlinkAdapter itemAdapter;

    /**
     * One editor instance serves both adding and editing. Each time it opens, its arguments bundle
     * is replaced, with an "edit" flag of 0 for adding and 1 for editing one entry.
     */
    HyperlinkEditFragment hyperlinkEditFragment;

    private String TAG = "AuthorizedStorePromotionFragment_V2";

    /**
     * Photos chosen for the promotion, in slider order. The picker appends to it, the slider
     * dialog captions or removes entries, and uploadImageApi sends the whole list. Its size also
     * limits further picks to nine photos in total.
     */
    ArrayList<ImageItem> mUrl = new ArrayList();
    /**
     * Created at most once per fragment instance by the upload success handler, so a later
     * successful upload on the same instance builds no new dialog.
     */
    private DialogMessage dialogMessage = null;

    /**
     * Registered as a field initializer because activity result launchers must be registered
     * before the fragment is started.
     */
    private ActivityResultLauncher<String[]> requestPermissionLauncher =
            registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(), result -> {
                // Each requested permission is checked in turn. When the storage request is
                // granted, the camera button is clicked again, so the pick flow reruns now that
                // the permission is held. A denial shows a prompt through
                // UparkingConst.dialogMessage instead.
                for (Map.Entry<String, Boolean> entry : result.entrySet()) {
                    String permission_check = entry.getKey();
                    boolean isGranted = entry.getValue();
                    if(isGranted){
                        switch (requestCode) {
                            case REQUEST_EXTERNAL_STORAGE:
                                btnCamera.performClick();
                                break;
                        }
                    }else{

                        UparkingConst.dialogMessage(getActivity() , "\u7121\u6cd5\u4f7f\u7528\u8a72\u529f\u80fd" , "\u60a8\u62d2\u7d55\u4f7f\u7528\u6b0a\u9650\u7121\u6cd5\u4f7f\u7528\u8a72\u529f\u80fd\uff0c\u662f\u5426\u524d\u5f80\u5141\u8a31\u8a72\u6b0a\u9650\uff1f" , "\u524d\u5f80\u8a2d\u5b9a" , "\u53d6\u6d88" , "9");
                    }
                }
            });

    /**
     * Opens a dialog to preview and caption photo i of mUrl, with its current description filled
     * in.
     */
    public  void GetDescriptionPicture(File file , ImageItem imageItem , int i  ){

        LayoutInflater layoutInflater = (LayoutInflater) getActivity().getSystemService(getActivity().LAYOUT_INFLATER_SERVICE);
        view = layoutInflater.inflate(R.layout.photodecription_layout, null);

        ImageView thumb = (ImageView) view.findViewById(R.id.img_Fl_Description);
        EditText photodescription = (EditText)view.findViewById(R.id.edit_photodescription);
        Button btn_ok = (Button)view.findViewById(R.id.btn_ok);
        Button btn_cancel = (Button)view.findViewById(R.id.btn_cancel);

        photodescription.setText(mUrl.get(i).description);
        RequestCreator requestCreator;
        // A file that exists on disk is loaded from there. Otherwise the item's path string is
        // passed to Picasso as a URI string.
        if(file.exists()){
            requestCreator = Picasso.get().load(file);

        }else{
            String photo_url = mUrl.get(i).path;
            String thumb_path = mUrl.get(i).thumb_path;
            String photo = mUrl.get(i).path;
            requestCreator = Picasso.get().load(photo);
        }
        requestCreator.into(thumb);



        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("");
        builder.setView(view);
        AlertDialog dialog = builder.create();
        dialog.show();

        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                String description = photodescription.getText().toString();
                mUrl.get(i).description = description;
                // A non-empty file_id marks a photo already stored on the server, so the new
                // caption goes through UpdateFile and the slider is rebuilt once that call
                // succeeds. Without a file_id the caption lives only in mUrl, so the slider is
                // rebuilt at once to show it.
                if(!mUrl.get(i).file_id.equals("")){
                    UpdateFile(mUrl.get(i).description , token , mUrl.get(i).file_id);
                }
                else{
                    initPhotos();
                }

                dialog.dismiss();


            }
        });

        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

    }


    /**
     * Sends the changed caption for one stored file. A "result" of "1" counts as success and
     * rebuilds the slider. Any other value shows the server's own title and description in a
     * message dialog.
     */
    public  void UpdateFile(String description , String token , String file_id){

        UpdateFileApi updateFileApi = new UpdateFileApi(getActivity());

        updateFileApi.setApiReponseListener(new ApiResponseListener() {
            @Override
            public void onCompleted(JSONObject result) {


                try {
                    if(result.getString("result").equals("1")){

                        initPhotos();
                    }else{

                        UparkingConst.dialogMessage(getActivity() ,  result.getString("title") , result.getString("description") , "\u78ba\u5b9a" , ""  , "0");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }


            }

            @Override
            public void onError(String errorTitle, String errorMessage) {

            }
        });
        updateFileApi.execute(description , token , file_id);

    }


    /**
     * Builds a confirmation dialog whose positive button replaces the screen with
     * AuthorizedStoreTabFragment. The other two buttons do nothing more.
     */
    public void getAlertDialog(String title , String content ) {


        new DialogMessage(
                (MainActivity)getActivity(),
                title,
                content,
                "\u78ba\u5b9a",
                "\u53d6\u6d88",
                null,
                null).setDialogListener(new DialogListener() {


            @Override
            public void onPositiveClick() {

                    ((MainActivity)getActivity()).replaceFragment(new AuthorizedStoreTabFragment());

            }

            @Override
            public void onNegativeClick() {

            }

            @Override
            public void onNeutralButton() {

            }
        });



    }



    /**
     * Creates the promotion on the server from the audience filters, the form text, the intro text
     * (passed in as img_url) and the link list.
     */
    public void getPushAcceptPeopleCrowd(String area , String  district ,int  ageMax , int ageMin , int sex , String title , String description , String img_url , List<Pnl_url_array> link_url){

        // The progress dialog is shown only while the fragment is visible and attached, so the
        // callback can run after the user has left without touching a detached activity.
        if(isVisible()){
            if(getActivity()!= null) ((MainActivity)getActivity()).showProgressDialog();
        }
        String m_as_id = authorizedStoreData.getM_as_id();
        PromotionApi promotionApi = new PromotionApi(getActivity());
        promotionApi.setApiResponseListener_Promotion(new ApiResponseListener() {

            @Override
            public void onCompleted(JSONObject result) {

                try {

                    // On success, Gson parses the response into Promotion so that its m_asad_id
                    // can serve as the order id for the photo upload. The early return leaves the
                    // progress dialog up, because uploadImageApi takes it over and hides it when
                    // the upload ends.
                    if(result.getString("result").equals("1")){

                        Gson gson = new Gson();
                        String date_content = result.toString();
                        Promotion promotion = gson.fromJson(date_content, Promotion.class);

                        uploadImageApi(token, "12", promotion.getData().getM_asad_id(), mUrl);
                        btnSendPromotion.setEnabled(true);
                        return;

                    }else{
                        if(isVisible()){
                            UparkingConst.dialogMessage(getActivity() ,  result.getString("title") , result.getString("description") , "\u78ba\u5b9a" , ""  , "0");
                        }
                    }

                } catch (JSONException e) {
                    if(UparkingConst.DEBUG(getActivity())){
                        e.printStackTrace();
                    }
                }
                // Reached after a failed result or a parse error. Re-enabling the send button lets
                // the user retry, and the progress dialog is hidden.
                btnSendPromotion.setEnabled(true);
                if(isVisible()){
                    if(getActivity()!= null)((MainActivity)getActivity()).hideProgressDialog();
                }


            }

            @Override
            public void onError(String errorTitle, String errorMessage) {
                // A transport error also gives the send button back and hides the progress dialog.
                btnSendPromotion.setEnabled(true);
                if(isVisible()){
                    if(getActivity()!= null)((MainActivity)getActivity()).hideProgressDialog();
                }
            }
        });
        // The store id comes from authorizedStoreData, so init must have run before any send.
        promotionApi.execute(token , 1 , m_as_id , area , district , ageMax , ageMin , sex , title , description  , img_url , link_url );

    }


    /**
     * Binds the views, reads the arguments and installs every listener. It expects view to be
     * inflated already. It also expects the arguments to hold the store JSON under
     * "authorizedStoreData"; a missing bundle fails at getString.
     */
    public void init() {

        MemberInfo memberInfo = UparkingUtil.GetMemberInfo(getActivity());
        hyperlinkEditFragment = new HyperlinkEditFragment();
        token = memberInfo.getToken();
        tv_AcceptCrowdPeople = (TextView) view.findViewById(R.id.tv_AcceptCrowdPeople);
        tv_AuthorizestoreName = (TextView) view.findViewById(R.id.tv_AuthorizestoreName);
        tv_Authorizestore_address = (TextView) view.findViewById(R.id.tv_Authorizestore_address);
        txtSale_title = (EditText) view.findViewById(R.id.txtSale_title);
        txtSale_description = (EditText) view.findViewById(R.id.txtSale_description);
        btnSendPromotion = (Button) view.findViewById(R.id.btnSendPromotion);
        sliderPhotos = (SliderLayout) view.findViewById(R.id.sliderPromotionPhotos);
        btnCamera = (Button) view.findViewById(R.id.btnCamera);
        btn_hyperlink = (Button) view.findViewById(R.id.btn_hyperlink);
        recyclerView = (RecyclerView) view.findViewById(R.id.list_view);

        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setHasFixedSize(true);
        recyclerView.setNestedScrollingEnabled(false);


        Bundle bundle = getArguments();
        Gson gson = new Gson();
        authorizedStoreData = gson.fromJson(bundle.getString("authorizedStoreData"), AuthorizedStore_data.class);
        // The audience values are captured here as locals, and every send click reuses them
        // unchanged.
        String memberTotalCoung = bundle.getString("memberTotalCount");
        String area = bundle.getString("asad_area");
        String district = bundle.getString("asad_district");
        int sex = bundle.getInt("sex");
        int ageMax = bundle.getInt("ageMax");
        int ageMin = bundle.getInt("ageMin");
        String my_intro = bundle.getString("my_intro");
        String authorize_store_name = authorizedStoreData.getM_as_name();
        // The address parts are joined with no separator, so the city and the three lines form one
        // continuous string.
        String store_address = "" +
                authorizedStoreData.getM_as_address_city() +
                authorizedStoreData.getM_as_address_line1() +
                authorizedStoreData.getM_as_address_line2() +
                authorizedStoreData.getM_as_address_line3();


        tv_AcceptCrowdPeople.setText("\u53d7\u773e\u4eba\u6578 : "+memberTotalCoung + "\u4eba");
        tv_AuthorizestoreName.setText(authorize_store_name);
        tv_Authorizestore_address.setText(store_address);

        btn_hyperlink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                // A non-empty link list is published through the static UparkingConst.url_list
                // before the editor opens. onDestroy later resets that static to an empty list.
                if(url_list.size()>0){
                    UparkingConst.url_list = url_list;
                }
                bundle.putInt("edit" , 0 );
                hyperlinkEditFragment.setArguments(bundle);
                ((MainActivity) getActivity()).addFragment(hyperlinkEditFragment);
                ((MainActivity) getActivity()).hideToolBar();
            }
        });

        btnSendPromotion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Both fields must be non-empty. Each check shows a toast and stops at the first
                // blank field, so nothing is sent.
                if( txtSale_title.getText().toString().equals("")){
                    Toast.makeText(getActivity() , "\u6a19\u984c\u672a\u586b\uff0c\u8acb\u9032\u884c\u586b\u5beb" , Toast.LENGTH_SHORT ).show();
                    return;
                }
                if( txtSale_description.getText().toString().equals("")){
                    Toast.makeText(getActivity() , "\u512a\u60e0\u5167\u5bb9\u672a\u586b\uff0c\u8acb\u9032\u884c\u586b\u5beb" , Toast.LENGTH_SHORT ).show();
                    return;
                }


                // The button stays disabled until a callback turns it back on, which blocks
                // repeated taps from creating duplicate promotions while the request is running.
                btnSendPromotion.setEnabled(false);
                getPushAcceptPeopleCrowd(area ,
                        district ,
                        ageMax , ageMin ,
                        sex ,
                        txtSale_title.getText().toString() ,
                        txtSale_description.getText().toString() ,
                        my_intro ,
                        url_list);
            }
        });

        // The first build hides the slider, because mUrl starts empty.
        initPhotos();

        btnCamera.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Android 13+ uses READ_MEDIA_IMAGES, older versions READ_EXTERNAL_STORAGE
                int sdkVersion = Build.VERSION.SDK_INT;
                int checkResult;
                if (sdkVersion >= 33) {
                    checkResult = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_MEDIA_IMAGES);
                } else {
                    checkResult = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE);
                }
                // Below API 23 neither branch matches, since runtime permission requests do not
                // exist there, and the flow goes straight on to picking.
                if (sdkVersion >= 33 && checkResult != PackageManager.PERMISSION_GRANTED) {
                    // Request permission for READ_MEDIA_IMAGES
                    requestCode = REQUEST_EXTERNAL_STORAGE;
                    String[] perms = {Manifest.permission.READ_MEDIA_IMAGES};
                    // The click ends here; the launcher callback clicks the button again once
                    // permission is granted.
                    requestPermissionLauncher.launch(perms);
                    return;
                } else if (sdkVersion < 33 && sdkVersion >= 23 && checkResult != PackageManager.PERMISSION_GRANTED) {
                    // Request permission for READ_EXTERNAL_STORAGE
                    requestCode = REQUEST_EXTERNAL_STORAGE;
                    String[] perms = {Manifest.permission.READ_EXTERNAL_STORAGE};
                    requestPermissionLauncher.launch(perms);
                    return;
                }

                // Permission already granted or not required
                Intent intent = new Intent();
                switch (view.getId()) {

                    case R.id.btnCamera:
                        //最多選擇9張圖片
                        if(9-mUrl.size()<=0){
                            // The cap is nine photos in total. With 3 already chosen, 9 - 3 = 6
                            // more may be picked; with 9 chosen, the toast shows and the picker
                            // does not open.
                            Toast.makeText(getActivity() , "\u7167\u7247\u6700\u591a\u53ea\u80fd9\u5f35\uff0c\u8acb\u5148\u522a\u9664\u4e4b\u524d\u4e0a\u50b3\u7684\u7167\u7247" , Toast.LENGTH_SHORT).show();
                            return;
                        }

                        // The picker is a singleton, so its limit is set again on every click to
                        // match the current count.
                        AndroidImagePicker.getInstance().setSelectLimit(9-mUrl.size());
                        AndroidImagePicker.getInstance().pickMulti(getActivity(), true, new AndroidImagePicker.OnImagePickCompleteListener() {
                            @Override
                            public void onImagePickComplete(List<ImageItem> items) {
                                if (items != null && items.size() > 0) {

                                    //多選時
                                    for (int i = 0; i < items.size(); i++) {
                                        String path = items.get(i).path;
                                        // Each picked path is stored as both the path and the
                                        // thumb path, with an empty trailing field.
                                        mUrl.add(new ImageItem(path, path, null, null, 0L, ""));
                                    }
                                    // The slider is rebuilt only when at least one image came
                                    // back.
                                    initPhotos();
                                }
                            }
                        });

                        return;
                }
                intent.setClass(getActivity(), ImagesGridActivity.class);
                startActivityForResult(intent, REQ_IMAGE);

            }
        });

        // Binds the current url_list before the editor can report any changes.
        initRecycler();

        hyperlinkEditFragment.setListener(new HyperlinkListener() {
            @Override
            public void onCompelted(List<Pnl_url_array> pnl_url_lists) {
                // A completed edit session replaces the list reference, so initRecycler binds a
                // new adapter to the new list.
                url_list = pnl_url_lists;
                initRecycler();
            }

            @Override
            public void onDeleteItem(int position) {
                // A single delete goes through the adapter at the given position.
                itemAdapter.removeListItem(position);
            }

            @Override
            public void onEditCompelted(Pnl_url_array pnl_url_array, int position) {
                // An edit overwrites the entry at the position the editor was opened with, then
                // asks the adapter to redraw.
                url_list.set(position, pnl_url_array);
                itemAdapter.notifyDataSetChanged();
            }
        });

    }

    /**
     * 依照已選的照片重建輪播
     */
    public void initPhotos() {
        // Each call clears all slides and rebuilds them from mUrl. After a removal, the index
        // stored in each slide therefore matches the item's current position again. An empty list
        // hides the slider.
        sliderPhotos.removeAllSliders();
        if (mUrl == null || mUrl.size() == 0) {
            sliderPhotos.setVisibility(View.GONE);

        } else {
            sliderPhotos.setVisibility(View.VISIBLE);

            for (int i = 0; i < mUrl.size(); i++) {
                ImageItem imageItem = mUrl.get(i);

                path = imageItem.thumb_path;
                String imgdescription = imageItem.description;

                // An empty thumb path falls back to the full image path.
                if (path.equals("")) {
                    path = imageItem.path;
                }

                BaseSliderView textSliderView = new DefaultSliderView(getActivity());
                String object_text = mUrl.get(i).description;
                // A null caption is turned into an empty string so the equals check below cannot
                // fail on it.
                if (object_text == null) {
                    object_text = "";
                }


                File file = new File(imageItem.path);

                // An image is attached only when its file exists on disk. The slide shows the
                // stored caption, or a fixed prompt text when the caption is empty.
                if (file.exists()) {

                    if (object_text.equals("")) {
                        textSliderView.description("\u9ede\u64ca\u7167\u7247\u52a0\u8a3b\u8aaa\u660e").image(file);
                    } else {
                        textSliderView.description(object_text).image(file);
                    }

                }

                //add your extra information
                Bundle bundle = new Bundle();
                // "index" lets the click handler find its item. "allphoto" stores a JSON snapshot
                // of mUrl as it was when the slide was built.
                bundle.putInt("index", i);
                bundle.putString("allphoto", new Gson().toJson(mUrl));
                textSliderView.bundle(bundle);
                textSliderView.setOnSliderClickListener(new BaseSliderView.OnSliderClickListener() {
                    @Override
                    public void onSliderClick(BaseSliderView slider) {
                        Bundle bundle1 = slider.getBundle();
                        // The tapped item is looked up by the stored index at click time, which is
                        // valid because every change to mUrl rebuilds the slides.
                        ImageItem imageItem = mUrl.get(bundle1.getInt("index", 0));


                        // The three-button dialog maps the positive button to viewing, the
                        // negative button to deleting and the neutral button to captioning.
                        new DialogMessage((MainActivity)getActivity(),
                                "\u522a\u9664\u6216\u6aa2\u8996",
                                "\u60a8\u8981\u522a\u9664\u6216\u6aa2\u8996\u539f\u5148\u7167\u7247? \u8acb\u6ce8\u610f\u7167\u7247\u522a\u9664\u5f8c\u5c07\u7121\u6cd5\u9084\u539f\u3002",
                                "\u6aa2\u8996\u7167\u7247",
                                "\u52a0\u8a3b\u8aaa\u660e",
                                "\u522a\u9664",
                                null,
                                null).setDialogListener(new DialogListener() {


                            @Override
                            public void onPositiveClick() {

                                // The viewer gets the whole current list as JSON under "path", not
                                // just the tapped photo.
                                Intent intent = new Intent(getActivity(), PhotoViewFragmentActivity.class);
                                intent.putExtra("path", new Gson().toJson(mUrl));
                                getActivity().startActivity(intent);

                            }

                            @Override
                            public void onNegativeClick() {

                                // The match is by containment, not equality: the first item whose
                                // path appears within the tapped item's path is removed. The
                                // rebuild then shifts the later indices down by one.
                                for (int i = 0; i < mUrl.size(); i++) {
                                    if (imageItem.path.contains(mUrl.get(i).path)) {
                                        mUrl.remove(i);
                                        break;
                                    }
                                }
                                initPhotos();
                            }

                            @Override
                            public void onNeutralButton() {
                                // The index is read again from the slide's bundle and passed along
                                // with the file object built for this slide.
                                GetDescriptionPicture(file , imageItem , slider.getBundle().getInt("index", 0) );
                            }
                        });
                    }
                });


                sliderPhotos.addSlider(textSliderView);
            }


        }


    }


    public void initRecycler() {
        // Each call builds a fresh adapter around the current url_list and token, so it always
        // shows the list reference held right now.
        itemAdapter = new HyperlinkAdapter(getActivity(), url_list, token);
        recyclerView.setAdapter(itemAdapter);
        itemAdapter.notifyDataSetChanged();
        itemAdapter.setOnItemClickListener(new HyperlinkAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Bundle bundle = new Bundle();
                // The tapped link is sent as JSON with its position and edit flag 1, so the editor
                // can report back through onEditCompelted with the same position.
                Pnl_url_array pnl_url_array = url_list.get(position);
                bundle.putString("pnl_url_list", new Gson().toJson(pnl_url_array));
                bundle.putInt("position", position);
                bundle.putInt("edit" , 1);
                hyperlinkEditFragment.setArguments(bundle);
                ((MainActivity) getActivity()).addFragment(hyperlinkEditFragment);
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // view must be assigned before init runs, because init looks up every widget on it.
        view = inflater.inflate(R.layout.authorizedstore_promotion_layout_v2, null);
        settings = getActivity().getSharedPreferences("LOGIN", MainActivity.MODE_PRIVATE);
        init();
        ((MainActivity)getActivity()).showToolBar();
        ((MainActivity)getActivity()).updateToolBarTitle("\u5e97\u5bb6\u63a8\u5ee3-\u7de8\u8f2f\u5167\u5bb9");

        return view;
    }

    @Override
    public void onDestroy() {
        // Releases the picker singleton's state and resets the static link list, so the next
        // promotion screen starts with no leftover links.
        AndroidImagePicker.getInstance().onDestroy();
        UparkingConst.url_list = new ArrayList();
        super.onDestroy();
    }

    /**
     * Uploads every photo in mUrl under the given order type and id, with a progress dialog shown
     * until a callback hides it.
     */
    public void uploadImageApi(String token, String order_type, String order_id, ArrayList<ImageItem> mUrl) {

        ((MainActivity) getActivity()).showProgressDialog("\u8655\u7406\u4e2d...");


        UploadFileApi uploadFileApi = new UploadFileApi(getActivity());
        uploadFileApi.setApiReponseListener(new ApiStringResponseListener() {
            @Override
            public void onCompleted(String result) {
                // As with the promotion call, the dialog is hidden only when the fragment is still
                // visible and attached.
                if(isVisible()){
                    if(getActivity()!= null)  ((MainActivity) getActivity()).hideProgressDialog();
                }


                // The success dialog is built only once per fragment. Its positive button returns
                // to AuthorizedStoreTabFragment.
                if (dialogMessage == null) {
                    dialogMessage = new DialogMessage((MainActivity) getActivity(),
                            "\u6210\u529f\u767c\u9001\u63a8\u5ee3",
                            "\u5df2\u5e6b\u60a8\u901a\u77e5\u7ba1\u7406\u54e1\u9032\u884c\u5be9\u6838\uff0c\u63a8\u5ee3\u5be9\u6838\u70ba3-5\u500b\u5de5\u4f5c\u5929\u3002", "\u78ba\u5b9a", "", null, null);
                    dialogMessage.setDialogListener(new DialogListener() {
                        @Override
                        public void onPositiveClick() {

                            ((MainActivity) getActivity()).replaceFragment(new AuthorizedStoreTabFragment());

                        }

                        @Override
                        public void onNegativeClick() {

                        }

                        @Override
                        public void onNeutralButton() {

                        }
                    });

                }

            }

            @Override
            public void onError(String errorTitle, String errorMessage) {

                // On an upload error only the progress dialog is hidden; the promotion created
                // before this call is left as it is.
                if(isVisible()){
                    if(getActivity()!= null)  ((MainActivity) getActivity()).hideProgressDialog();
                }

            }

        });
        // order_id is the m_asad_id that getPushAcceptPeopleCrowd got back, and order_type is the
        // fixed value passed there.
        uploadFileApi.execute(token, order_type, order_id, mUrl);

    }


}
