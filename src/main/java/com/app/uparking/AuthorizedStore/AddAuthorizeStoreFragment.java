/*
 * Runs a form that creates, edits or deletes an authorized store record together with its photos.
 * onCreateView parses the city and area table from a raw JSON resource, wires the spinners, map
 * picker, image pickers and save button, and, when editMode is "1", fills every field from the
 * AuthorizedStore_data JSON in the arguments and fetches the store's photos. Picked or fetched
 * images live in three ImageItem lists, which initPhotos, initPushPhotos and initStoreListPhotos
 * render. Saving goes through RegisterAuthorizedStore, and the three lists are sent with
 * uploadImageApi only after the server accepts the store; the first upload completion builds the
 * closing dialog.
 */
package com.app.uparking.AuthorizedStore;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.app.uparking.API.AuthorizedStoreApi;
import com.app.uparking.API.DeleteApi;
import com.app.uparking.API.PhotoViewApi;
import com.app.uparking.API.UpdateFileApi;
import com.app.uparking.API.UploadFileApi;
import com.app.uparking.AuthorizedStore.AuthorizeData.AuthorizedStore;
import com.app.uparking.AuthorizedStore.AuthorizeData.AuthorizedStore_data;
import com.app.uparking.CALLBACK_LISTENER.ApiResponseListener;
import com.app.uparking.CALLBACK_LISTENER.ApiResponseListener_AuthorizedStore;
import com.app.uparking.CALLBACK_LISTENER.ApiStringResponseListener;
import com.app.uparking.CALLBACK_LISTENER.DialogListener;
import com.app.uparking.CALLBACK_LISTENER.GoogleMapSearchListener;
import com.app.uparking.CustomUI.DialogMessage;
import com.app.uparking.DAO.MemberInfo;
import com.app.uparking.DAO.TaiwanAddress.TaiwanAddress;
import com.app.uparking.GoogleSearch.GoogleMapFragment;
import com.app.uparking.MainActivity;
import com.app.uparking.Photos.PhotoPojo;
import com.app.uparking.Photos.PhotoViewFragmentActivity;
import com.app.uparking.R;
import com.app.uparking.UparkingConst;
import com.app.uparking.Util.UparkingUtil;
import com.glide.slider.library.SliderLayout;
import com.glide.slider.library.slidertypes.BaseSliderView;
import com.glide.slider.library.slidertypes.DefaultSliderView;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pizidea.imagepicker.AndroidImagePicker;
import com.pizidea.imagepicker.bean.ImageItem;
import com.pizidea.imagepicker.ui.activity.ImagesGridActivity;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements GoogleMapSearchListener so the GoogleMapFragment opened from the coordinates row can
 * report its chosen point back through onCompeletd.
 */
public class AddAuthorizeStoreFragment extends Fragment implements GoogleMapSearchListener {

    /**
     * Built once in onCreateView from every city name, in the same order as taiwanAddresses, so a
     * city spinner position is also an index into that list.
     */
    ArrayAdapter<String> cityAdapter;
    /**
     * Replaced with a new adapter each time loadCityAreaToAreaSpinner runs, so the area spinner
     * always lists the areas of the city index it was given.
     */
    ArrayAdapter<String> areaAdapter;

    //⓵宣告變數
    private TextView lblAddress;
    private EditText txtAddress;
    private TextView tvLat;
    private TextView tvLong;
    private EditText txtAuthorizesore_name;
    private EditText txtBusiness_hours;
    private EditText txtAuthorizesore_url;
    private EditText txtAuthorizesore_phone;
    private EditText txtAuthorizesore_keyword;
    private EditText txtProgram_description;
    private EditText edit_point_back;
    private EditText edit_invoice_title;
    private EditText edit_invoice_business_number;
    private EditText edit_invoice_email;
    private Button btnAddAuthorizestore;
    /**
     * Shows the entries of fileLogUrl; initPhotos clears it and adds one slider view per entry on
     * every change.
     */
    SliderLayout photoSlider;
    private Button btnDeleteAuthorizestore;
    private RequestQueue requestQueue;
    private Spinner spCity, spArea;
    private GoogleMapFragment googleMapFragment;
    private LinearLayout linearLatLng;
    Switch releaseSwitch;
    private View inflatedView;
    private Button btnCamera;
    /**
     * Parsed from the raw resource in onCreateView; spinner positions are used directly as indexes
     * into this list and into each city's area array.
     */
    List<TaiwanAddress> taiwanAddresses;
    String token;
    String zipCode, cityName, areaName;
    private SharedPreferences settings;
    private ImageView imgFileLogPush;
    private ImageView imgFileLogList;
    private Button btnFileLogPush;
    private Button btnFileLogList;
    private LinearLayout linearFileLogList;
    private LinearLayout linearFileLogPush;
    /**
     * Request code passed with ImagesGridActivity launches from the picker handlers.
     */
    private final int REQ_IMAGE = 1433;
    /**
     * Stays false until the area spinner reports its first selection; until then city changes
     * don't reload the area list and area selections don't rebuild the address label.
     */
    boolean areaSpinnerReady = false;
    /**
     * Only the value "1" selects edit behaviour; every check is written as "1".equals(editMode),
     * so null or any other value takes the new-store path.
     */
    String editMode = "0";
    //地址對應經緯度
    String lng = "", lat = "";
    /**
     * Set only in edit mode from the loaded store; GetPhotoView, the delete dialog and the
     * edit-mode uploads read it.
     */
    String storeId;
    /**
     * Holds the last photo query response; the slider's delete action matches file names against
     * it to find the server file id.
     */
    PhotoPojo photoPojo;
    /**
     * Slider photos, at most nine by the picker check; server entries carry their fl_id, while
     * picked entries carry an empty id.
     */
    ArrayList<ImageItem> fileLogUrl = new ArrayList<>();
    /**
     * Holds the single push image; a new accepted pick replaces the whole list.
     */
    private ArrayList<ImageItem> fileLogPushUrl = new ArrayList<>();
    /**
     * Holds the single list image; a new accepted pick replaces the whole list, as for
     * fileLogPushUrl.
     */
    private ArrayList<ImageItem> fileLogListUrl = new ArrayList<>();
    String storeCity;
    String storeAddressLine1;
    private AuthorizedStore_data authorizedStoreData;
    MemberInfo memberInfo;
    //true:搜尋google地址;false:使用原來的地址
    private boolean isGoogleSearch = false;

    /**
     * Stored in requestCode before a permission launch so onPermissionResult knows which request
     * it answers.
     */
    private static final int REQUEST_EXTERNAL_STORAGE = 1233;
    private int requestCode = 0;
    /**
     * The view whose click asked for permission; onPermissionResult clicks it again after a grant
     * so the same handler runs with the permission now held.
     */
    private View permissionRequestView;
    private String path;

    /**
     * Created by the first upload completion and kept afterwards, which stops the later uploads of
     * the same save from each building a dialog.
     */
    DialogMessage dialogMessage = null;
    @Override
    public void onFail() {

    }

    /**
     * Handles the result of the shared permission request. A grant replays the picker view that
     * asked for it, kept in permissionRequestView. A denial shows the
     * go-to-settings dialog once for each denied permission.
     */
    private void onPermissionResult(Map map) {
        Iterator iterator = map.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry entry = (Map.Entry) iterator.next();
            String key = (String) entry.getKey();
            // RequestMultiplePermissions delivers a map of permission to granted flag; each
            // handler here launches exactly one permission, so the map has one entry and the
            // replay happens at most once per request.
            if ((Boolean) entry.getValue()) {
                switch (requestCode) {
                    case REQUEST_EXTERNAL_STORAGE:
                        permissionRequestView.performClick();
                        break;
                }
            } else {
                UparkingConst.dialogMessage(getActivity(),
                        "無法使用該功能",
                        "您拒絕使用權限無法使用該功能，是否前往允許該權限？",
                        "前往設定", "取消", "9");
            }
        }

    }

    /**
     * Registered as a field initializer because registerForActivityResult has to be called before
     * the fragment reaches the CREATED state.
     */
    private ActivityResultLauncher<String[]> requestPermissionLauncher = registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(),
            result -> {
                onPermissionResult(result);
            });

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        //解析taiwan_address.json
        setRetainInstance(true);
        Gson gson = new Gson();
        // Reads the raw resource as UTF-8 in 1024-character chunks into a StringWriter, then Gson
        // turns the whole text into a list of TaiwanAddress; any IOException is only printed, and
        // the finally block always closes the stream.
        InputStream inputStream = getResources().openRawResource(R.raw.taiwan_address);
        Writer writer = new StringWriter();
        char[] buffer = new char[1024];
        try {
            Reader reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
            int n;
            while ((n = reader.read(buffer)) != -1) {
                writer.write(buffer, 0, n);
            }
            taiwanAddresses = gson.fromJson(writer.toString(), new TypeToken<ArrayList<TaiwanAddress>>(){}.getType());

        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        } catch (IOException e1) {
            e1.printStackTrace();
        } finally {
            try {
                inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Inflated without a parent; the fragment manager attaches the returned view itself.
        inflatedView = inflater.inflate(R.layout.authorizestore_addandedit_layout, null);
        settings = getActivity().getSharedPreferences(
            "LOGIN", Context.MODE_PRIVATE);
        // The token is read once here and reused by the save, delete and upload calls made from
        // this view.
        memberInfo = UparkingUtil.GetMemberInfo(getActivity());
        token = memberInfo.getToken();

        // These three are filled by setAddressResult, and in edit mode zipCode starts from the
        // store's post code. zipCode is sent on save as it stands at that moment.
        zipCode = "";
        cityName = "";
        areaName = "";

        lblAddress = (TextView) inflatedView.findViewById(R.id.lblAddress);
        txtAddress = (EditText) inflatedView.findViewById(R.id.txtAddress);
        tvLat = (TextView) inflatedView.findViewById(R.id.tvLat);
        tvLong = (TextView) inflatedView.findViewById(R.id.tvLong);
        txtAuthorizesore_name  = (EditText) inflatedView.findViewById(R.id.txtAuthorizesore_name);
        txtBusiness_hours = (EditText) inflatedView.findViewById(R.id.txtBusiness_hours);
        txtAuthorizesore_url = (EditText) inflatedView.findViewById(R.id.txtAuthorizesore_url);
        txtAuthorizesore_phone = (EditText) inflatedView.findViewById(R.id.txtAuthorizesore_phone);
        txtAuthorizesore_keyword = (EditText) inflatedView.findViewById(R.id.txtAuthorizesore_keyword);
        txtProgram_description = (EditText) inflatedView.findViewById(R.id.txtProgram_description);
        edit_point_back = (EditText)inflatedView.findViewById(R.id.edit_point_back);
        edit_invoice_title = (EditText)inflatedView.findViewById(R.id.edit_invoice_title);
        edit_invoice_business_number = (EditText)inflatedView.findViewById(R.id.edit_invoice_business_number);
        edit_invoice_email=(EditText)inflatedView.findViewById(R.id.edit_invoice_email);
        btnAddAuthorizestore = (Button) inflatedView.findViewById(R.id.btnAddAuthorizestore);
        photoSlider=(SliderLayout)inflatedView.findViewById(R.id.sliderAuthorizePhotos);
        btnDeleteAuthorizestore = (Button) inflatedView.findViewById(R.id.btnDeleteAuthorizestore);
        imgFileLogPush=(ImageView)inflatedView.findViewById(R.id.img_file_log_push);
        imgFileLogList=(ImageView)inflatedView.findViewById(R.id.img_file_log_list);
        btnFileLogPush=(Button)inflatedView.findViewById(R.id.btn_file_log_push);
        btnFileLogList=(Button)inflatedView.findViewById(R.id.btn_file_log_list);
        linearFileLogList = (LinearLayout)inflatedView.findViewById(R.id.linear_file_log_list);
        linearFileLogPush = (LinearLayout)inflatedView.findViewById(R.id.linear_file_log_push);
        linearLatLng = (LinearLayout) inflatedView.findViewById(R.id.linearLatLng);
        releaseSwitch = (Switch) inflatedView.findViewById(R.id.swReleaseAuthorize);

        //⓶處理前一頁傳來的店家資料
        final Bundle bundle = getArguments();
        // A missing authorizedStoreData argument makes Gson return null, which the edit branch
        // below checks before using the object.
        editMode = bundle.getString("authorizesetore_edit");
        Gson authorizedStoreGson = new Gson();
        authorizedStoreData =
                authorizedStoreGson.fromJson(bundle.getString("authorizedStoreData"), AuthorizedStore_data.class);

        spCity = (Spinner)inflatedView.findViewById(R.id.spinner_city);
        spArea = (Spinner)inflatedView.findViewById(R.id.spinner_area);

        // A new map fragment is made each time the view is created, and this fragment is set as
        // its listener just below.
        googleMapFragment = new GoogleMapFragment();
        //載入所有縣市集合到城市下拉選單
        List<String> cityList = new ArrayList<>();
        for (int cityIndex = 0; cityIndex < taiwanAddresses.size(); cityIndex++){
            cityList.add(taiwanAddresses.get(cityIndex).getCityName());
        }

        cityAdapter = new ArrayAdapter<String>(inflatedView.getContext(),
                R.layout.add_parkingspace_spinner, cityList);
        cityAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spCity.setAdapter(cityAdapter);//在元件上結合我們的adapter

        googleMapFragment.setListener(this);

        // Opens the map picker, passing the edit flag and the current coordinates so the map can
        // start from the stored point.
        linearLatLng.setOnClickListener(
                new LinearLayout.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Bundle bundle = new Bundle();
                        bundle.putString("editspace", editMode);
                        // Double.parseDouble("") would throw NumberFormatException, so an empty
                        // label is turned into "0.0" first; this also overwrites the lat/lng
                        // fields, so "0.0" is what a later save sends unless a map search replaces
                        // it.
                        if (tvLat.getText().toString().equals("")) {
                            lat = "0.0";
                        }
                        if (tvLong.getText().toString().equals("")) {
                            lng = "0.0";
                        }
                        bundle.putDouble("lat",Double.parseDouble(lat));
                        bundle.putDouble("long",Double.parseDouble(lng));
                        googleMapFragment.setArguments(bundle);
                        ((MainActivity)getActivity()).addFragment(googleMapFragment);
                    }
        });

        // Validates the form in a fixed order: address, store name, business number, e-mail, point
        // feedback, then phone. The first failure shows a dialog and returns without saving.
        btnAddAuthorizestore.setOnClickListener(
                new Button.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        //檢查必填欄位未填 需彈跳對話盒
                        //地址
                        if (txtAddress.getText().toString().equals("")) {
                            UparkingConst.dialogMessage(getActivity(),
                                    "必填欄位未填",
                                    "請輸入地址",
                                    "確定", "", "0");
                            txtAddress.requestFocus();
                            return;
                        // 店家名稱
                        } else if (txtAuthorizesore_name.getText().toString().equals("")) {
                            UparkingConst.dialogMessage(getActivity(),
                                    "必填欄位未填",
                                    "請輸入店家名稱",
                                    "確定", "", "0");
                            txtAuthorizesore_name.requestFocus();
                            return;
                        } else if (!edit_invoice_business_number.getText().toString().equals("") &&
                                !UparkingUtil.isValidTaiwanBusinessID(edit_invoice_business_number.getText().toString())) {
                            UparkingConst.dialogMessage(getActivity(),
                                    "統編錯誤",
                                    "請填寫正確的統一編號",
                                    "確定", "", "0");
                            return;
                        } else if (!edit_invoice_email.getText().toString().equals("") &&
                                !UparkingConst.isEmail(edit_invoice_email.getText().toString())) {
                            UparkingConst.dialogMessage(getActivity(),
                                    "E-mail異常",
                                    "請確認是否填寫E-mail或填寫錯誤，以便寄送電子發票。",
                                    "確定", "", "0");
                            return;
                        } else if (!edit_point_back.getText().toString().equals("") &&
                                isPoint_feedback(edit_point_back.getText().toString())) {
                            UparkingConst.dialogMessage(getActivity(),
                                    "點數回饋額度異常",
                                    "點數回饋為2%-30%，請確認您填寫為正常額度。",
                                    "確定", "", "0");
                            return;
                        } else if (txtAuthorizesore_phone.getText().toString().equals("")) {
                            UparkingConst.dialogMessage(getActivity(),
                                    "必填欄位未填",
                                    "請輸入連絡電話",
                                    "確定", "", "0");
                            return;
                        }
                        // A new store is sent with a null id so the server creates it; in edit
                        // mode the loaded id is sent. Action "0" is the save action, while the
                        // delete dialog sends "1".
                        String storeId = null;
                        if ("1".equals(editMode)){
                            storeId = authorizedStoreData.getM_as_id();
                        }
                        RegisterAuthorizedStore(token, storeId, "0", lat, lng);
                    }
                }
        );

        btnCamera = (Button) inflatedView.findViewById(R.id.btnCamera);
        // Picks slider photos. It first makes sure the image-read permission is held, requesting
        // it and returning if not, then opens the multi-picker limited to the free slots.
        btnCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                permissionRequestView = v;
                int sdkVersion = Build.VERSION.SDK_INT;
                int permissionCheck = -9;
                // From API 33 the media permission is READ_MEDIA_IMAGES; older versions use
                // READ_EXTERNAL_STORAGE. Below API 23 permissions are granted at install, so no
                // request is made there.
                if (sdkVersion >= 33) {
                    permissionCheck = ContextCompat.checkSelfPermission(getActivity(),
                            Manifest.permission.READ_MEDIA_IMAGES);
                } else {
                    permissionCheck = ContextCompat.checkSelfPermission(getActivity(),
                            Manifest.permission.READ_EXTERNAL_STORAGE);
                }
                if (sdkVersion >= 33) {
                    if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                        // Remembers which request is pending; after a grant, onPermissionResult
                        // clicks permissionRequestView and re-enters this handler.
                        requestCode = REQUEST_EXTERNAL_STORAGE;
                        String [] permission = new String[1];
                        permission[0] = Manifest.permission.READ_MEDIA_IMAGES;
                        requestPermissionLauncher.launch(permission);
                        return;
                    }
                } else if (sdkVersion >= Build.VERSION_CODES.M) { // 給權限 android 13 之前
                if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                    requestCode = REQUEST_EXTERNAL_STORAGE;
                    String [] permission = new String[1];
                    permission[0] = Manifest.permission.READ_EXTERNAL_STORAGE;
                    requestPermissionLauncher.launch(permission);
                    return;
                }
                }
                Intent intent = new Intent();

                if (v.getId() == R.id.btnCamera) {
                        // The slider holds at most nine photos. For example, with six already
                        // listed the picker allows 9 - 6 = 3 more; with nine listed it shows a
                        // toast and returns.
                        if (9 - fileLogUrl.size() <= 0) {
                            Toast.makeText(getActivity(), "照片最多只能9張，請先刪除之前上傳的照片", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        AndroidImagePicker.getInstance().setSelectLimit(9 - fileLogUrl.size());
                        AndroidImagePicker.getInstance().pickMulti(getActivity(),true, new AndroidImagePicker.OnImagePickCompleteListener() {
                            @Override
                            public void onImagePickComplete(List<ImageItem> items) {
                                if(items!=null && items.size()>0){
                                    for (int i = 0; i < items.size(); i++){
                                        String path = items.get(i).path;
                                        // Each picked file is decoded only to read its pixel size;
                                        // a picture is accepted only at exactly 1600 wide by 900
                                        // high, and others are skipped with a snackbar while the
                                        // loop continues.
                                        Bitmap bitmap = BitmapFactory.decodeFile(path);
                                        int height = bitmap.getHeight();
                                        int width = bitmap.getWidth();
                                        //檢查照片尺寸是否正確，1600*900
                                        if (height == 900 && width == 1600) {
                                            // Path doubles as thumb path, and the trailing empty
                                            // id marks the photo as not yet on the server, which
                                            // GetDescriptionPicture uses to skip the update call.
                                            fileLogUrl.add(new ImageItem(path, path,null,null, 0, ""));
                                        } else {
                                            ((MainActivity) getActivity()).mSnackbarMessage("圖片尺寸不符，尺寸應為1600*900，請重新選擇照片");
                                        }
                                    }
                                    // Runs once after the loop, so the slider is rebuilt even when
                                    // every pick was rejected.
                                    initPhotos();
                                }
                            }
                        });
                } else {
                        intent.setClass(getActivity(), ImagesGridActivity.class);
                        startActivityForResult(intent,REQ_IMAGE);
                }
            }
        });

        // Forwards to the panel's click so the button and the panel share one permission and pick
        // path.
        btnFileLogPush.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                linearFileLogPush.performClick();
            }
        });

        linearFileLogPush.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same permission steps as the slider button, with this panel kept as the view to
                // replay after a grant.
                permissionRequestView = v;
                int sdkVersion = Build.VERSION.SDK_INT;
                int permissionCheck = -9;
                if (sdkVersion >= 33) {
                    permissionCheck = ContextCompat.checkSelfPermission(getActivity(),
                            Manifest.permission.READ_MEDIA_IMAGES);
                } else {
                    permissionCheck = ContextCompat.checkSelfPermission(getActivity(),
                            Manifest.permission.READ_EXTERNAL_STORAGE);
                }
                if (sdkVersion >= 33) {
                    if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                        requestCode = REQUEST_EXTERNAL_STORAGE;
                        String [] permission = new String[1];
                        permission[0] = Manifest.permission.READ_MEDIA_IMAGES;
                        requestPermissionLauncher.launch(permission);
                        return;
                    }
                } else if (sdkVersion >= Build.VERSION_CODES.M) { // 給權限 android 13 之前
                if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                    requestCode = REQUEST_EXTERNAL_STORAGE;
                    String [] permission = new String[1];
                    permission[0] = Manifest.permission.READ_EXTERNAL_STORAGE;
                    requestPermissionLauncher.launch(permission);
                    return;
                }
                }

                Intent intent = new Intent();

                if (v.getId() == R.id.linear_file_log_push) {
                        // Only one picture can be chosen for this slot.
                        AndroidImagePicker.getInstance().setSelectLimit(1);
                        AndroidImagePicker.getInstance().pickMulti(getActivity(),true, new AndroidImagePicker.OnImagePickCompleteListener() {
                            @Override
                            public void onImagePickComplete(List<ImageItem> items) {
                                if(items!=null && items.size()>0){
                                    for (int i = 0; i < items.size(); i++){
                                        String path = items.get(i).path;
                                        Bitmap bitmap = BitmapFactory.decodeFile(path);
                                        int height = bitmap.getHeight();
                                        int width = bitmap.getWidth();
                                        //檢查照片尺寸是否正確，600*600
                                        if (height == 600 && width == 600) {
                                            fileLogPushUrl = new ArrayList<>();
                                            fileLogPushUrl.add(new ImageItem(path, path, null, null, 0, ""));
                                        } else {
                                            ((MainActivity) getActivity()).mSnackbarMessage("圖片尺寸不符，尺寸應為600*600，請重新選擇照片");
                                        }
                                    }
                                    // Re-renders even when the pick was rejected, which keeps any
                                    // earlier image on screen.
                                    initPushPhotos();
                                }
                            }
                        });
                } else {
                        intent.setClass(getActivity(), ImagesGridActivity.class);
                        startActivityForResult(intent,REQ_IMAGE);
                }
            }
        });

        // Same pattern as the push slot: the button forwards to its panel.
        btnFileLogList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                linearFileLogList.performClick();
            }
        });

        linearFileLogList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same permission steps as the other pickers, replaying this panel after a grant.
                permissionRequestView = v;
                int sdkVersion = Build.VERSION.SDK_INT;
                int permissionCheck = -9;
                if (sdkVersion >= 33) {
                    permissionCheck = ContextCompat.checkSelfPermission(getActivity(),
                            Manifest.permission.READ_MEDIA_IMAGES);
                } else {
                    permissionCheck = ContextCompat.checkSelfPermission(getActivity(),
                            Manifest.permission.READ_EXTERNAL_STORAGE);
                }
                if (sdkVersion >= 33) {
                    if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                        requestCode = REQUEST_EXTERNAL_STORAGE;
                        String [] permission = new String[1];
                        permission[0] = Manifest.permission.READ_MEDIA_IMAGES;
                        requestPermissionLauncher.launch(permission);
                        return;
                    }
                } else if (sdkVersion >= Build.VERSION_CODES.M) { // 給權限 android 13 之前
                if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                    requestCode = REQUEST_EXTERNAL_STORAGE;
                    String [] permission = new String[1];
                    permission[0] = Manifest.permission.READ_EXTERNAL_STORAGE;
                    requestPermissionLauncher.launch(permission);
                    return;
                }
                }

                Intent intent = new Intent();

                if (v.getId() == R.id.linear_file_log_list) {
                        AndroidImagePicker.getInstance().setSelectLimit(1);
                        AndroidImagePicker.getInstance().pickMulti(getActivity(),true, new AndroidImagePicker.OnImagePickCompleteListener() {
                            @Override
                            public void onImagePickComplete(List<ImageItem> items) {
                                if(items!=null && items.size()>0){
                                    for (int i = 0; i < items.size(); i++){
                                        String path = items.get(i).path;
                                        Bitmap bitmap = BitmapFactory.decodeFile(path);
                                        int height = bitmap.getHeight();
                                        int width = bitmap.getWidth();
                                        //檢查照片尺寸是否正確，600*600
                                        if (height == 600 && width == 600) {
                                            fileLogListUrl = new ArrayList<>();
                                            fileLogListUrl.add(new ImageItem(path, path, null, null, 0, ""));
                                        } else {
                                            ((MainActivity) getActivity()).mSnackbarMessage("圖片尺寸不符，尺寸應為600*600，請重新選擇照片");
                                        }
                                    }
                                    initStoreListPhotos();
                                }
                            }
                        });
                } else {
                        intent.setClass(getActivity(), ImagesGridActivity.class);
                        startActivityForResult(intent,REQ_IMAGE);
                }
            }
        });

        //檢查是新增登記店家或編輯
        if("1".equals(editMode) && authorizedStoreData != null) {
            storeCity = authorizedStoreData.getM_as_address_city();
            storeAddressLine1 = authorizedStoreData.getM_as_address_line1();
            String addressPostCode = authorizedStoreData.getM_as_address_post_code();
            zipCode = addressPostCode;
            storeId = authorizedStoreData.getM_as_id();
            // When onCreateView runs again after a map search, onCompeletd has already set
            // isGoogleSearch, so the chosen coordinates are kept instead of being reset to the
            // stored ones.
            if (!isGoogleSearch) {
                lng = authorizedStoreData.getM_as_lng();
                lat = authorizedStoreData.getM_as_lat();
            }
            String addressLine2 = authorizedStoreData.getM_as_address_line2();
            String addressLine3 = authorizedStoreData.getM_as_address_line3();
            String storeName = authorizedStoreData.getM_as_name();
            String businessHours = authorizedStoreData.getM_as_opening_time();
            String url = authorizedStoreData.getM_as_url();
            String phoneNumber = authorizedStoreData.getM_as_phone_number();
            String keyword = authorizedStoreData.getM_as_keyword();
            String addressDescription = authorizedStoreData.getM_as_address_description();
            String salesDescription = authorizedStoreData.getM_as_sale_description();
            String isClose = authorizedStoreData.getM_is_close();
            String storeParkingPointBack = authorizedStoreData.getM_as_s4c_parking_point_back();
            String invoice_title = "";
            String invoice_business_number = "";
            String invoice_email = "";
            // Without an invoice object the three invoice fields stay empty strings.
            if (authorizedStoreData.getM_as_invoice() != null) {
                invoice_title = authorizedStoreData.getM_as_invoice().getInvoice_title();
                invoice_business_number = authorizedStoreData.getM_as_invoice().getInvoice_business_number();
                invoice_email = authorizedStoreData.getM_as_invoice().getInvoice_email();
            }
            btnAddAuthorizestore.setText("完成編輯");


            // cityList was built from taiwanAddresses, so both lists have the same size and index.
            // On a city match the area list is loaded directly, so the area adapter belongs to
            // this city before an area is chosen.
            for (int cityIndex = 0; cityIndex < cityList.size(); cityIndex++) {
                String city = taiwanAddresses.get(cityIndex).getCityName();
                if (city.equals(storeCity)) {
                    spCity.setSelection(cityIndex, true);

                    loadCityAreaToAreaSpinner(cityIndex);
                    //找出該店家地址對應的地區
                    for (int jIndex = 0; jIndex < taiwanAddresses.get(cityIndex).getAreaList().length; jIndex++) {
                        String area = taiwanAddresses.get(cityIndex).getAreaList()[jIndex].getAreaName();
                        if (area.equals(storeAddressLine1)) {
                            spArea.setSelection(jIndex);
                        }
                    }

                }
            }
            txtAddress.setText(addressLine2 + addressLine3);
            txtAddress.addTextChangedListener(textWatcher);

            // A close flag of "0" turns the release switch on; any other value turns it off.
            if (isClose.equals("0")){
                releaseSwitch.setChecked(true);
            } else {
                releaseSwitch.setChecked(false);
            }
            txtAuthorizesore_name.setText(storeName);
            txtBusiness_hours.setText(businessHours);
            txtAuthorizesore_url.setText(url);
            txtAuthorizesore_phone.setText(phoneNumber);
            txtAuthorizesore_keyword.setText(keyword);
            txtProgram_description.setText(salesDescription);
            // The stored feedback is a fraction shown as a percentage: "0.05" becomes 5.0 and
            // formats as "5", and "0.125" becomes 12.5 and formats as "12.5", because "#.##" drops
            // trailing zeros and keeps at most two decimals.
            if (!storeParkingPointBack.equals("")) {
                Float point_back = Float.valueOf(storeParkingPointBack) * 100.0f;
                DecimalFormat df = new DecimalFormat("#.##");
                String temp = df.format(point_back);
                edit_point_back.setText(temp);
            }
            edit_invoice_business_number.setText(invoice_business_number);
            edit_invoice_title.setText(invoice_title);
            edit_invoice_email.setText(invoice_email);
            // Deletion asks for confirmation first; the delete button then sends action "1" with
            // the store id read when the view was built.
            btnDeleteAuthorizestore.setOnClickListener(new Button.OnClickListener() {
                @Override
                public void onClick(View view) {
                    //彈跳對話盒，確認刪除店家
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder((MainActivity)getActivity());
                    alertDialogBuilder.setTitle("刪除該店家");
                    alertDialogBuilder.setMessage("您確定要刪除自己的店家資訊嗎?");
                    alertDialogBuilder.setPositiveButton("刪除",new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            RegisterAuthorizedStore(token, storeId, "1", lat, lng);
                            dialog.dismiss();
                        }
                    });
                    alertDialogBuilder.setNegativeButton("取消",new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    });
                    AlertDialog alertDialog = alertDialogBuilder.create();
                    alertDialog.show();
                }
            });
            // GetPhotoView queries the server asynchronously, while the other two render straight
            // from the loaded store data.
            GetPhotoView();
            GetPhotoListView();
            GetPhotoPushView();
            ((MainActivity) getActivity()).updateToolBarTitle("編輯我的店家");
        } else {
            // A new store has nothing to delete, so the button is hidden and the spinners start at
            // the first city and its first area.
            btnDeleteAuthorizestore.setVisibility(View.GONE);
            spCity.setSelection(0, true);
            loadCityAreaToAreaSpinner(0);
            spArea.setSelection(0);
            ((MainActivity) getActivity()).updateToolBarTitle("刊登店家");
        }
        // In new mode these show empty text unless a map search already set lat and lng.
        tvLat.setText(lat);
        tvLong.setText(lng);
        txtAddress.addTextChangedListener(textWatcher);
        // The spinner listeners are attached only after the initial city and area selections have
        // been set above.
        spCity.setOnItemSelectedListener(selectListenerCity);
        spArea.setOnItemSelectedListener(selectListenerArea);
        // Stops the slider from advancing on its own, so it changes photo only when the user moves
        // it.
        photoSlider.stopAutoCycle();
        return inflatedView;
    }

    //點數回饋最少2%最多30%
    private boolean isPoint_feedback(String feedback) {
        // Returns true when the value is out of range, not when it is valid. An empty string
        // counts as "2.00" and passes. "1.5" formats as "1.50" and is rejected, "30" passes, and
        // "30.004" rounds to "30.00" and passes.
        boolean isPoint_incorrect = true;

        if(feedback.equals("")){
            feedback = "2.00";
        }
        DecimalFormat temp = new DecimalFormat("##0.00");
        String tempFeedback = temp.format(Double.valueOf(feedback));
        if (Float.valueOf(tempFeedback) > 30 || Float.valueOf(tempFeedback) < 2) {
            isPoint_incorrect = true;
        } else {
            isPoint_incorrect = false;
        }

        return isPoint_incorrect;
    }

    /**
     * Each text change rebuilds the address label through setAddressResult, which also refreshes
     * zipCode, cityName and areaName.
     */
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            String addressResult = setAddressResult();
            lblAddress.setText(addressResult);
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    /**
     * Adds the store's push image URL when it is non-empty and then renders. Without store data or
     * with an empty URL, the slot shows its picker panel.
     */
    public void GetPhotoPushView() {
        if (authorizedStoreData != null){
            String photoPushLog = authorizedStoreData.getFile_log_push();
            if (!photoPushLog.equals("")) {
                fileLogPushUrl.add(new ImageItem(photoPushLog, photoPushLog,null, "", 0));
            }
        }
        initPushPhotos();
    }

    /**
     * Works like GetPhotoPushView but for the list image slot and fileLogListUrl.
     */
    public void GetPhotoListView() {
        if (authorizedStoreData != null){
            String photoListLog = authorizedStoreData.getFile_log_list();
            if (!photoListLog.equals("")){
                fileLogListUrl.add(new ImageItem(photoListLog, photoListLog,null, "", 0));
            }
        }
        initStoreListPhotos();
    }

    //照片查詢
    public void GetPhotoView(){
        // Reads its own MemberInfo for the token, then asks the server for this store's slider
        // photos; the listener fills fileLogUrl and redraws the slider.
        MemberInfo memberInfo = UparkingUtil.GetMemberInfo(getActivity());
        PhotoViewApi photoViewApi = new PhotoViewApi(getActivity());
        photoViewApi.setApiReponseListener(new ApiResponseListener() {
            @Override
            public void onCompleted(JSONObject jsonObject) {
                try {
                    // data is read only after result is checked, so a response without a data
                    // array still reaches the systemCode handling below.
                    Gson gson = new Gson();
                    photoPojo = gson.fromJson(jsonObject.toString(),PhotoPojo.class);
                    // Gson fills photoPojo before result is checked, and the loop reads entries
                    // from photoPojo by the JSON array's length, so both views of the response
                    // must agree in size.
                    if (jsonObject.getString("result").equals("1")) {
                        JSONArray item = jsonObject.getJSONArray("data");
                        int n = item.length();

                        String fl_full_path;
                        String fl_system_file_name;
                        String fl_system_file_name_thumb;
                        String fl_description;
                        for (int iCount = 0; iCount < n; iCount++) {
                            fl_full_path = photoPojo.getData().get(iCount).getFl_full_path();
                            fl_system_file_name = photoPojo.getData().get(iCount).getFl_system_file_name();
                            fl_system_file_name_thumb = photoPojo.getData().get(iCount).getFl_system_file_name_thumb();
                            fl_description = photoPojo.getData().get(iCount).getFl_description();
                            // Full and thumbnail URLs are the base path plus each system file
                            // name. Entries whose fl_id is already listed are skipped, so repeated
                            // fetches into the same list add no duplicates.
                            if (!hasFileId(photoPojo.getData().get(iCount).getFl_id())) {
                                fileLogUrl.add(new ImageItem(fl_full_path + fl_system_file_name, fl_full_path + fl_system_file_name_thumb, null, fl_description, 0, photoPojo.getData().get(iCount).getFl_id()));
                            }
                        }
                        initPhotos();
                    } else {
                        // org.json's getString throws JSONException when the key is absent, so a
                        // response without systemCode ends in the catch below rather than at this
                        // null check.
                        if (jsonObject.getString("systemCode") != null) {
                            if (jsonObject.getString("systemCode").equals("SCID0000000009")) {
                                //token為空或錯誤處理登入問題
                                if (isVisible()) {
                                    ((MainActivity) getActivity()).errorHandler("SCID0000000009");
                                }
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String s, String s1) {
                if (UparkingConst.DEBUG(getActivity())) {
                    Toast.makeText(getActivity(), s1, Toast.LENGTH_SHORT).show();
                }
            }
        });
        // Uses the same first argument, "10", that uploadImageApi receives for the slider photos.
        photoViewApi.execute("10", memberInfo.getToken(), storeId, "");
    }

    private boolean hasFileId(String fileId) {
        // A linear scan of the slider list; a null fileId never matches, so the method returns
        // false for it.
        for (ImageItem loaded : fileLogUrl) {
            if (fileId != null && fileId.equals(loaded.file_id)) {
                return true;
            }
        }
        return false;
    }

    //編輯說明刪除照片
    public void DelPhotoFileLog(String FlFullPath, final String flid){

        // The progress dialog is shown only while the fragment is visible, and both callbacks hide
        // it again under the same check.
        if(isVisible()){
            ((MainActivity)getActivity()).showProgressDialog();
        }
        DeleteApi deleteApi = new DeleteApi(getActivity());
        deleteApi.setApiResponseListener_DelFileLog(new ApiResponseListener() {
            @Override
            public void onCompleted(JSONObject jsonObject) {
                if(isVisible()){
                    ((MainActivity)getActivity()).hideProgressDialog();
                }
                try {
                    // A result of "1" confirms the delete and "0" shows the server's own title and
                    // description; any other result goes to the systemCode handling.
                    if (jsonObject.getString("result").equals("1")) {
                        UparkingConst.dialogMessage(getActivity(),
                                "刪除成功",
                                "照片已成功被刪除",
                                "確定", "", "0");
                    } else if(jsonObject.getString("result").equals("0")) {
                        UparkingConst.dialogMessage(getActivity(),
                                jsonObject.getString("title"),
                                jsonObject.getString("description"),
                                "確定", "", "0");
                    } else {
                        if (jsonObject.getString("systemCode") != null) {
                            if (jsonObject.getString("systemCode").equals("SCID0000000009")) {
                                if (isVisible()) {
                                    ((MainActivity) getActivity()).errorHandler("SCID0000000009");
                                }
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String s, String s1) {

                if(isVisible()){
                    ((MainActivity)getActivity()).hideProgressDialog();
                }
            }
        });
        deleteApi.executeDelFileLog(FlFullPath, flid);
    }

    public void UpdateFile(String Description, String FlFullPath, String flid){
        // On success the slider is redrawn to show the new description; other results show the
        // server's title and description in a toast, and network errors are ignored.
        UpdateFileApi updateFileApi = new UpdateFileApi(getActivity());
        updateFileApi.setApiReponseListener(new ApiResponseListener() {
            @Override
            public void onCompleted(JSONObject jsonObject) {
                try{
                    if (jsonObject.getString("result").equals("1")) {
                        initPhotos();
                    } else {
                        Toast.makeText(getActivity(), jsonObject.getString("title") + jsonObject.getString("description"), Toast.LENGTH_LONG).show();
                    }
                }catch(JSONException e){
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String s, String s1) {

            }
        });
        updateFileApi.execute(Description,FlFullPath,flid);
    }

    //編輯圖片加註說明
    public void GetDescriptionPicture(final File file, final ImageItem photo, final int position){
        // Builds a dialog for editing one slider photo's description; position indexes fileLogUrl
        // and comes from the slider's bundle, so it is only valid while the list matches the
        // slider.
        View descriptionView=((LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.photodecription_layout,null);
        final EditText alerttxtdescripe;
        ImageView fl_Img;
        Button btnOK, btnCancel;

        fl_Img=(ImageView)descriptionView.findViewById(R.id.img_Fl_Description);
        alerttxtdescripe=(EditText)descriptionView.findViewById(R.id.edit_photodescription);
        btnOK = (Button)descriptionView.findViewById(R.id.btn_ok);
        btnCancel = (Button)descriptionView.findViewById(R.id.btn_cancel);
        alerttxtdescripe.setText(fileLogUrl.get(position).description);
        RequestCreator imgUrl;
        // A path that exists as a local file is loaded from disk; otherwise the path is treated as
        // a server URL.
        if (file.exists()) {
            imgUrl = Picasso.get().load(file);
        } else {
            imgUrl = Picasso.get().load(fileLogUrl.get(position).path);
            String temp = fileLogUrl.get(position).thumb_path;
            temp = fileLogUrl.get(position).path;
        }
        imgUrl.into(fl_Img);

        //顯示對話盒
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity(),R.style.dialog_soft_input);
        alertDialogBuilder.setTitle("");
        alertDialogBuilder.setView(descriptionView);

        //依照以上設定，建立對話盒
        final AlertDialog alertDialog = alertDialogBuilder.create();

        alertDialog.show();
        Window window = alertDialog.getWindow();
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.copyFrom(window.getAttributes());
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT; they are applied after show() so the window
        // spans the full width and wraps its content's height.
        wl.width=-1;
        wl.height=-2;
        window.setAttributes(wl);
        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The new description is stored in the list before any server call, so the local
                // entry keeps it whatever the update returns.
                String message = alerttxtdescripe.getText().toString();
                fileLogUrl.get(position).description = message;
                // Photos with a file id already exist on the server and get an update call; picked
                // ones only redraw and send their description with the later upload.
                if (!fileLogUrl.get(position).file_id.equals("")) {
                    UpdateFile(fileLogUrl.get(position).description, token, fileLogUrl.get(position).file_id);
                } else {
                    initPhotos();
                }
                alertDialog.dismiss();
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
            }
        });
    }

    //照片輪片 已含照片說明 可移除照片
    public void initPhotos(){

        // Rebuilds the slider from scratch on each call, hiding it and returning early when there
        // are no photos.
        photoSlider.removeAllSliders(); // 清除其他照片
        if(fileLogUrl != null && fileLogUrl.size() != 0){
            // 有圖片資訊，畫面替換
            photoSlider.setVisibility(View.VISIBLE);
        }else{
            photoSlider.setVisibility(View.GONE);
            return;
        }
        for (int i =0; i < fileLogUrl.size(); i++){
            final ImageItem photo = fileLogUrl.get(i);
            // The thumbnail URL is preferred, with the full path as fallback when the thumbnail is
            // empty; picked photos set both to the same local path.
            String url = photo.thumb_path;
            String description = photo.description;
            if (url.equals("")) {
                url = photo.path;
            }
            DefaultSliderView sliderView = new DefaultSliderView(getActivity());
            // The local-file branch uses this null-safe copy, while the remote branch below reads
            // description directly.
            String txt_desc = fileLogUrl.get(i).description;
            if(txt_desc == null){
                txt_desc = "";
            }
            final File file = new File(photo.path);
            if (file.exists()) {
                if (txt_desc.equals("")) {
                    sliderView.description("點擊照片加註說明").image(file);
                } else {
                    sliderView.description(txt_desc).image(file);
                }
            } else {
                if (description.equals("")) {
                    sliderView.description("點擊照片加註說明").image(url);
                } else {
                    sliderView.description(description).image(url);
                }
            }
            // The index saved in the bundle lets the click handler find the tapped entry; the
            // whole list is also stored as JSON under "allphoto".
            Bundle bundle = new Bundle();
            bundle.putInt("index", i);
            final String json = new Gson().toJson(fileLogUrl);
            bundle.putString("allphoto", json);
            sliderView.bundle(bundle);
            sliderView.setOnSliderClickListener(new BaseSliderView.OnSliderClickListener() {
                @Override
                public void onSliderClick(BaseSliderView sliderView) {

                    // Because every change rebuilds the slider, the stored index still points at
                    // the same entry of fileLogUrl when the user taps.
                    int pos = sliderView.getBundle().getInt("index", 0);
                    final ImageItem photo = fileLogUrl.get(pos);
                    new DialogMessage((MainActivity) getActivity(),
                            "刪除或檢視",
                            "您要刪除或檢視原先照片? 請注意照片刪除後將無法還原。",
                            "檢視照片",
                            "加註說明",
                            "刪除",
                            null, null)
                            .setDialogListener(new DialogListener() {
                                @Override
                                public void onNegativeClick() {
                                    //刪除照片
                                    if (photoPojo != null && photoPojo.getData() != null) {
                                        for (int iCount = 0; iCount < photoPojo.getData().size(); iCount++) {
                                            if (photo.path.contains(photoPojo.getData().get(iCount).getFl_system_file_name()) || photo.path.contains(photoPojo.getData().get(iCount).getFl_system_file_name_thumb())) {
                                                DelPhotoFileLog(token, photoPojo.getData().get(iCount).getFl_id());
                                                break;
                                            }
                                        }
                                    }
                                    // The local entry is removed and the slider redrawn right
                                    // away, without waiting for the server delete result.
                                    for(int jCount = 0; jCount < fileLogUrl.size(); jCount++){
                                        if (photo.path.contains(fileLogUrl.get(jCount).path)) {
                                            fileLogUrl.remove(jCount);
                                            break;
                                        }
                                    }
                                    initPhotos();
                                }

                                @Override
                                public void onNeutralButton() {
                                    //編輯添加照片的說明
                                    GetDescriptionPicture(file, photo, pos);
                                }

                                @Override
                                public void onPositiveClick() {
                                    //檢視照片
                                    Intent setIntent = new Intent(getActivity(), PhotoViewFragmentActivity.class);
                                    setIntent.putExtra("path", new Gson().toJson(fileLogUrl));
                                    getActivity().startActivity(setIntent);
                                }
                            });
                }
            });
            photoSlider.addSlider(sliderView);
        }
    }

    public void initPushPhotos(){

        // Shows either the loaded image or the picker panel, never both; an empty list restores
        // the panel and returns.
        if(fileLogPushUrl != null && fileLogPushUrl.size() != 0){
            // 有圖片資訊，畫面替換
            imgFileLogPush.setVisibility(View.VISIBLE);
            linearFileLogPush.setVisibility(View.GONE);
        }else{
            imgFileLogPush.setVisibility(View.GONE);
            linearFileLogPush.setVisibility(View.VISIBLE);
            return;
        }
        // Every entry is loaded into the same ImageView, so when the list holds several entries
        // the last load to finish is what stays shown.
        for (int i =0; i < fileLogPushUrl.size(); i++) {
            final ImageItem photo = fileLogPushUrl.get(i);
            String url = photo.thumb_path;
            if (url.equals("")) {
                url = photo.path;
            }
            final File file = new File(photo.path);
            Uri imgUrl;
            // A path that exists locally becomes a file URI; otherwise the thumbnail or full URL
            // string is parsed.
            if (file.exists()) {
                imgUrl = Uri.fromFile(file);
            } else {
                imgUrl = Uri.parse(url);
            }
            try {
                Picasso.get()
                        .load(imgUrl)
                        .into(imgFileLogPush, new com.squareup.picasso.Callback() {
                            @Override
                            public void onSuccess() {
                                // The enlarge click is attached only after a successful load; a
                                // failed load shows the default drawable and adds no click
                                // listener.
                                imgFileLogPush.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) { //查看大圖片
                                        Intent setIntent = new Intent(getActivity(), PhotoViewFragmentActivity.class);
                                        setIntent.putExtra("path", new Gson().toJson(fileLogPushUrl));
                                        getActivity().startActivity(setIntent);
                                    }
                                });
                            }

                            @Override
                            public void onError(Exception e) {
                                imgFileLogPush.setImageResource(R.drawable.space4car_default_image_horizontal);
                            }
                        });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void initStoreListPhotos(){

        // Mirrors initPushPhotos for the list slot, using imgFileLogList and fileLogListUrl.
        if(fileLogListUrl != null && fileLogListUrl .size() != 0){
            // 有圖片資訊，畫面替換
            linearFileLogList.setVisibility(View.GONE);
            imgFileLogList.setVisibility(View.VISIBLE);
        }else{
            linearFileLogList.setVisibility(View.VISIBLE);
            imgFileLogList.setVisibility(View.GONE);
            return;
        }
        for (int i =0; i < fileLogListUrl.size(); i++) {
            final ImageItem photo = fileLogListUrl.get(i);
            String url = photo.thumb_path;
            if (url.equals("")) {
                url = photo.path;
            }
            final File file = new File(photo.path);
            Uri imgUrl;
            if (file.exists()) {
                imgUrl = Uri.fromFile(file);
            } else {
                imgUrl = Uri.parse(url);
            }
            try {
                Picasso.get()
                        .load(imgUrl)
                        .into(imgFileLogList, new com.squareup.picasso.Callback() {
                            @Override
                            public void onSuccess() {
                                // As in the push slot, the viewer opens only after a successful
                                // load and receives the whole list as JSON.
                                imgFileLogList.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) { //查看大圖片
                                        Intent setIntent = new Intent(getActivity(), PhotoViewFragmentActivity.class);
                                        setIntent.putExtra("path", new Gson().toJson(fileLogListUrl));
                                        getActivity().startActivity(setIntent);
                                    }
                                });
                            }

                            @Override
                            public void onError(Exception e) {
                                imgFileLogList.setImageResource(R.drawable.space4car_default_image_horizontal);
                            }
                        });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    //城市的下拉選單改變後，區域的下拉選單也要跟著變
    private void loadCityAreaToAreaSpinner(int cityIndex){
        // Builds the area names of one city, in array order, so an area spinner position indexes
        // that city's area array directly.
        List<String> areaList = new ArrayList<>();

        for (int jIndex = 0; jIndex < taiwanAddresses.get(cityIndex).getAreaList().length; jIndex++) {
            areaList.add(taiwanAddresses.get(cityIndex).getAreaList()[jIndex].getAreaName());
        }
        areaAdapter = new ArrayAdapter<String>(inflatedView.getContext(),
                R.layout.add_parkingspace_spinner, areaList);
        areaAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spArea.setAdapter(areaAdapter);
    }

    //更新下方地址顯示label
    private String setAddressResult() {
        // Rebuilds the label from the spinner positions, setting the cityName, areaName and
        // zipCode fields along the way. If the area spinner reports no selection (-1), the area
        // lookup throws and the exception is swallowed: cityName is already updated, areaName and
        // zipCode keep their old values, and "" is returned.
        String addressResult = "";
        try {
            int city_index = spCity.getSelectedItemPosition();
            int area_index = spArea.getSelectedItemPosition();
            cityName = taiwanAddresses.get(city_index).getCityName();
            areaName = taiwanAddresses.get(city_index).getAreaList()[area_index].getAreaName();
            zipCode = taiwanAddresses.get(city_index).getAreaList()[area_index].getZipCode();
            addressResult = zipCode + "台灣" + cityName + areaName + txtAddress.getText().toString();
        } catch (Exception e) {

        }
        return addressResult;
    }

    private AdapterView.OnItemSelectedListener selectListenerCity= new AdapterView.OnItemSelectedListener(){
        // Reloading the area list makes its selection refer to the new city's areas; it is skipped
        // until areaSpinnerReady is set.
        public void onItemSelected(AdapterView<?> parent, View v, int position, long id){
            if (areaSpinnerReady) {
                int city_index = spCity.getSelectedItemPosition();
                loadCityAreaToAreaSpinner(city_index); //城市的下拉選單改變後，區域的下拉選單也要跟著變
            }
        }
        public void onNothingSelected(AdapterView<?> parent) {
        }
    }  ;

    private AdapterView.OnItemSelectedListener selectListenerArea= new AdapterView.OnItemSelectedListener(){
        // The first area selection callback only arms areaSpinnerReady; from then on each area
        // choice rebuilds the label and refreshes zipCode.
        public void onItemSelected(AdapterView<?> parent, View v, int position, long id){
            if (areaSpinnerReady) {
                int city_index = spCity.getSelectedItemPosition();
                String addressResult = setAddressResult();
                lblAddress.setText(addressResult);
            } else {
                areaSpinnerReady = true;
            }
        }
        public void onNothingSelected(AdapterView<?> parent) {
        }
    }  ;

    //儲存店家刊登狀態
    public void RegisterAuthorizedStore(String token, String storeId, String action, String lat, String lng) {
        // Both save and delete go through here: callers pass action "0" to save and "1" to delete,
        // and the storeId parameter is null for a new store.
        if (isVisible()) {
            ((MainActivity)getActivity()).showProgressDialog();
        }
        AuthorizedStoreApi authorizedStoreApi = new AuthorizedStoreApi((MainActivity)getActivity());
        //設定呼叫該API之後response後處理的CustomUI回傳
        authorizedStoreApi.setApiResponseListener(new ApiResponseListener_AuthorizedStore() {
            @Override
            public void onNext(AuthorizedStore result) {
                if (isVisible()) {
                    ((MainActivity) getActivity()).hideProgressDialog();
                }
                // Only a result of "1" counts as success; the edit flag and action then decide
                // between finishing a delete, uploading for an edit, and uploading for a new
                // store.
                if (result.getResult().equals("1")) {
                    if("1".equals(editMode) && action.equals("1")) { // 編輯且要刪除時
                        Snackbar.make(inflatedView, "刪除成功", Snackbar.LENGTH_SHORT).show();
                        // A successful delete leaves the form at once by popping the back stack.
                        getFragmentManager().popBackStack();
                    } else if ("1".equals(editMode) && action.equals("0")) { //編輯且要上傳
                        Snackbar.make(inflatedView, "店家資訊更新完成", Snackbar.LENGTH_SHORT).show();
                        // Edit mode uploads with the store id loaded from the arguments, which
                        // matches the storeId argument the save button passed.
                        uploadImageApi(token, "10", AddAuthorizeStoreFragment.this.storeId, fileLogUrl);
                        uploadImageApi(token, "20", AddAuthorizeStoreFragment.this.storeId, fileLogListUrl);
                        uploadImageApi(token, "21", AddAuthorizeStoreFragment.this.storeId, fileLogPushUrl);
                    } else { //刊登店家且刊登成功時
                        Snackbar.make(inflatedView, "店家刊登成功", Snackbar.LENGTH_SHORT).show();
                        // A new store has no id until the server answers, so the uploads use the
                        // id returned in the result.
                        uploadImageApi(token, "10", result.getM_as_id(), fileLogUrl);
                        uploadImageApi(token, "20", result.getM_as_id(), fileLogListUrl);
                        uploadImageApi(token, "21", result.getM_as_id(), fileLogPushUrl);
                    }
                } else if (result.getSystemCode() != null && result.getSystemCode().equals("SCID0000000009")) {
                    //token為空或錯誤處理登入問題
                    if (isVisible()) {
                        ((MainActivity) getActivity()).errorHandler("SCID0000000009");
                    }
                } else if (isVisible()) {
                    // Any other failure shows the server's description, and only while the
                    // fragment is visible.
                    Snackbar.make(inflatedView, result.getDescription(), Snackbar.LENGTH_SHORT).show();
                }

            }

            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(String s, String s1) {
                if (isVisible()) {
                    ((MainActivity) getActivity()).hideProgressDialog();
                }
            }
        });

        // A delete sends only the token, store id, action, store name and coordinates; every other
        // field is null or empty.
        if ("1".equals(editMode) && action.equals("1")){
            authorizedStoreApi.execute(token, storeId, action,
                    txtAuthorizesore_name.getText(),
                    null,
                    null,
                    "",
                    "",
                    "",
                    "",
                    null,
                    null,
                    null,
                    "",
                    "",
                    "",
                    "",
                    "", lat, lng);

        } else if (releaseSwitch.isChecked()) {
            // An unchecked release switch sends "1" and a checked one sends "0", mirroring the
            // load rule where m_is_close "0" turns the switch on. City and area are read straight
            // from the spinners. zipCode is the store's loaded post code or the value from the
            // last successful setAddressResult, which runs only on address edits and on area
            // selections after the first.
            authorizedStoreApi.execute(token, storeId, action,
                    txtAuthorizesore_name.getText(),
                    txtAuthorizesore_keyword.getText(),
                    txtBusiness_hours.getText(),
                    txtAuthorizesore_phone.getText().toString(),
                    zipCode,
                    taiwanAddresses.get(spCity.getSelectedItemPosition()).getCityName(),
                    taiwanAddresses.get(spCity.getSelectedItemPosition()).getAreaList()[spArea.getSelectedItemPosition()].getAreaName(),
                    //含郵遞區號及路名或鄉鎮市區
                    txtAddress.getText(),
                    txtProgram_description.getText(),
                    txtAuthorizesore_url.getText(),
                    "0",
                    edit_point_back.getText().toString(),
                    edit_invoice_title.getText().toString(),
                    edit_invoice_business_number.getText().toString(),
                    edit_invoice_email.getText().toString(), lat, lng);
        } else {
            authorizedStoreApi.execute(token, storeId, action,
                    txtAuthorizesore_name.getText(),
                    txtAuthorizesore_keyword.getText(),
                    txtBusiness_hours.getText(),
                    txtAuthorizesore_phone.getText().toString(),
                    zipCode,
                    taiwanAddresses.get(spCity.getSelectedItemPosition()).getCityName(),
                    taiwanAddresses.get(spCity.getSelectedItemPosition()).getAreaList()[spArea.getSelectedItemPosition()].getAreaName(),
                    //含郵遞區號及路名或鄉鎮市區
                    txtAddress.getText(),
                    txtProgram_description.getText(),
                    txtAuthorizesore_url.getText(),
                    "1",
                    edit_point_back.getText().toString(),
                    edit_invoice_title.getText().toString(),
                    edit_invoice_business_number.getText().toString(),
                    edit_invoice_email.getText().toString(), lat, lng);
        }

    }

    public RequestQueue getRequestQueue() {
        // Creates the Volley queue on first use and returns the same queue afterwards.
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue( getActivity());
        }
        return requestQueue;
    }

    @Override
    public void onResume() {
        // Shows the toolbar again each time the fragment resumes, for example after the map picker
        // or photo viewer closes.
        super.onResume();

        ((MainActivity) getActivity()).showToolBar();

    }

    @Override
    public void onDestroy() {
        // Releases the picker singleton's state before the fragment itself is destroyed.
        AndroidImagePicker.getInstance().onDestroy();

        super.onDestroy();
    }

    @Override
    public void onCompeletd(String lat, String lng, String city, String district, boolean isGoogleMapSearch) {
        // Only the coordinates are kept; the city, district and search flag arguments are ignored.
        // isGoogleSearch stops onCreateView from replacing these coordinates with the stored ones.
        isGoogleSearch = true;
        this.lat = lat;
        this.lng = lng;
    }


    public void uploadImageApi(String token, String flFullPath, String storeId, ArrayList<ImageItem> flLogImg) {
        ((MainActivity)getActivity()).showProgressDialog("處理中...");

        //設定呼叫該API之後response後處理的CustomUI回傳
        UploadFileApi uploadFileApi = new UploadFileApi(getActivity());
        // Each of the three calls per save shows its own progress dialog, and each completion or
        // error hides it. The second argument is passed on to the upload API unchanged.
        uploadFileApi.setApiReponseListener(new ApiStringResponseListener() {
            @Override
            public void onCompleted(String s) {
                try {
                    // Once set, dialogMessage stays set, so only the first upload completion in
                    // this fragment's life builds a dialog.
                    if (dialogMessage == null) {
                        if ("1".equals(editMode)) {
                            dialogMessage = new DialogMessage((MainActivity) getActivity(),
                                    "編輯完成",
                                    "店家資訊更新完成。",
                                    "確定",
                                    "", null, null);
                            dialogMessage.setDialogListener(
                                    new DialogListener() {
                                        @Override
                                        public void onNegativeClick() {

                                        }

                                        @Override
                                        public void onNeutralButton() {

                                        }

                                        @Override
                                        public void onPositiveClick() {
                                            // popBackStack throws IllegalStateException after the
                                            // state is saved, so the back step runs only while the
                                            // fragment manager exists and has not saved state.
                                            if(getFragmentManager() != null && !getFragmentManager().isStateSaved()) {
                                                    getFragmentManager().popBackStack();
                                                }

                                        }
                                    }
                            );
                        } else {
                            // For a new store the user chooses between staying on the form to list
                            // another store and going back.
                            dialogMessage = new DialogMessage((MainActivity) getActivity(),
                                    "店家刊登",
                                    "是否繼續刊登店家？",
                                    "繼續",
                                    "取消", null, null);
                            dialogMessage.setDialogListener(
                                    new DialogListener() {
                                        @Override
                                        public void onNegativeClick() {
                                            // Cancel leaves the form by popping the back stack.
                                            getFragmentManager().popBackStack();
                                        }

                                        @Override
                                        public void onNeutralButton() {

                                        }

                                        // Continue does nothing, which leaves the form open with
                                        // its current contents.
                                        @Override
                                        public void onPositiveClick() {

                                        }
                                    }
                            );

                        }
                    }
                    // The progress dialog is hidden only while the fragment is visible and still
                    // attached to its activity.
                    if (isVisible()) {
                        if (getActivity() != null) {
                            ((MainActivity) getActivity()).hideProgressDialog();
                        }
                    }
                }catch (Exception e){
                    e.printStackTrace();
                    if (isVisible()) {
                        if (getActivity() != null) {
                            ((MainActivity) getActivity()).hideProgressDialog();
                        }
                    }
                }
            }

            @Override
            public void onError(String s, String s1) {
                if (isVisible()) {
                    if (getActivity() != null) {
                        ((MainActivity) getActivity()).hideProgressDialog();
                    }
                }
            }
        });
        // Sends every entry of the given list under this store id, including entries fetched from
        // the server.
        uploadFileApi.execute(token, flFullPath, storeId, flLogImg);

    }
}
