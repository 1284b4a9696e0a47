/*
 * Lets a member register a new parking space under a plot ("editspace" argument "0") or edit an
 * existing one ("1"), with the plot and space records passed in as JSON arguments. onCreateView
 * binds and fills the form and wires the listeners; the submit button validates fields, then
 * registerPks or uploadParkingSpaceInfo POSTs JSON with Volley and, on success, sends the shared
 * photo list mUrl through uploadImageApi before leaving. mUrl collects picker photos, downloaded
 * street-view images and server photos from GetPhotoView, is capped at 9, and initPhotos redraws
 * the slider from it after each change. Six checkboxes keep string flags that both requests send.
 */
package com.app.uparking.ParkingLotManagement;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.JsonObjectRequest;
import com.app.uparking.API.DeleteApi;
import com.app.uparking.API.PhotoViewApi;
import com.app.uparking.API.UpdateFileApi;
import com.app.uparking.API.UploadFileApi;
import com.app.uparking.CALLBACK_LISTENER.ApiResponseListener;
import com.app.uparking.CALLBACK_LISTENER.ApiStringResponseListener;
import com.app.uparking.DAO.MemberInfo;
import com.app.uparking.DAO.Pkspace_data;
import com.app.uparking.DAO.Plots_data;
import com.app.uparking.DAO.TaiwanAddress.TaiwanAddress;
import com.app.uparking.MainActivity;
import com.app.uparking.ParkingLotManagement.TabLayout.ParkingSpaceTabFragment;
import com.app.uparking.Photos.PhotoPojo;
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

import fr.ganfra.materialspinner.MaterialSpinner;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment serves both listener interfaces itself: onClick reacts only to the back arrow,
 * while onCheckedChanged handles the six place-type radio buttons and the six push and entrance
 * checkboxes. Every other control gets its own anonymous listener in onCreateView.
 */
public class AddParkingSpaceFragmentV2 extends Fragment implements
        View.OnClickListener,
        CompoundButton.OnCheckedChangeListener {
    /**
     * Place-type buttons, each mapped by getPksType to the code sent to the server (rb1 "1", rb21
     * "21", rb41 "41", rb101 "101", rb121 "121", rb141 "141"). onCheckedChanged unchecks the other
     * five whenever one is checked.
     */
    private RadioButton rb1, rb21, rb101, rb121, rb141 , rb41;
    /**
     * Each pair is read as a two-way choice: the requests send "0" when rbInOut_In or rbOwner is
     * checked and "1" otherwise, and a checked below-ground button adds a "B" prefix to the floor.
     */
    private RadioButton rbfloorType_Ground, rbfloorType_belowGround, rbOwner, rbRent, rbInOut_In, rbInOut_Out;
    private EditText txtFloor, txtPksNo, txtOwnerCellphone, txtAgentCellphone, txtInoutWay, txtLength, txtWidth, txtHeight, txtWeight, txtAddress;
    private LinearLayout txtLayoutWeight,linear_OwnerCellphone,linear_AgentCellphone,linear_301Notification;
    private MaterialSpinner spPlaceType;
    private TextView txtPlaceDescription ,txt_onlyCommunityDescription ,txtOnlyCommunityDescription;
    TextView plotAddressView ,plotNameView ,titleView ,limitHeightView;
    private ImageView image_back;
    CheckBox onlyCommunityCheckBox, pksCheckBox , notificationCheckBox;
    private CheckBox ck_m_pk_owner_receive_entrance_push ,ck_m_pk_owner_receive_payment_push ,ck_m_pk_agent_receive_entrance_push ,ck_m_pk_agent_receive_payment_push ,ck_m_pk_is_entrance_select_enable ,ck_m_pk_is_entrance_select_visible;
    private SharedPreferences settings;
    private View inflatedView;
    Button addPksButton, editHouseholdsButton ,cameraButton ,streetPhotoButton;
    /**
     * Stored in requestCode before a permission request, so that handlePermissionResult knows to
     * repeat the photo pick once access is granted.
     */
    private static final int REQUEST_EXTERNAL_STORAGE = 1233;
    /**
     * editMode holds the "editspace" argument. pkSpaceId comes from the space record in edit mode
     * and from the "space_id" reply after a successful registration, and photos are listed and
     * uploaded against it.
     */
    String token ,editMode ,floor ,pkSpaceId;
    MemberInfo memberInfo;
    Pkspace_data pkspaceData;
    Plots_data plotsData;
    List<TaiwanAddress> taiwanAddresses;
    /**
     * Request code passed to startActivityForResult when the grid activity is opened instead of
     * the picker.
     */
    private final int REQ_IMAGE = 1433;
    /**
     * Purpose of the latest permission request; it stays 0 until the photo pick asks for storage
     * or media access.
     */
    private int requestCode =0;
    /**
     * Overwritten for each slide in initPhotos, so after a redraw it holds only the thumbnail of
     * the last photo.
     */
    String thumbPath;
    PhotoPojo photoPojo;
    ImageItem imageItem;
    /**
     * Photo list shared by the picker, the street-view download, GetPhotoView and the upload
     * calls. An item with an empty file_id is a local file not yet on the server; one with a
     * non-empty file_id came from the server listing. Additions stop at 9 items.
     */
    ArrayList<ImageItem> mUrl = new ArrayList<>();
    SliderLayout photoSlider;
    /**
     * Stays null until the first upload after a registration builds the "add another space"
     * dialog, so that dialog is built at most once per fragment instance.
     */
    AlertDialog.Builder mBuilder = null;
    LinearLayout agreeConsentLayout, fileLogListLayout  ,heightWeightLayout , widthLengthLayout;
    /**
     * Attached to the height field only in edit mode, after the stored height has been written in.
     */
    private TextWatcher mTextWatcher;


    /**
     * Each flag holds "1" or "0". Edit mode loads them from the space record, register mode sets
     * defaults, the matching checkboxes overwrite them on change, and both requests send them. In
     * register mode on a plot whose type is not "301", the four push flags stay null, and
     * JSONObject.put with a null value leaves the key out.
     */
    private String m_pk_owner_receive_entrance_push,m_pk_owner_receive_payment_push,m_pk_agent_receive_entrance_push,m_pk_agent_receive_payment_push,m_pk_is_entrance_select_enable,m_pk_is_entrance_select_visible;

    /**
     * Row layouts that wrap the six checkboxes. Their visibility depends on the mode, on plot type
     * "301", and on whether the member is the space's owner or agent.
     */
    private LinearLayout linear_pk_owner_receive_entrance_push,linear_pk_owner_receive_payment_push,linear_pk_agent_receive_entrance_push,linear_pk_agent_receive_payment_push,linear_pk_is_entrance_select_enable,linear_pk_is_entrance_select_visible;

    /**
     * The watcher shows the no-height-limit notice only while the height text is exactly "0":
     * typing "0" shows it, while "00", "10" or an empty field hides it.
     */
    public AddParkingSpaceFragmentV2(){ mTextWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (txtHeight.getText().toString().equals("0")) {
                limitHeightView.setVisibility(View.VISIBLE);
            } else {
                limitHeightView.setVisibility(View.GONE);
            }
        }
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }
        @Override
        public void afterTextChanged(Editable s) {
        }
    };}
    /**
     * Compresses the bitmap as JPEG at quality 90 into cache/saved_images under the given name,
     * replacing any file of that name. It then adds the file to mUrl as a local item whose path
     * doubles as its thumbnail, and redraws the slider. With 9 items already present, the file is
     * still written but not listed, and a snackbar explains the limit; any exception is only
     * printed.
     */
    private void SaveImage(Bitmap finalBitmap,String fileName) {
        Context context = getActivity().getBaseContext();
        File cacheDir = context.getCacheDir();
        File path = new File(cacheDir + "/saved_images");
        path.mkdirs();
        File file = new File(path, fileName);
        if(file.exists()){
            file.delete();
        }
        try {
            FileOutputStream outputStream = new FileOutputStream(file);
            finalBitmap.compress(Bitmap.CompressFormat.JPEG, 90, outputStream);
            outputStream.flush();
            outputStream.close();
            // With 8 items the new file becomes the ninth; with 9 it is refused.
            if(mUrl.size() < 9){
                mUrl.add(new ImageItem(file.getPath(),file.getPath(),null,null, 0, ""));
            }else{
                if(isVisible()) ((MainActivity) getActivity()).mSnackbarMessage("照片最多只能9張，請先刪除之前上傳的照片");
            }
            initPhotos();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Builds a one-button dialog whose button only closes it; callers must call show() themselves.
     * The local builder shadows the mBuilder field, so it never touches the one-time dialog guard.
     */
    private AlertDialog getAlertDialog(String title, String message, String positiveText){
        AlertDialog alertDialog = null;
        AlertDialog.Builder mBuilder = new AlertDialog.Builder(getActivity());
        mBuilder.setTitle(title);
        mBuilder.setMessage(message);
        mBuilder.setPositiveButton(positiveText, new NoActionClickListener());
        alertDialog = mBuilder.create();
        return alertDialog;
    }
    /**
     * Registered in a field initializer, so the launcher exists before the fragment is created, as
     * registerForActivityResult requires. The callback forwards the result map to
     * handlePermissionResult.
     */
    private ActivityResultLauncher<String[]> requestPermissionLauncher = registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(), permissions -> {
        handlePermissionResult(permissions);
    });
    /**
     * Walks each requested permission. When one is granted and requestCode is
     * REQUEST_EXTERNAL_STORAGE, it clicks the photo layout again so the pick restarts with access
     * in place. When one is denied, it opens a dialog offering to go to the settings. The photo
     * pick asks for a single permission per request, so one entry arrives each time.
     */
    private void handlePermissionResult(Map<String, Boolean> permissions) {
        for (Map.Entry<String, Boolean> entry : permissions.entrySet()) {
            String key = entry.getKey();
            if (entry.getValue()) {
                //取得權限，重新執行選取照片動作
                switch (requestCode){
                    case REQUEST_EXTERNAL_STORAGE:
                        fileLogListLayout.performClick();
                        break;
                }
            } else {
                UparkingConst.dialogMessage(getActivity(), "無法使用該功能","您拒絕使用權限無法使用該功能，是否前往允許該權限？", "前往設定","取消", "9");
            }
        }
    }
    /**
     * Maps a place-type index to its description and toggles the weight row: indexes 0 and 1 hide
     * it, 2 to 5 show it, and any other value returns "尚未定義。" without touching visibility. The
     * index is the button's position used in onCheckedChanged, not the type code; for example,
     * rb41 passes 2, which shows the weight field.
     */
    private String getPksTypeDescription(int pksType){
        String message = "尚未定義。";
        if(pksType == 0){
            txtLayoutWeight.setVisibility(View.GONE);
            message =  "平面車位 : 平面的停車空間，可能是室內或室外，該種類車位可設定臨停或是月租";
        }else if (pksType == 1){
            txtLayoutWeight.setVisibility(View.GONE);
            message =  "坡道平面車位 : 行經坡道前往停車場，開往水泥地面的停車格內停放，該種類車位可設定臨停或是月租。";
        }else if (pksType == 2){
            txtLayoutWeight.setVisibility(View.VISIBLE);
            message =  "昇降平面車位 : 開上昇降平台後，人車一同升(降)到停車場後，開往水泥地面的停車格內停放，該種類車位僅可月租。";
        }else if (pksType == 3){
            txtLayoutWeight.setVisibility(View.VISIBLE);
            message =  "坡道機械車位 :  行經坡道前往停車場，開進機械式的停車台上停放(可能分上、中、下三層，需視位置需要操作機械裝置)，該種類車位僅可月租。";
        }else if (pksType == 4){
            txtLayoutWeight.setVisibility(View.VISIBLE);
            message =  "昇降機械車位 : 開上昇降平台後，人車一同升(降)到停車場後，開進機械式的停車台上停放(可能分上、中、下三層，需視位置需要操作機械裝置)，該種類車位僅可月租。";
        }else if (pksType == 5){
            txtLayoutWeight.setVisibility(View.VISIBLE);
            message =  "機械循環式車位 : 操作機械裝置等待特定停車台到位，開上停車平台，人員離開停車平台再操作裝置關車庫門，該種類車位僅可月租。";
        }
        return message;
    }
    /**
     * Tests the buttons in a fixed order and lets a later checked one win, so with exclusivity in
     * place it returns the single checked code. With none checked, for example after an unknown
     * stored type, it falls back to "1".
     */
    private String getPksType(){
        String pksType = "1";
        if (rb1.isChecked())
            pksType = "1";
        if (rb21.isChecked())
            pksType = "21";
        if (rb41.isChecked())
            pksType = "41";
        if (rb101.isChecked())
            pksType = "101";
        if (rb121.isChecked())
            pksType = "121";
        if (rb141.isChecked())
            pksType = "141";
        return pksType;
    }
    /**
     * Opens a dialog with the photo at position and an editor for its description. The given file
     * is loaded if it exists on the device; otherwise the item's path is loaded as a remote image.
     * OK stores the text on the item first. It then sends the text through UpdateFile when the
     * item has a server file_id, or only redraws the slider for a local item.
     */
    public void GetDescriptionPicture(File file,ImageItem item, int position){
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflatedView = inflater.inflate(R.layout.photodecription_layout, null);
        ImageView imgPath = (ImageView)  inflatedView.findViewById(R.id.img_Fl_Description);
        EditText editDescription = (EditText) inflatedView.findViewById(R.id.edit_photodescription);
        Button btnok = (Button) inflatedView.findViewById(R.id.btn_ok);
        Button btncancel = (Button) inflatedView.findViewById(R.id.btn_cancel);
        editDescription.setText(mUrl.get(position).description);

        if (file.exists()){
            Picasso.get()
                    .load(file)
                    .into(imgPath );
        }else{
            String path = mUrl.get(position).path;
            String thumb_path = mUrl.get(position).thumb_path;
            String full_path = mUrl.get(position).path;
            Picasso.get()
                    .load(full_path)
                    .into(imgPath);
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("");
        builder.setView(inflatedView);
        final AlertDialog dialog = builder.create();
        dialog.show();
        btnok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String description = editDescription.getText().toString();
                mUrl.get(position).description = description;
                // An empty file_id marks a photo that exists only on the device, so there is no
                // server record to update yet.
                if (!mUrl.get(position).file_id.equals("")){
                    UpdateFile(mUrl.get(position).description,token,mUrl.get(position).file_id);
                }else{
                    initPhotos();
                }
                dialog.dismiss();
            }
        });
        btncancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }
    /**
     * Lists the server photos for pkSpaceId. On result "1" it removes every server-sourced item
     * from mUrl and keeps unsaved local picks. It then appends one item per server entry and
     * redraws the slider, so repeated calls do not duplicate photos. The data array length is read
     * before the result check, so a reply without "data" throws and ends in the catch block.
     */
    public void GetPhotoView(){
        MemberInfo memberInfo = UparkingUtil.GetMemberInfo(getActivity());
        PhotoViewApi photoViewApi = new PhotoViewApi(getActivity());
        photoViewApi.setApiReponseListener(new ApiResponseListener() {
            @Override
            public void onCompleted(JSONObject jsonObject) {
                try {
                    int length = jsonObject.getJSONArray("data").length();
                    final Gson gson = new Gson();
                    String jsonStr = jsonObject.toString();
                    photoPojo = gson.fromJson(jsonStr, PhotoPojo.class);
                    if (jsonObject.getString("result").equals("1")) {
                        // Runs backwards so a removal never shifts an index still to be visited.
                        // For [A server, B local, C server]: j=2 drops C, j=1 keeps B, j=0 drops
                        // A, leaving [B].
                        for (int j = mUrl.size() - 1; j >= 0; j--) {
                            if (!"".equals(mUrl.get(j).file_id)) mUrl.remove(j);
                        }
                        for (int i = 0; i < length; i++) {
                            String full_path = photoPojo.getData().get(i).getFl_full_path();// get path
                            String fk_file_name = photoPojo.getData().get(i).getFl_system_file_name();//get path filename
                            String thumb_path = photoPojo.getData().get(i).getFl_system_file_name_thumb();//get path thumb_path
                            String description = photoPojo.getData().get(i).getFl_description();//get path description
                            // The full and thumbnail paths are the base path plus each system file
                            // name; for example, base "dir/" with "a.jpg" gives "dir/a.jpg". The
                            // server file id is kept so later description edits can target it.
                            mUrl.add(new ImageItem(full_path+fk_file_name,full_path+thumb_path,null,description, 0, photoPojo.getData().get(i).getFl_id()));
                        }
                        initPhotos();
                    } else {
                        // Only the code "SCID0000000009" is handed to MainActivity.errorHandler,
                        // and only while the fragment is visible; other codes are ignored. A reply
                        // lacking systemCode makes getString throw into the catch block instead.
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
            public void onError(String errorCode, String errorDescription) {
                // Errors appear as a snackbar only when UparkingConst.DEBUG returns true and the
                // fragment is attached and visible.
                if (UparkingConst.DEBUG(getActivity())) {
                    if (isVisible() && getActivity() != null) {
                        ((MainActivity) getActivity()).mSnackbarMessage(errorDescription);
                    }
                }
            }
        });
        // uploadImageApi also receives command "6" after saving, and uses it to choose where to
        // navigate.
        photoViewApi.execute("6", memberInfo.getToken(), pkSpaceId, "");
    }
    /**
     * Sends a new description for one server photo. Result "1" redraws the slider, which already
     * holds the new text stored by the caller. Other results show the server's title and
     * description in a snackbar, and errors are ignored.
     */
    public void UpdateFile(String description, String token , String file_id){
        UpdateFileApi updateFileApi = new UpdateFileApi(getActivity());
        updateFileApi.setApiReponseListener(new ApiResponseListener() {
            @Override
            public void onCompleted(JSONObject jsonObject) {
                try {
                    if (jsonObject.getString("result").equals("1")) {
                        initPhotos();
                    }else{
                        if (AddParkingSpaceFragmentV2.this != null && isVisible()) {
                            ((MainActivity) getActivity()).mSnackbarMessage(jsonObject.getString("title")+jsonObject.getString("description"));
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void onError(String errorCode, String errorDescription) {
            }
        });
        updateFileApi.execute(description, token, file_id);
    }
    /**
     * Deletes the space with the given id, showing a progress dialog while the fragment is
     * visible. On result "1" it shows a snackbar and replaces this screen with
     * ParkingSpaceTabFragment. Otherwise "SCID0000000009" goes to errorHandler, and any other code
     * opens a failure dialog with the server description.
     */
    public void delParkingSpace(String spaceId, String token){
        if(this.isVisible()){
            ((MainActivity)getActivity()).showProgressDialog();
        }
        DeleteApi deleteApi = new DeleteApi(getActivity());
        deleteApi.setApiResponseListener_DelParkingSpace(new ApiResponseListener() {
            @Override
            public void onCompleted(JSONObject jsonObject) {
                ((MainActivity)getActivity()).hideProgressDialog();
                try{
                    if(jsonObject.getString("result").equals("1")){
                        if (AddParkingSpaceFragmentV2.this != null && AddParkingSpaceFragmentV2.this.isVisible()) {
                            Snackbar.make(inflatedView,"刪除成功", Snackbar.LENGTH_LONG).show();
                        }
                        if (getActivity() != null) {
                            ((MainActivity) getActivity()).replaceFragment(new ParkingSpaceTabFragment());
                        }
                    }else{
                        if(jsonObject.getString("systemCode") != null){
                            if(jsonObject.getString("systemCode").equals("SCID0000000009")){
                                if(isVisible()){
                                    ((MainActivity)getActivity()).errorHandler("SCID0000000009");
                                }
                            }else{
                                getAlertDialog("刪除車位失敗", jsonObject.getString("description"), "確定").show();
                            }
                        }
                    }
                }catch (JSONException e){
                    e.printStackTrace();
                }
            }
            @Override
            public void onError(String errorCode, String errorDescription) {
                ((MainActivity)getActivity()).hideProgressDialog();
            }
        });
        deleteApi.executeDelParkingSpace(spaceId, token);
    }
    /**
     * Deletes one server photo record by its id and reports the outcome in a dialog: "1" means
     * success, "0" shows the server title and description, and any other result goes through the
     * systemCode check. It neither edits mUrl nor redraws the slider.
     */
    public void delPhotoFileLog(String flId,String token){
        if(this.isVisible()){
            ((MainActivity)getActivity()).showProgressDialog();
        }
        DeleteApi deleteApi = new DeleteApi(getActivity());
        deleteApi.setApiResponseListener_DelFileLog(new ApiResponseListener() {
            @Override
            public void onCompleted(JSONObject jsonObject) {
                ((MainActivity)getActivity()).hideProgressDialog();
                try{
                    if(jsonObject.getString("result").equals("1")){
                        getAlertDialog("刪除成功","照片已成功被刪除","確定").show();
                    }else if(jsonObject.getString("result").equals("0")){
                        getAlertDialog(jsonObject.getString("title"), jsonObject.getString("description"), "確定").show();
                    }else{
                        if(jsonObject.getString("systemCode") != null){
                            if(jsonObject.getString("systemCode").equals("SCID0000000009")){
                                ((MainActivity)getActivity()).errorHandler("SCID0000000009");
                            }
                        }
                    }
                }catch (JSONException e){
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String errorCode, String errorDescription) {
                ((MainActivity)getActivity()).hideProgressDialog();
            }
        });
        deleteApi.executeDelFileLog(flId, token);
    }
    /**
     * Rebuilds every slide from mUrl. Each slide shows the item's local file when that path exists
     * on the device, else the thumbnail string. A missing description shows a prompt text. Each
     * slide carries its index plus the whole list as JSON. An empty list hides the slider and
     * re-enables the street-view button, the only place in this class where that button is enabled
     * again.
     */
    public void initPhotos(){
        photoSlider.removeAllSliders();
        if (mUrl!=null && mUrl.size() != 0){
            photoSlider.setVisibility(View.VISIBLE);
            for (int i = 0; i < mUrl.size(); i++){
                ImageItem path = mUrl.get(i);
                thumbPath = mUrl.get(i).thumb_path;
                String description = mUrl.get(i).description;
                // Items without a thumbnail fall back to their full path.
                if (thumbPath.equals("")){
                    thumbPath = path.path;
                }
                DefaultSliderView defaultSliderView = new DefaultSliderView(getActivity());
                description = mUrl.get(i).description;
                // A null description, as on picker and street-view items, is treated as empty so
                // the prompt "點擊照片加註說明" appears.
                if (description == null){
                    description = "";
                }
                File Description_Name = new File(path.path);
                // A path that exists as a file is a local pick or a saved street-view image.
                // Server items, whose paths are not files on the device, load through the
                // thumbnail string instead.
                if (Description_Name.exists()){
                    if (description.equals("")){
                        defaultSliderView.description("點擊照片加註說明").image(Description_Name);
                    }else{
                        defaultSliderView.description(description).image(Description_Name);
                    }
                }else{
                    if (description.equals("")){
                        defaultSliderView.description("點擊照片加註說明").image(thumbPath);
                    }else{
                        defaultSliderView.description(description).image(thumbPath);
                    }
                }
                Bundle bundle = new Bundle();
                // The slide's bundle carries its index and a JSON copy of the whole list; the list
                // is serialized again for every slide.
                bundle.putInt("index", i);
                final Gson gson = new Gson();
                String jsonObject = gson.toJson(mUrl);
                bundle.putString("allphoto", jsonObject);
                defaultSliderView.bundle(bundle);
                // Each click listener receives this fragment and the slide's File, the same object
                // tested for existence above.
                defaultSliderView.setOnSliderClickListener(new AddParkingSpacePhotoClickListener(this, Description_Name));
                photoSlider.addSlider(defaultSliderView);
            }
        }else{
            streetPhotoButton.setEnabled(true);
            photoSlider.setVisibility(View.GONE);
        }
    }


    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean t) {
        switch (compoundButton.getId()){
            // Example: checking rb41 clears rb1, rb21, rb101, rb121 and rb141, and shows
            // description index 2 with the weight row visible.
            case R.id.rd_1:
                if(t){
                    rb21.setChecked(false);
                    rb41.setChecked(false);
                    rb101.setChecked(false);
                    rb121.setChecked(false);
                    rb141.setChecked(false);
                    txtPlaceDescription.setText(getPksTypeDescription(0));
                }
                break;
            case R.id.rd_21:
                if(t){
                    rb1.setChecked(false);
                    rb41.setChecked(false);
                    rb101.setChecked(false);
                    rb121.setChecked(false);
                    rb141.setChecked(false);
                    txtPlaceDescription.setText(getPksTypeDescription(1));
                }
                break;
            case R.id.rd_41:
                if(t){
                    rb21.setChecked(false);
                    rb1.setChecked(false);
                    rb101.setChecked(false);
                    rb121.setChecked(false);
                    rb141.setChecked(false);
                    txtPlaceDescription.setText(getPksTypeDescription(2));
                }
                break;
            case R.id.rd_101:
                if(t){
                    rb21.setChecked(false);
                    rb41.setChecked(false);
                    rb1.setChecked(false);
                    rb121.setChecked(false);
                    rb141.setChecked(false);
                    txtPlaceDescription.setText(getPksTypeDescription(3));
                }
                break;
            case R.id.rd_121:
                if(t){
                    rb21.setChecked(false);
                    rb41.setChecked(false);
                    rb101.setChecked(false);
                    rb1.setChecked(false);
                    rb141.setChecked(false);
                    txtPlaceDescription.setText(getPksTypeDescription(4));
                }
                break;
            case R.id.rd_141:
                if(t){
                    rb21.setChecked(false);
                    rb41.setChecked(false);
                    rb101.setChecked(false);
                    rb121.setChecked(false);
                    rb1.setChecked(false);
                    txtPlaceDescription.setText(getPksTypeDescription(5));
                }
                break;
            // The flag cases fire both on user taps and on the setChecked calls made while filling
            // the form, which write the same value back.
            case R.id.ck_m_pk_owner_receive_entrance_push:{
                if (t){
                    m_pk_owner_receive_entrance_push = "1";
                }else{
                    m_pk_owner_receive_entrance_push = "0";
                }
                break;
            }
            case R.id.ck_m_pk_owner_receive_payment_push:{
                if (t){
                    m_pk_owner_receive_payment_push = "1";
                }else{
                    m_pk_owner_receive_payment_push = "0";
                }
                break;
            }
            case R.id.ck_m_pk_agent_receive_entrance_push:{
                if (t){
                    m_pk_agent_receive_entrance_push = "1";
                }else{
                    m_pk_agent_receive_entrance_push = "0";
                }
                break;
            }
            case R.id.ck_m_pk_agent_receive_payment_push:{
                if (t){
                    m_pk_agent_receive_payment_push = "1";
                }else{
                    m_pk_agent_receive_payment_push = "0";
                }
                break;
            }
            case R.id.ck_m_pk_is_entrance_select_enable:{
                if (t){
                    m_pk_is_entrance_select_enable = "1";
                }else{
                    m_pk_is_entrance_select_enable = "0";
                }
                break;
            }
            case R.id.ck_m_pk_is_entrance_select_visible:{
                if (t){
                    m_pk_is_entrance_select_visible = "1";
                }else{
                    m_pk_is_entrance_select_visible = "0";
                }
                break;
            }
        }
    }
    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.image_back: {
                if(this.getFragmentManager()!=null && this.getFragmentManager().getBackStackEntryCount()>0){
                    this.getFragmentManager().popBackStack();
                }else{
                    ((MainActivity)getActivity()).replaceFragment(new ParkingSpaceTabFragment());
                }
            }break;
        }
    }
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent. inflatedView also anchors the snackbars shown after
        // registering or deleting.
        inflatedView = inflater.inflate(R.layout.add_parkingspace_layout_v2, null);
        settings = getActivity().getSharedPreferences("LOGIN", Context.MODE_PRIVATE);
        memberInfo = UparkingUtil.GetMemberInfo(getActivity());
        token = memberInfo.getToken();
        // Keeps this instance across activity re-creation, so fields such as mUrl and the flags
        // survive a configuration change.
        setRetainInstance(true);

        // Reads the bundled address resource as UTF-8 in 1024-character chunks and parses it into
        // TaiwanAddress objects. If reading fails, taiwanAddresses stays null, and the city loop
        // below needs it set.
        Gson gson = new Gson();
        InputStream instream = this.getResources().openRawResource(R.raw.taiwan_address);
        Writer writer = new StringWriter();
        char[] buffer = new char[1024];
        try {
            Reader reader = new BufferedReader(new InputStreamReader(instream, "UTF-8"));
            int n;
            while ((n = reader.read(buffer)) != -1) {
                writer.write(buffer, 0, n);
            }
            taiwanAddresses = gson.fromJson(writer.toString(), new TypeToken<ArrayList<TaiwanAddress>>() {}.getType());
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                instream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        AudioManager volume = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
        rbfloorType_belowGround = (RadioButton) inflatedView.findViewById(R.id.rbfloorType_belowGround);
        rbfloorType_Ground = (RadioButton) inflatedView.findViewById(R.id.rbfloorType_Ground);
        rbInOut_In = (RadioButton) inflatedView.findViewById(R.id.rbInOut_In);
        rbInOut_Out = (RadioButton) inflatedView.findViewById(R.id.rbInOut_Out);
        rbOwner = (RadioButton) inflatedView.findViewById(R.id.rbOwner);
        rbRent = (RadioButton) inflatedView.findViewById(R.id.rbRent);

        rb1 = (RadioButton) inflatedView.findViewById(R.id.rd_1);
        rb21 = (RadioButton) inflatedView.findViewById(R.id.rd_21);
        rb41 = (RadioButton) inflatedView.findViewById(R.id.rd_41);
        rb101 = (RadioButton) inflatedView.findViewById(R.id.rd_101);
        rb121 = (RadioButton) inflatedView.findViewById(R.id.rd_121);
        rb141 = (RadioButton) inflatedView.findViewById(R.id.rd_141);

        image_back = (ImageView) inflatedView.findViewById(R.id.image_back);
        image_back.setOnClickListener(this);
        rb1.setOnCheckedChangeListener(this);
        rb21.setOnCheckedChangeListener(this);
        rb41.setOnCheckedChangeListener(this);
        rb101.setOnCheckedChangeListener(this);
        rb121.setOnCheckedChangeListener(this);
        rb141.setOnCheckedChangeListener(this);

        // The place-type spinner is hidden; the radio buttons take its role.
        spPlaceType = (MaterialSpinner) inflatedView.findViewById(R.id.spinner_placeType);
        spPlaceType.setVisibility(View.GONE);

        onlyCommunityCheckBox = (CheckBox) inflatedView.findViewById(R.id.ckOnlyCommunity);

        //車位狀態設定
        ck_m_pk_owner_receive_entrance_push = (CheckBox) inflatedView.findViewById(R.id.ck_m_pk_owner_receive_entrance_push);
        // Each checkbox is paired with its row layout, so the whole row can be hidden per mode and
        // role.
        linear_pk_owner_receive_entrance_push = (LinearLayout) inflatedView.findViewById(R.id.linear_pk_owner_receive_entrance_push);

        ck_m_pk_owner_receive_payment_push = (CheckBox) inflatedView.findViewById(R.id.ck_m_pk_owner_receive_payment_push);
        linear_pk_owner_receive_payment_push = (LinearLayout) inflatedView.findViewById(R.id.linear_pk_owner_receive_payment_push);

        ck_m_pk_agent_receive_entrance_push = (CheckBox) inflatedView.findViewById(R.id.ck_m_pk_agent_receive_entrance_push);
        linear_pk_agent_receive_entrance_push = (LinearLayout) inflatedView.findViewById(R.id.linear_pk_agent_receive_entrance_push);

        ck_m_pk_agent_receive_payment_push = (CheckBox) inflatedView.findViewById(R.id.ck_m_pk_agent_receive_payment_push);
        linear_pk_agent_receive_payment_push = (LinearLayout) inflatedView.findViewById(R.id.linear_pk_agent_receive_payment_push);

        ck_m_pk_is_entrance_select_enable = (CheckBox) inflatedView.findViewById(R.id.ck_m_pk_is_entrance_select_enable);
        linear_pk_is_entrance_select_enable = (LinearLayout) inflatedView.findViewById(R.id.linear_pk_is_entrance_select_enable);

        ck_m_pk_is_entrance_select_visible = (CheckBox) inflatedView.findViewById(R.id.ck_m_pk_is_entrance_select_visible);
        linear_pk_is_entrance_select_visible = (LinearLayout) inflatedView.findViewById(R.id.linear_pk_is_entrance_select_visible);

        ck_m_pk_owner_receive_entrance_push.setOnCheckedChangeListener(this);
        ck_m_pk_owner_receive_payment_push.setOnCheckedChangeListener(this);

        ck_m_pk_agent_receive_entrance_push.setOnCheckedChangeListener(this);
        ck_m_pk_agent_receive_payment_push.setOnCheckedChangeListener(this);

        ck_m_pk_is_entrance_select_enable.setOnCheckedChangeListener(this);
        ck_m_pk_is_entrance_select_visible.setOnCheckedChangeListener(this);


        notificationCheckBox = (CheckBox) inflatedView.findViewById(R.id.ckNotiificationEnable);
        txtFloor = (EditText) inflatedView.findViewById(R.id.txtfloor);
        txtAddress = (EditText) inflatedView.findViewById(R.id.txtAddress);
        txtPksNo = (EditText) inflatedView.findViewById(R.id.txtPksNo);
        txtInoutWay = (EditText) inflatedView.findViewById(R.id.txtinout_way);
        txtAgentCellphone = (EditText) inflatedView.findViewById(R.id.txtAgentCellphone);
        txtOwnerCellphone = (EditText) inflatedView.findViewById(R.id.txtOwnerCellphone);
        linear_OwnerCellphone = (LinearLayout) inflatedView.findViewById(R.id.linear_OwnerCellphone);
        linear_AgentCellphone = (LinearLayout) inflatedView.findViewById(R.id.linear_AgentCellphone);
        linear_301Notification = (LinearLayout) inflatedView.findViewById(R.id.linear_301Notification);
        txtLength = (EditText) inflatedView.findViewById(R.id.txtPksLength);              //車位長
        txtWidth = (EditText) inflatedView.findViewById(R.id.txtPksWidth);                //車位寬
        txtHeight = (EditText) inflatedView.findViewById(R.id.txtPksHeight);              //車位高
        txtWeight = (EditText) inflatedView.findViewById(R.id.txtPksWeight);
        txtLayoutWeight = (LinearLayout) inflatedView.findViewById(R.id.txtLayoutPksWeight);
        plotNameView = (TextView) inflatedView.findViewById(R.id.txtPlotName);
        plotAddressView = (TextView) inflatedView.findViewById(R.id.txtPlotAddress);
        titleView = (TextView) inflatedView.findViewById(R.id.tv_Title);
        addPksButton = (Button) inflatedView.findViewById(R.id.btnAddPks);                //新增按紐
        editHouseholdsButton = (Button) inflatedView.findViewById(R.id.btnEditHouseholds);              //編輯住戶名單
        pksCheckBox = (CheckBox) inflatedView.findViewById(R.id.ck_Pks);
        agreeConsentLayout = inflatedView.findViewById(R.id.linear_agreeconsent);
        fileLogListLayout = (LinearLayout) inflatedView.findViewById(R.id.linear_file_log_list);
        heightWeightLayout = (LinearLayout) inflatedView.findViewById(R.id.height_weight_size);
        widthLengthLayout = (LinearLayout) inflatedView.findViewById(R.id.width_length_size);

        // Reads the mode, the plot JSON and the space JSON. Gson turns a missing JSON string into
        // null, which is expected for pkspace_data when registering and is checked before the edit
        // fill.
        Bundle args = this.getArguments();
        editMode = args.getString("editspace");
        String jsonObject = args.getString("plots_data", null);
        plotsData = gson.fromJson(jsonObject, Plots_data.class);
        jsonObject = args.getString("pkspace_data");
        pkspaceData = gson.fromJson(jsonObject, Pkspace_data.class);


        TextView lblAddress = (TextView) inflatedView.findViewById(R.id.lblAddress);
        // City names from the bundled address data
        List<String> cityList = new ArrayList<>();
        for (int i =0; i< taiwanAddresses.size(); i++){
            cityList.add(taiwanAddresses.get(i).getCityName());
        }
        txtPlaceDescription = (TextView) inflatedView.findViewById(R.id.txtPlaceDescription);
        txtOnlyCommunityDescription = (TextView) inflatedView.findViewById(R.id.txtOnlyCommunityDescription);
        txt_onlyCommunityDescription = (TextView) inflatedView.findViewById(R.id.txt_onlyCommunityDescription);
        limitHeightView = (TextView) inflatedView.findViewById(R.id.txt_limitHeight);

        //車位註冊
        addPksButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty height counts as 0, the no-limit value. The checks run in a fixed order
                // and stop at the first failure, focusing its field: floor, space number, weight,
                // width, length, usage text, then height.
                int height;
                if(txtHeight.getText().toString().equals("")){
                    height = 0;
                }else{
                    height = Integer.parseInt(txtHeight.getText().toString());
                }
                if(txtFloor.getText().toString().equals("")){
                    getAlertDialog("必填欄位未填", "請輸入樓層", "確定").show();
                    txtFloor.requestFocus();
                }else if(txtPksNo.getText().toString().equals("")){
                    getAlertDialog("必填欄位未填", "請輸入車位編號", "確定").show();
                    txtPksNo.requestFocus();
                }else if(!(rb1.isChecked() || rb21.isChecked()) && txtWeight.getText().toString().equals("")){
                    getAlertDialog("必填欄位未填", "請輸入車位乘載重量", "確定").show();
                    txtWeight.requestFocus();
                }else if(txtWidth.getText().toString().equals("")){
                    getAlertDialog("必填欄位未填", "請輸入車位寬度", "確定").show();
                    txtWidth.requestFocus();
                }else if(txtLength.getText().toString().equals("")){
                    getAlertDialog("必填欄位未填", "請輸入車位長度", "確定").show();
                    txtLength.requestFocus();
                }else if(txtInoutWay.getText().toString().equals("")){
                    getAlertDialog("必填欄位未填", "請輸入車位使用說明", "確定").show();
                    txtInoutWay.requestFocus();
                }else if (!(height > 0 && height < 150) && !(height > 1000)){
                    // A blank height is written as "0", so the field shows the no-limit value
                    // before the request reads it.
                    if (txtHeight.getText().toString().equals("")) txtHeight.setText("0");
                    // Mode "1" updates and mode "0" registers. Any other mode, or a null plot
                    // record, sends nothing.
                    if(editMode.equals("1")){
                        if (plotsData!=null) uploadParkingSpaceInfo(token, plotsData);
                    }else if (editMode.equals("0")){
                        if (plotsData!=null) registerPks(token, plotsData);
                    }
                }else{
                    // The message depends on which bound was broken: below 150 asks for at least
                    // 150, and above 1000 suggests entering 0 for no limit.
                    getAlertDialog("車位限高有誤", (height > 0 && height < 150)?"車位限高有誤，至少要150公分以上才能開通":"請問什麼車這麼高啊？若該車位不限高，請填寫高度為0即可開通", "確定").show();
                    txtHeight.requestFocus();
                }
            }
        });
        cameraButton = (Button) inflatedView.findViewById(R.id.btnCamera);
        cameraButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Routes through the photo layout's click, so both entry points share the
                // permission check and the 9-photo cap.
                fileLogListLayout.performClick();
            }
        });
        fileLogListLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // Android 13 and later need READ_MEDIA_IMAGES; 6.0 to 12 need
                // READ_EXTERNAL_STORAGE; earlier versions skip the check. A result other than 0
                // (PERMISSION_GRANTED) stores the request purpose, launches the request and
                // returns, and handlePermissionResult clicks this layout again once access is
                // granted.
                int r = 0;
                // Android 13 and above
                if ( android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU ){
                    r = ContextCompat.checkSelfPermission(getActivity(), android.Manifest.permission.READ_MEDIA_IMAGES);
                    if (r != 0){
                        String[] TIRAMISU_PERMISSIONS = {
                                android.Manifest.permission.READ_MEDIA_IMAGES
                        };
                        requestCode = REQUEST_EXTERNAL_STORAGE;
                        requestPermissionLauncher.launch(TIRAMISU_PERMISSIONS);
                        return;
                    }
                }
                else  if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M ){
                    r = ContextCompat.checkSelfPermission(getActivity(), android.Manifest.permission.READ_EXTERNAL_STORAGE);
                    if (r != 0){
                        String STORAGE_PERMISSIONS[] = {
                                android.Manifest.permission.READ_EXTERNAL_STORAGE
                        };
                        requestCode = REQUEST_EXTERNAL_STORAGE;
                        requestPermissionLauncher.launch(STORAGE_PERMISSIONS);
                        return;
                    }
                }
                Intent intent = new Intent();
                // Both entry points arrive with this layout as the view, so the picker path runs
                // and returns. The grid activity below is reached only when another view triggers
                // this listener.
                if(view.getId() == R.id.linear_file_log_list) {
                    // Free slots are 9 minus the current photo count: with 6 photos the picker
                    // allows 3, and with 9 or more it refuses with a snackbar.
                    int surplusImages = 9 - mUrl.size();
                    if (surplusImages <= 0) {
                        if (AddParkingSpaceFragmentV2.this != null && isVisible()) ((MainActivity) getActivity()).mSnackbarMessage("照片最多只能9張，請先刪除之前上傳的照片");
                        return;
                    }
                    AndroidImagePicker.getInstance().setSelectLimit(surplusImages);
                    AndroidImagePicker.getInstance().pickMulti(getActivity(), true, new AndroidImagePicker.OnImagePickCompleteListener() {
                        @Override
                        public void onImagePickComplete(List<ImageItem> items) {
                            if(items != null && items.size() >0){
                                for(int i=0;i<items.size();i++){
                                    String path = items.get(i).path;
                                    // Picked photos are stored as local items, with the path
                                    // doubling as thumbnail and an empty file_id.
                                    mUrl.add(new ImageItem(path,path,null,null, 0, ""));
                                }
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
        // Edit-mode fill, run only when a space record was parsed. It reads every stored field
        // before touching the views.
        if ((editMode.equals("1"))&&(pkspaceData!=null)){

            floor = pkspaceData.getM_pk_floor();
            pkSpaceId = pkspaceData.getM_pk_id();
            String number = pkspaceData.getM_pk_number();
            String onlySameCommunity = pkspaceData.getM_pk_only_same_community();
            String ownerCellphone = pkspaceData.getM_pk_owner_number();
            String agentCellphone = pkspaceData.getM_pk_agent_number();
            String pksPlaceType = pkspaceData.getM_pk_place_type();
            String owner = pkspaceData.getM_pk_owner();
            String inoutSide = pkspaceData.getM_pk_inout_side();
            String inoutWay = pkspaceData.getM_pk_inout_way();
            String pksLength  = pkspaceData.getM_pk_length();
            String pksWidth = pkspaceData.getM_pk_width();
            String pksHeight = pkspaceData.getM_pk_height();
            String weight = pkspaceData.getM_pk_weight();
            String notification_enable = pkspaceData.getM_notification_enable();
            m_pk_owner_receive_entrance_push = pkspaceData.getM_pk_owner_receive_entrance_push();
            m_pk_owner_receive_payment_push = pkspaceData.getM_pk_owner_receive_payment_push();

            m_pk_agent_receive_entrance_push = pkspaceData.getM_pk_agent_receive_entrance_push();
            m_pk_agent_receive_payment_push = pkspaceData.getM_pk_agent_receive_payment_push();

            m_pk_is_entrance_select_enable = pkspaceData.getM_pk_is_entrance_select_enable();
            m_pk_is_entrance_select_visible = pkspaceData.getM_pk_is_entrance_select_visible();



            // Floors starting with "B" in either case are below ground and are shown without the
            // letter, so "b2" gives "2". The requests add "B" back when the below-ground button is
            // checked.
            if(floor.toUpperCase().startsWith("B")){
                rbfloorType_belowGround.setChecked(true);
                txtFloor.setText(floor.toUpperCase().replace("B", ""));
            }else{
                rbfloorType_Ground.setChecked(true);
                txtFloor.setText(floor);
            }
            // A stored "1" selects the out side and the rented owner type; any other value selects
            // in and owner, matching the "0"/"1" the requests send.
            if(inoutSide.equals("1")){
                rbInOut_Out.setChecked(true);
            }else{
                rbInOut_In.setChecked(true);
            }
            if(owner.equals("1")){
                rbRent.setChecked(true);
            }else{
                rbOwner.setChecked(true);
            }
            // performClick on an unchecked radio button checks it and fires onCheckedChanged. When
            // rb1 is already checked, a click changes nothing and fires nothing, so the
            // description is set directly.
            if(pksPlaceType.equals("1")){
                if(rb1.isChecked()) txtPlaceDescription.setText(getPksTypeDescription(0));
                else rb1.performClick();
            }
            txtPksNo.setText(number);
            // Any value other than "0" counts as same-community only, which enables the household
            // list button and shows its note.
            if (onlySameCommunity.equals("0")){
                onlyCommunityCheckBox.setChecked(false);
                editHouseholdsButton.setEnabled(false);
            }else {
                onlyCommunityCheckBox.setChecked(true);
                editHouseholdsButton.setEnabled(true);
                txtOnlyCommunityDescription.setVisibility(View.VISIBLE);
            }
            // A missing notification setting defaults to checked.
            if (notification_enable != null) {
                if (notification_enable.equals("1")) {
                    notificationCheckBox.setChecked(true);
                } else {
                    notificationCheckBox.setChecked(false);
                }
            } else {
                notificationCheckBox.setChecked(true);
            }
            // All four push rows start hidden. They are shown again below only on a "301" plot,
            // and only for a member who is the space's owner or agent.
            linear_pk_owner_receive_entrance_push.setVisibility(View.GONE);
            linear_pk_owner_receive_payment_push.setVisibility(View.GONE);

            linear_pk_agent_receive_entrance_push.setVisibility(View.GONE);
            linear_pk_agent_receive_payment_push.setVisibility(View.GONE);

            if (m_pk_is_entrance_select_visible.equals("1")){
                ck_m_pk_is_entrance_select_visible.setChecked(true);
            }else{
                ck_m_pk_is_entrance_select_visible.setChecked(false);
            }

            if (m_pk_is_entrance_select_enable.equals("1")){
                ck_m_pk_is_entrance_select_enable.setChecked(true);
            }else{
                ck_m_pk_is_entrance_select_enable.setChecked(false);
            }

            // On a "301" plot the notification section appears and the four push checkboxes mirror
            // the stored flags. Other plot types hide the section, and the push flags keep their
            // stored values for the request.
            if (plotsData.getM_plots_type().equals("301")){
                linear_301Notification.setVisibility(View.VISIBLE);

                if (m_pk_owner_receive_entrance_push.equals("1")){
                    ck_m_pk_owner_receive_entrance_push.setChecked(true);
                }else{
                    ck_m_pk_owner_receive_entrance_push.setChecked(false);
                }

                if (m_pk_owner_receive_payment_push.equals("1")){
                    ck_m_pk_owner_receive_payment_push.setChecked(true);
                }else{
                    ck_m_pk_owner_receive_payment_push.setChecked(false);
                }

                if (m_pk_agent_receive_entrance_push.equals("1")){
                    ck_m_pk_agent_receive_entrance_push.setChecked(true);
                }else{
                    ck_m_pk_agent_receive_entrance_push.setChecked(false);
                }

                if (m_pk_agent_receive_payment_push.equals("1")){
                    ck_m_pk_agent_receive_payment_push.setChecked(true);
                }else{
                    ck_m_pk_agent_receive_payment_push.setChecked(false);
                }



                String mpkOwnerMID = pkspaceData.getM_pk_owner_m_id();
                String mpkAgentMID = pkspaceData.getM_pk_agent_m_id();
                String memberID = UparkingUtil.GetMemberInfo(getActivity()).getMember_id();

                // A member who is both owner and agent sees both pairs of rows.
                if (memberID.equals(mpkOwnerMID)){
                    linear_pk_owner_receive_entrance_push.setVisibility(View.VISIBLE);
                    linear_pk_owner_receive_payment_push.setVisibility(View.VISIBLE);

                }

                if (memberID.equals(mpkAgentMID)){
                    linear_pk_agent_receive_entrance_push.setVisibility(View.VISIBLE);
                    linear_pk_agent_receive_payment_push.setVisibility(View.VISIBLE);

                }
            }else{
                linear_301Notification.setVisibility(View.GONE);
            }

            txtOwnerCellphone.setText(ownerCellphone);
            txtAgentCellphone.setText(agentCellphone);
            txtInoutWay.setText(inoutWay);
            // Stored sizes are ten times the form values and are divided with integer division:
            // "5500" shows "550", and "5505" also shows "550". The requests append "0", turning
            // "550" back into "5500".
            txtLength.setText(String.valueOf(Integer.valueOf(pksLength)/10));
            txtWidth.setText(String.valueOf(Integer.valueOf(pksWidth)/10));
            txtHeight.setText(String.valueOf(Integer.valueOf(pksHeight)/10));
            // The watcher is attached later, so this check covers the initial value.
            if (txtHeight.getText().toString().equals("0")) {
                limitHeightView.setVisibility(View.VISIBLE);
            }
            txtWeight.setText(weight);

            // Edit mode hides the consent row, whose checkbox gates the submit button only in
            // register mode. It also hides the owner cellphone and disables input on it.
            agreeConsentLayout.setVisibility(View.GONE);
            heightWeightLayout.setVisibility(View.VISIBLE);
            onlyCommunityCheckBox.setVisibility(View.VISIBLE);
            txt_onlyCommunityDescription.setVisibility(View.GONE);
            widthLengthLayout.setVisibility(View.VISIBLE);
            linear_OwnerCellphone.setVisibility(View.GONE);
            txtOwnerCellphone.setInputType(InputType.TYPE_NULL);

            // A stored code outside the six known values leaves no type checked, and getPksType
            // then falls back to "1".
            if(pkspaceData.getM_pk_place_type().equals("1")) {
                if (rb1.isChecked()) txtPlaceDescription.setText(getPksTypeDescription(0));
                else rb1.performClick();
            }else if(pkspaceData.getM_pk_place_type().equals("21")) {
                rb21.performClick();
            }else if(pkspaceData.getM_pk_place_type().equals("41")) {
                rb41.performClick();
            }else if(pkspaceData.getM_pk_place_type().equals("101")) {
                rb101.performClick();
            }else if(pkspaceData.getM_pk_place_type().equals("121")) {
                rb121.performClick();
            }else if(pkspaceData.getM_pk_place_type().equals("141")) {
                rb141.performClick();
            }
            addPksButton.setText("確認編輯");
            // Attached after the fill, so only later edits pass through the watcher.
            txtHeight.addTextChangedListener(mTextWatcher);
            // Needs pkSpaceId, which was set from the space record above.
            GetPhotoView();

            // Opens the household list on top of this screen, passing the space record as JSON
            // under "Pkspace_data". It uses addFragment, so returning lands back here.
            editHouseholdsButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Fragment parkingLotsHouseholdListFragment = new ParkingLotsHouseholdListFragment();
                    Bundle b = new Bundle();
                    final Gson gson = new Gson();
                    String jsonObject = gson.toJson(pkspaceData);
                    b.putString("Pkspace_data", jsonObject);
                    parkingLotsHouseholdListFragment.setArguments(b);
                    ((MainActivity)getActivity()).addFragment(parkingLotsHouseholdListFragment);
                }
            });
            // Installed only in edit mode: the households button's enabled state and the note
            // follow the checkbox.
            onlyCommunityCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    if(compoundButton.getId() == R.id.ckOnlyCommunity) {
                        editHouseholdsButton.setEnabled(b);
                        txtOnlyCommunityDescription.setVisibility(b?View.VISIBLE:View.GONE);
                    }
                }
            });
            titleView.setText("車位共享 - 車位編輯");
        }
        // Register defaults: the same-community checkbox is forced on and hidden so the request
        // sends "1", and the owner cellphone is prefilled from the member. Both entrance flags
        // start at "1". On a "301" plot the owner push rows are shown and all four push flags
        // start at "1", while the agent rows stay hidden. rb21 is clicked as the default type,
        // which hides the weight row.
        if(editMode.equals("0")){
            onlyCommunityCheckBox.setVisibility(View.GONE);
            onlyCommunityCheckBox.setChecked(true);
            editHouseholdsButton.setVisibility(View.GONE);
            editHouseholdsButton.setEnabled(false);
            // Stays disabled until the consent checkbox below is ticked.
            addPksButton.setEnabled(false);
            linear_OwnerCellphone.setVisibility(View.GONE);
            linear_AgentCellphone.setVisibility(View.GONE);
            txt_onlyCommunityDescription.setVisibility(View.VISIBLE);
            txtOwnerCellphone.setText(memberInfo.getCellphone());
            notificationCheckBox.setVisibility(View.GONE);
            m_pk_is_entrance_select_enable = "1";
            m_pk_is_entrance_select_visible = "1";
            if (plotsData.getM_plots_type().equals("301")){
                linear_301Notification.setVisibility(View.VISIBLE);

                linear_pk_owner_receive_entrance_push.setVisibility(View.VISIBLE);
                linear_pk_owner_receive_payment_push.setVisibility(View.VISIBLE);
                linear_pk_agent_receive_entrance_push.setVisibility(View.GONE);
                linear_pk_agent_receive_payment_push.setVisibility(View.GONE);

                m_pk_owner_receive_entrance_push = "1";
                m_pk_owner_receive_payment_push = "1";
                m_pk_agent_receive_entrance_push = "1";
                m_pk_agent_receive_payment_push = "1";
            }else{
                linear_301Notification.setVisibility(View.GONE);
            }
            rb21.performClick();
            titleView.setText("車位共享 - 開通車位");

        }

        // The consent checkbox enables or disables submission. Tapping its row clicks the
        // checkbox, which fires this listener.
        pksCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if(compoundButton.getId() == R.id.ck_Pks){
                    addPksButton.setEnabled(b);
                }
            }
        });
        agreeConsentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pksCheckBox.performClick();
            }
        });

        //GOOGLE 三百六十度街景
        streetPhotoButton = (Button) inflatedView.findViewById(R.id.btnImportGoogleMapStreetPhoto);
        // Fetches four street-view images of the plot at headings 0, 90, 180 and 270, and saves
        // each one through SaveImage. The cap is checked once before the four requests and again
        // per image in SaveImage, so with 7 photos two images are kept and two refused. The button
        // is disabled here and re-enabled only when initPhotos finds an empty list; failed image
        // requests are ignored.
        streetPhotoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //取得圖片網址＆路徑
                try {
                    if(mUrl.size() >=9){
                        if (AddParkingSpaceFragmentV2.this != null && isVisible()) ((MainActivity) getActivity()).mSnackbarMessage("照片最多只能9張，請先刪除之前上傳的照片");
                        return;
                    }
                    streetPhotoButton.setEnabled(false);
                    ApplicationInfo ai = null;
                    if (getActivity().getPackageManager() != null && getActivity().getPackageName() != null) {
                        ai = getActivity().getPackageManager().getApplicationInfo(getActivity().getPackageName(), PackageManager.GET_META_DATA);
                    }
                    // The key is read from the manifest meta-data entry
                    // com.google.android.geo.API_KEY.
                    String key = ai.metaData.getString("com.google.android.geo.API_KEY");
                    String url;
                    for(int i=0;i<4;i++){
                        // Each request asks for a 960x540 image at the plot's latitude and
                        // longitude, with heading i*90 and a slight downward pitch.
                        url= "https://maps.googleapis.com/maps/api/streetview?size=960x540&location="+ plotsData.getM_plots_lat() +"," + plotsData.getM_plots_lng() +"&heading="+String.valueOf(i*90)+"&pitch=-0.76&key="+key;
                        ImageRequest request = new ImageRequest(url,
                                new Response.Listener<Bitmap>() {
                                    @Override
                                    public void onResponse(Bitmap bitmap) {
                                        //儲存街景圖
                                        String filename = String.valueOf(Calendar.getInstance().getTimeInMillis())+".jpg";
                                        // The file is named after the current time in
                                        // milliseconds, with a .jpg suffix.
                                        SaveImage(bitmap,filename);
                                    }}, 0, 0, ImageView.ScaleType.CENTER_CROP, Bitmap.Config.ARGB_8888,
                                new Response.ErrorListener() {
                                    @Override
                                    public void onErrorResponse(VolleyError error) {

                                    }
                                });
                        ((MainActivity)getActivity()).addToRequestQueue(request);
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    if (UparkingConst.DEBUG(getActivity())) e.printStackTrace();
                }
            }
        });
        photoSlider = (SliderLayout) inflatedView.findViewById(R.id.sliderPhotos);
        // Auto-cycling is stopped, so the slider moves only when the user swipes.
        photoSlider.stopAutoCycle();

        // The plot name and address are for display only here.
        plotNameView.setEnabled(false);
        plotAddressView.setEnabled(false);

        if (plotsData!=null){
            plotNameView.setText(plotsData.getM_plots_name());
            // The three address lines are joined with no separator.
            plotAddressView.setText(plotsData.getM_plots_address_line1()+plotsData.getM_plots_address_line2()+plotsData.getM_plots_address_line3());
        }

        return inflatedView;
    }

    @Override
    public void onDestroy() {
        // Releases the picker singleton's state when this fragment goes away.
        AndroidImagePicker.getInstance().onDestroy();
        super.onDestroy();
    }
    @Override
    public void onResume() {
        // Hides the toolbar each time the screen returns, and resets UparkingConst.plotsTag to
        // "0".
        super.onResume();
        ((MainActivity) getActivity()).hideToolBar();
        UparkingConst.plotsTag = "0";
    }
    //註冊車位用 REST API
    public void registerPks(String token, Plots_data pd){
        // Builds the registration payload from the plot record and the form, then POSTs it. On
        // result "1" it stores the returned space_id in pkSpaceId and uploads mUrl with command
        // "6". Other results pass "SCID0000000009" to errorHandler or show the server description,
        // and network failures open a connection dialog. The progress dialog is hidden after any
        // parsed reply.
        String url = UparkingConst.DOMAIN + "main_api/RegisterParkingSpace.php";
        if(this.isVisible()){
            ((MainActivity)getActivity()).showProgressDialog();
        }
        final String agentCellphone = memberInfo.getCellphone();
        final String ownerCellphone = txtOwnerCellphone.getText().toString();

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("activity", "REGISTER PARKING SPACE");
            jsonObject.put("token", token);
            jsonObject.put("country", pd.getM_plots_address_country());
            jsonObject.put("post_code", pd.getM_plots_address_post_code());
            jsonObject.put("address_state", pd.getM_plots_address_state());
            jsonObject.put("address_city", pd.getM_plots_address_city());
            jsonObject.put("address_line1", pd.getM_plots_address_line1());
            jsonObject.put("address_line2", pd.getM_plots_address_line2());
            jsonObject.put("address_line3", pd.getM_plots_address_line3());
            // A below-ground floor gets a "B" prefix, so floor "2" becomes "B2".
            jsonObject.put("floor", (rbfloorType_belowGround.isChecked())?"B"+txtFloor.getText().toString():txtFloor.getText().toString());
            jsonObject.put("number", txtPksNo.getText());
            jsonObject.put("community_name", "");  //社區名稱
            // In register mode this checkbox is forced on, so the value sent is "1".
            if(onlyCommunityCheckBox.isChecked()){
                jsonObject.put("only_same_community", "1");
            }else{
                jsonObject.put("only_same_community", "0");
            }
            jsonObject.put("inout_way", txtInoutWay.getText().toString());
            if(rbInOut_In.isChecked()){
                jsonObject.put("inout_side", "0");
            }else{
                jsonObject.put("inout_side", "1");
            }
            // Sends the checked type code, for example "41".
            jsonObject.put("place_type", getPksType());
            jsonObject.put("space_type", "");
            if(rbOwner.isChecked()){
                jsonObject.put("owner_type", "0");
            }else{
                jsonObject.put("owner_type", "1");
            }
            // Appending "0" multiplies by ten as text: "550" becomes "5500", the scale the edit
            // fill divides back.
            jsonObject.put("length", String.valueOf(txtLength.getText().toString() + "0"));
            jsonObject.put("width", String.valueOf(txtWidth.getText().toString() + "0"));
            jsonObject.put("height", String.valueOf(txtHeight.getText().toString() + "0"));
            // Types 1 and 21 have no weight field, so a fixed "10000" is sent.
            jsonObject.put("weight", (rb1.isChecked() || rb21.isChecked())?"10000":txtWeight.getText().toString());
            jsonObject.put("agent_cellphone_country_code", "+886");
            jsonObject.put("agent_cellphone", txtAgentCellphone.getText().toString());
            jsonObject.put("owner_cellphone_country_code", "+886");
            jsonObject.put("owner_cellphone", txtOwnerCellphone.getText().toString());
            jsonObject.put("m_plots_id", pd.getM_plots_id());
            jsonObject.put("latitude", pd.getM_plots_lat());
            jsonObject.put("longitude", pd.getM_plots_lng());
            // The flags are sent as left by the mode defaults and the checkboxes.
            jsonObject.put("m_pk_agent_receive_entrance_push", m_pk_agent_receive_entrance_push);
            jsonObject.put("m_pk_agent_receive_payment_push", m_pk_agent_receive_payment_push);
            jsonObject.put("m_pk_owner_receive_entrance_push", m_pk_owner_receive_entrance_push);
            jsonObject.put("m_pk_owner_receive_payment_push", m_pk_owner_receive_payment_push);
            jsonObject.put("m_pk_is_entrance_select_enable", m_pk_is_entrance_select_enable);
            jsonObject.put("m_pk_is_entrance_select_visible", m_pk_is_entrance_select_visible);

        }catch(JSONException e){

        }
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest (Request.Method.POST,url,jsonObject,new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try { if(response.getString("result").equals("1")){
                        if (AddParkingSpaceFragmentV2.this != null && isVisible()) {
                            Snackbar.make(inflatedView,"車位開通成功。", Snackbar.LENGTH_LONG).show();
                        }
                        // Stored before the upload, so the photos attach to the newly created
                        // space.
                        pkSpaceId = response.getString("space_id");
                        //新增停車格圖片
                        uploadImageApi(token,"6",pkSpaceId,mUrl);
                    }else{
                        if(response.getString("systemCode") != null){
                            if(response.getString("systemCode").equals("SCID0000000009")){
                                if(isVisible()){
                                    ((MainActivity)getActivity()).errorHandler("SCID0000000009");
                                }
                            }else{
                                if (AddParkingSpaceFragmentV2.this != null && isVisible()) {
                                    Snackbar.make(inflatedView,"開通車位失敗: " + response.getString("description"), Snackbar.LENGTH_LONG).show();
                                }
                            }
                        }
                    }
                } catch (JSONException e) {
                    if (UparkingConst.DEBUG(getActivity())) e.printStackTrace();
                }
                if (getActivity() != null) ((MainActivity)getActivity()).hideProgressDialog();
            }
        }, new Response.ErrorListener(){
            @Override
            public void onErrorResponse(VolleyError error) {
                // Hiding the progress dialog and showing the connection dialog happen only while
                // the fragment is visible and attached.
                if (isVisible() && getActivity() != null) {
                    ((MainActivity) getActivity()).hideProgressDialog();
                    UparkingConst.dialogMessage(
                            getActivity(),
                            "",
                            "網路連線異常，請確認網路連線或wifi連線是否正常。",
                            "確定", "",
                            "0");
                }
            }
        });
        ((MainActivity)getActivity()).addToRequestQueue(jsonObjectRequest);
    }
    /**
     * Uploads the given photo list against spaceId, and does nothing when the fragment is
     * detached. The reply content is not inspected. When the upload completes with command "6",
     * register mode offers once per instance to add another space; "是" keeps this form and "否"
     * goes back. Edit mode goes straight back by popping the stack or replacing with
     * ParkingSpaceTabFragment. Errors only hide the progress dialog.
     */
    public void uploadImageApi(String token,String cmdType,String spaceId,ArrayList<ImageItem> mlist){
        if (getActivity() == null) return;
        ((MainActivity)getActivity()).showProgressDialog("處理中...");
        UploadFileApi fileApi = new UploadFileApi(getActivity());
        fileApi.setApiReponseListener(new ApiStringResponseListener() {
            @Override
            public void onCompleted(String response) {
                if (isVisible() && getActivity() != null){
                    ((MainActivity)getActivity()).hideProgressDialog();
                }
                if(cmdType.equals("6") && editMode.equals("0")){
                    // Because mBuilder is kept after the first dialog, a second registration from
                    // the same screen does not ask again.
                    if(mBuilder == null && getActivity() != null){
                        mBuilder = new AlertDialog.Builder(getActivity());
                        mBuilder.setMessage("是否要再增加一個車位")
                                .setNegativeButton("是", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {

                                    }
                                })
                                .setNeutralButton("否", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        if (getFragmentManager().getBackStackEntryCount()>0){
                                            getFragmentManager().popBackStack();
                                        }else {
                                            if (getActivity() != null) {
                                                ((MainActivity) getActivity()).replaceFragment(new ParkingSpaceTabFragment());
                                            }
                                        }
                                    }
                                })
                                .show();
                    }
                }else if(cmdType.equals("6") && editMode.equals("1") && getFragmentManager() != null) {
                    if (getFragmentManager().getBackStackEntryCount()>0){
                        getFragmentManager().popBackStack();
                    }else {
                        if (getActivity() != null) {
                            ((MainActivity) getActivity()).replaceFragment(new ParkingSpaceTabFragment());
                        }
                    }
                }
            }
            @Override
            public void onError(String errorCode, String errorDescription) {
                if (isVisible() && getActivity() != null){
                    ((MainActivity)getActivity()).hideProgressDialog();
                }
            }
        });
        fileApi.execute(token, cmdType, spaceId, mlist);
    }
    /**
     * Sends the edited space under m_pk_ keys, with pkSpaceId, a blank pkt_id, altitude "0",
     * m_is_close "0" and the notification choice; unlike registration it sends no owner cellphone.
     * Result "1" shows a snackbar and uploads mUrl with command "6". Result "0" shows the server
     * description. Otherwise "SCID0000000009" goes to errorHandler.
     */
    public void uploadParkingSpaceInfo(String token, Plots_data pd){
        if(this.isVisible()){
            ((MainActivity)this.getActivity()).showProgressDialog();
        }
        String url = UparkingConst.DOMAIN + "main_api/UploadParkingSpaceInfo.php";
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("activity", "UPLOAD PARKING SPACE INFO");
            jsonObject.put("token", token);
            jsonObject.put("m_pk_id", pkSpaceId);
            jsonObject.put("m_plots_id", pd.getM_plots_id());
            jsonObject.put("pkt_id", "");
            jsonObject.put("m_pk_place_type", getPksType());

            jsonObject.put("country", pd.getM_plots_address_country());
            jsonObject.put("post_code", pd.getM_plots_address_post_code());
            jsonObject.put("address_state", pd.getM_plots_address_state());
            jsonObject.put("address_city", pd.getM_plots_address_city());
            jsonObject.put("address_line1", pd.getM_plots_address_line1());
            jsonObject.put("address_line2", pd.getM_plots_address_line2());
            jsonObject.put("address_line3", pd.getM_plots_address_line3());
            // Uses the same floor, size and weight rules as registerPks, so the stored values
            // match what the edit fill divides back.
            jsonObject.put("floor", (rbfloorType_belowGround.isChecked())?"B"+txtFloor.getText().toString():txtFloor.getText().toString());
            jsonObject.put("number", txtPksNo.getText());
            jsonObject.put("m_pk_community_name", "");  //社區名稱
            if(onlyCommunityCheckBox.isChecked()){
                jsonObject.put("m_pk_only_same_community", "1");
            }else{
                jsonObject.put("m_pk_only_same_community", "0");
            }
            jsonObject.put("longitude", pd.getM_plots_lng());
            jsonObject.put("latitude", pd.getM_plots_lat());
            jsonObject.put("altitude", "0");
            jsonObject.put("m_pk_inout_way", txtInoutWay.getText());
            if(rbOwner.isChecked()){
                jsonObject.put("m_pk_owner", "0");
            }else{
                jsonObject.put("m_pk_owner", "1");
            }
            if(rbInOut_In.isChecked()){
                jsonObject.put("m_pk_inout_side", "0");
            }else{//出口
                jsonObject.put("m_pk_inout_side", "1");
            }
            jsonObject.put("m_pk_length", String.valueOf(txtLength.getText().toString() + "0"));
            jsonObject.put("m_pk_width", String.valueOf(txtWidth.getText().toString() + "0"));
            jsonObject.put("m_pk_height", String.valueOf(txtHeight.getText().toString() + "0"));
            jsonObject.put("m_pk_weight", (rb1.isChecked() || rb21.isChecked())?"10000":txtWeight.getText().toString());
            jsonObject.put("agent_cellphone", txtAgentCellphone.getText().toString());
            jsonObject.put("agent_cellphone_country_code", "+886");
            jsonObject.put("m_is_close", "0");
            // The notification checkbox is hidden in register mode, so this setting is sent only
            // on edit.
            if(notificationCheckBox.isChecked()){
                jsonObject.put("m_notification_enable", "1");
            }else{
                jsonObject.put("m_notification_enable", "0");
            }
            jsonObject.put("m_pk_agent_receive_entrance_push", m_pk_agent_receive_entrance_push);
            jsonObject.put("m_pk_agent_receive_payment_push", m_pk_agent_receive_payment_push);
            jsonObject.put("m_pk_owner_receive_entrance_push", m_pk_owner_receive_entrance_push);
            jsonObject.put("m_pk_owner_receive_payment_push", m_pk_owner_receive_payment_push);
            jsonObject.put("m_pk_is_entrance_select_enable", m_pk_is_entrance_select_enable);
            jsonObject.put("m_pk_is_entrance_select_visible", m_pk_is_entrance_select_visible);



        }catch(JSONException e){
            e.printStackTrace();
        }
        // The branches are checked in order: success, then result "0", then the systemCode. The
        // progress dialog is hidden after any parsed reply.
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest (Request.Method.POST,url,jsonObject,new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // The photo upload runs only after the info save succeeds.
                    if(response.getString("result").equals("1")){
                        if(getActivity() != null){
                            ((MainActivity)getActivity()).mSnackbarMessage("編輯成功");
                        }
                        //新增停車格圖片
                        uploadImageApi(token,"6",pkSpaceId,mUrl);
                    }else if(response.getString("result").equals("0")){
                        if(getActivity() != null){
                            ((MainActivity)getActivity()).mSnackbarMessage("編輯失敗" + response.getString("description"));
                        }
                    }else if(response.getString("systemCode") != null){
                        if(response.getString("systemCode").equals("SCID0000000009")){
                            if(isVisible()){
                                ((MainActivity)getActivity()).errorHandler("SCID0000000009");
                            }
                        }
                    }
                } catch (JSONException e) {
                    if (UparkingConst.DEBUG(getActivity())) e.printStackTrace();
                }
                ((MainActivity)getActivity()).hideProgressDialog();
            }
        }, new Response.ErrorListener(){
            @Override
            public void onErrorResponse(VolleyError error) {
                if (isVisible() && getActivity() != null) {
                    ((MainActivity)getActivity()).hideProgressDialog();
                    UparkingConst.dialogMessage(
                            getActivity(),
                            "",
                            "網路連線異常，請確認網路連線或wifi連線是否正常。",
                            "確定", "",
                            "0");
                }
            }
        });
        ((MainActivity)this.getActivity()).addToRequestQueue(jsonObjectRequest);
    }
}
