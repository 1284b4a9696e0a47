/*
 * Static helpers that each run one server call and turn its JSON reply into app actions: adding a
 * business review, reading the vehicle list, gifting points, filing complaints with photos,
 * sending a promo code, showing parking-lot photos, setting card auto-pay, and opening
 * push-setting or store-detail screens. Each method builds its API object, attaches an anonymous
 * listener, then starts the request. Most handlers cast the passed Context or Activity to
 * MainActivity for progress dialogs, snackbars, error handling and adding fragments, so callers
 * must pass a MainActivity. Three static fields hold state across calls: the upload confirmation
 * dialog, the preferences handle, and the last plate number read.
 */
package com.app.uparking.Controller;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.app.uparking.API.Activity_logApi;
import com.app.uparking.API.AddBusinessReviewApi;
import com.app.uparking.API.AuthorizedStoreApi;
import com.app.uparking.API.BindingCreditCardApi;
import com.app.uparking.API.ComplaintApi;
import com.app.uparking.API.CustomerPaidApi;
import com.app.uparking.API.NewsApi;
import com.app.uparking.API.PhotoViewApi;
import com.app.uparking.API.UpdateMemberPushSettingApi;
import com.app.uparking.API.UploadFileApi;
import com.app.uparking.API.VehicleApi;
import com.app.uparking.AuthorizedStore.AuthorizeData.AuthorizedStore;
import com.app.uparking.AuthorizedStore.AuthorizeData.AuthorizedStore_data;
import com.app.uparking.AuthorizedStore.AuthorizeStoreDetailsFragment;
import com.app.uparking.CALLBACK_LISTENER.ApiResponseListener;
import com.app.uparking.CALLBACK_LISTENER.ApiResponseListener_AuthorizedStore;
import com.app.uparking.CALLBACK_LISTENER.ApiStringResponseListener;
import com.app.uparking.CALLBACK_LISTENER.DialogListener;
import com.app.uparking.CustomUI.DialogMessage;
import com.app.uparking.DAO.MemberInfo;
import com.app.uparking.DAO.MemberPushData;
import com.app.uparking.DAO.MemberVehicleList.Data;
import com.app.uparking.DAO.MemberVehicleList.MemberVehicleListItem;
import com.app.uparking.MainActivity;
import com.app.uparking.Member.ModifyUserEdit.EditNotifiFragment;
import com.app.uparking.Photos.PhotoPojo;
import com.app.uparking.Photos.PhotoViewFragmentActivity;
import com.app.uparking.UparkingConst;
import com.app.uparking.Util.UparkingUtil;
import com.app.uparking.Vehicle.MemberVehicleListFragment;
import com.google.gson.Gson;
import com.pizidea.imagepicker.bean.ImageItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 控制器
 */
public class UparkingController {
    // DialogMessage
    private static DialogMessage dialogMessage;
    // sharedPreferences
    private static SharedPreferences settings;
    // 車牌號碼
    private static String plate_no = "";

    /**
     * 新增店家評論，成功後開啟指定網址
     *
     * @param token
     * @param reviewId
     * @param context
     * @param url
     */
    public static void addBusinessReview(String token, String reviewId, Context context, String url) {
        // 開啟ProgressDialog
        ((MainActivity) context).showProgressDialog();
        // The progress dialog was shown before the request starts, so both listener paths below
        // hide it. A JSONException in onCompleted is caught and ignored, so a malformed reply ends
        // with nothing shown.
        AddBusinessReviewApi mAddBusinessReviewApi = new AddBusinessReviewApi(context);
        mAddBusinessReviewApi.setApiResponseListener(new ApiResponseListener() {
            @Override
            public void onCompleted(JSONObject jsonObject) {
                // 關閉ProgressDialog
                ((MainActivity) context).hideProgressDialog();
                try {
                    // Only a result of "1" counts as success and opens the given URL. Any other
                    // result shows the server's title and description in a one-button dialog.
                    if (jsonObject.getString("result").equals("1")) {
                        UparkingConst.openURL(context, url);
                    } else {
                        UparkingConst.dialogMessage(context, jsonObject.getString("title"), jsonObject.getString("description"), "確定", "", "0");
                    }
                } catch (JSONException e) {
                }
            }

            @Override
            public void onError(String errorCode, String errorMessage) {
                // 關閉ProgressDialog
                ((MainActivity) context).hideProgressDialog();
            }
        });
        // The token and review id are handed to the API here, after the listener is attached.
        mAddBusinessReviewApi.execute(token, reviewId);
    }

    /**
     * 取得會員車輛列表
     *
     * @param updateType （是否有更新）
     * @param context
     */

    public static String getVehicleList(String updateType, Context context) {
        //Vehicle
        VehicleApi mVehicle = new VehicleApi(context);
        // The listener updates the static plate_no and the stored vehicle data. It does not write
        // any return value of this method.
        mVehicle.setApiResponseListener_Promotion(new ApiResponseListener() {
            @Override
            public void onCompleted(JSONObject jsonObject) {
                try {
                    if (jsonObject.getString("result").equals("1")) {
                        // The whole reply is mapped onto MemberVehicleListItem. The raw "data"
                        // array is still checked next, so an empty array takes the else branch
                        // before any index is read.
                        MemberVehicleListItem mVehicleInfo = new Gson().fromJson(jsonObject.toString(), MemberVehicleListItem.class);
                        if (jsonObject.getJSONArray("data").length() > 0) {
                            MemberInfo mMemberInfo = UparkingUtil.GetMemberInfo(context);
                            // Only the first vehicle in the returned array is cached and used for
                            // the plate number.
                            Data mVehicleData = mVehicleInfo.getData()[0];
                            settings = context.getSharedPreferences("LOGIN", Context.MODE_PRIVATE);
                            // The first vehicle's data is serialized to JSON, encrypted, and
                            // stored in the "LOGIN" preferences under "KEY_VES_DATA_" plus the
                            // member id, so each member has a separate entry. commit() writes it
                            // synchronously.
                            settings.edit().putString("KEY_VES_DATA_" + mMemberInfo.getMember_id(), UparkingUtil.EncryptAES(context, new Gson().toJson(mVehicleData.getVehicle_data()))).commit();
                            // An empty vehicle list resets plate_no to "", so a stale plate from
                            // an earlier call does not survive.
                            plate_no = mVehicleData.getVehicle_data().getM_ve_plate_no();
                        } else {
                            plate_no = "";
                        }

                    } else {
                        // getString throws JSONException when "systemCode" is absent, so a missing
                        // code ends in the catch rather than the snackbar branch.
                        if (jsonObject.getString("systemCode") != null && jsonObject.getString("systemCode").equals("SCID0000000009")) {
                            ((MainActivity) context).errorHandler("SCID0000000009");
                        } else {
                            ((MainActivity) context).mSnackbarMessage(jsonObject.getString("title") + jsonObject.getString("description"));
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ((MainActivity) context).mSnackbarMessage("JSONException" + e.getMessage());
                }
            }

            @Override
            public void onError(String errorType, String errorMessage) {
                ((MainActivity) context).mSnackbarMessage(errorType + errorMessage);
            }

        });
        // The update flag goes first and the second argument is left empty.
        mVehicle.execute2(updateType, "");
        // Returns plate_no as it stands when execute2 returns. The listener's new value is
        // included only if onCompleted has already run by then; otherwise this is the value left
        // by an earlier completed call.
        return plate_no;
    }

    /**
     * 贈送u點
     *
     * @param token
     * @param phoneNumber
     * @param customerPd_point
     * @param customerPd_remark
     * @param context
     */
    public static void mCustomerPaid(String token, String phoneNumber, String customerPd_point, String customerPd_remark, Context context) {
        // 開啟ProgressDialog
        ((MainActivity) context).showProgressDialog();
        // 選單項目 api參數 會員驗證碼 贈送會員id 贈送u點數 贈送原因
        CustomerPaidApi mCustomerPaidApi = new CustomerPaidApi(context);
        // On success the side-menu balance is updated locally right away, while the member profile
        // is also fetched again from the server.
        mCustomerPaidApi.setApiReponseListener(new ApiResponseListener() {
            @Override
            public void onCompleted(JSONObject jsonObject) {
                // 關閉ProgressDialog
                ((MainActivity) context).hideProgressDialog();
                try {
                    // Only result "1" updates points. Any other result shows just the server
                    // description in a snackbar.
                    if (jsonObject.getString("result").equals("1")) {
                        // 重新更新會員個人資料
                        ((MainActivity) context).getServerMemberInfo();
                        // 計算u點點數
                        int point = 0;
                        // The gifted amount is parsed as an int and taken from the current
                        // balance. For example, an owned balance of 100 and customerPd_point "30"
                        // puts "70" in the side menu.
                        point = ((MainActivity) context).getOwn_pd_point() - Integer.valueOf(customerPd_point);
                        // 更新側邊選單項目u點點數
                        ((MainActivity) context).updateParkingPointSideMenu(String.valueOf(point));
                        // 顯示贈送成功
                        ((MainActivity) context).mSnackbarMessage("贈送成功");
                    } else {
                        ((MainActivity) context).mSnackbarMessage(jsonObject.getString("description"));
                    }
                } catch (JSONException e) {
                    // 在這裡處理 JSONException
                    // 做一些錯誤處理或者輸出錯誤訊息
                    e.printStackTrace();

                }
            }
            @Override
            public void onError(String errorCode, String errorMessage) {
                // 關閉ProgressDialog
                ((MainActivity) context).hideProgressDialog();
            }
        });
        // Arguments go out in the order token, recipient phone number, points, remark.
        mCustomerPaidApi.execute(token, phoneNumber, customerPd_point, customerPd_remark);
    }

    /**
     * 開啟檢舉單
     *
     * @param token
     * @param m_cpl_type_id
     * @param m_cpl_description
     * @param dialog
     * @param context
     * @param latitude
     * @param longitude
     * @param m_cpl_description_2
     * @param complaintTypeId
     * @param mBitmapList
     */
    public static void upLoadComplaint(String token, String m_cpl_type_id, String m_cpl_description, AlertDialog dialog, Context context, double latitude, double longitude, String m_cpl_description_2,String complaintTypeId,ArrayList<ImageItem> mBitmapList) {
        // 開啟ProgressDialog
        ((MainActivity) context).showProgressDialog();
        // 檢舉api 新增檢舉資料
        ComplaintApi mComplaintApi = new ComplaintApi(context);
        // On success the complaint dialog is closed first, then the complaint type decides between
        // a thank-you message and a photo upload.
        mComplaintApi.setApiReponseListener(new ApiResponseListener() {
            @Override
            public void onCompleted(JSONObject jsonObject) {
                // 關閉ProgressDialog
                ((MainActivity) context).hideProgressDialog();
                try {
                    if (jsonObject.getString("result").equals("1")) {
                        // dialog may be null when the complaint is not filed from a dialog, so
                        // dismiss is guarded.
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        // Complaint types "4" and "17" are treated as feedback. They get a
                        // thank-you dialog and upload no images.
                        if(complaintTypeId.equals("4") || complaintTypeId.equals("17") ){
                            UparkingConst.dialogMessage(context, "謝謝您的回饋", "我們將進行內部檢討與改善。", "確定", "", "0");
                        }else {
                            ((MainActivity) context).mSnackbarMessage("已上傳完成");
                            // Images are attached to the new complaint using file type "13" and
                            // the server-assigned m_cpl_id. If the reply lacks m_cpl_id, the
                            // JSONException is swallowed and no upload starts.
                            uploadImageApi(token,"13",jsonObject.getString("m_cpl_id"),mBitmapList,context);
                        }
                    } else {
                        UparkingConst.dialogMessage(context, jsonObject.getString("title"), jsonObject.getString("description"), "確定", "", "0");
                    }
                } catch (JSONException e) {

                }
            }
            @Override
            public void onError(String errorCode, String errorMessage) {
                // 關閉ProgressDialog
                ((MainActivity) context).hideProgressDialog();
            }
        });
        // Longitude is passed before latitude here, the reverse of this method's parameter order.
        mComplaintApi.execute(token, m_cpl_type_id, complaintTypeId, longitude, latitude, m_cpl_description, m_cpl_description_2);
    }

    /**
     * 上傳檢舉圖片
     *
     * @param token
     * @param fl_type
     * @param id
     * @param imageBitmapList
     * @param mContext
     */
    public static void uploadImageApi(String token, String fl_type, String id, ArrayList<ImageItem> imageBitmapList, Context mContext) {
        // One confirmation per upload, however many images report back.
        dialogMessage = null;
        // 開啟ProgressDialog
        ((MainActivity) mContext).showProgressDialog("處理中...");
        // 上傳圖片API
        UploadFileApi mUploadFileApi = new UploadFileApi(mContext);
        // Each onCompleted hides the progress dialog; the confirmation is created only while the
        // static dialogMessage is still null.
        mUploadFileApi.setApiReponseListener(new ApiStringResponseListener() {
            @Override
            public void onCompleted(String result) {
                // 關閉ProgressDialog
                ((MainActivity) mContext).hideProgressDialog();
                // 上傳圖片後顯示dialog
                if (dialogMessage == null) {
                    // The confirmation has only a positive button. Its null listener arguments are
                    // replaced by the listener set just below.
                    dialogMessage = new DialogMessage((MainActivity) mContext,
                            "完成舉報", "已成功發送舉報，感謝您的使用。", "確定", "", null, null);
                    // Pressing the positive button sends a back press to MainActivity to leave the
                    // complaint screen. The neutral and negative callbacks do nothing.
                    dialogMessage.setDialogListener(new DialogListener() {
                        @Override
                        public void onPositiveClick() {
                            ((MainActivity) mContext).onBackPressed();
                        }

                        @Override
                        public void onNeutralButton() {
                        }

                        @Override
                        public void onNegativeClick() {
                        }
                    });
                }
            }

            @Override
            public void onError(String errorCode, String errorMessage) {
                // 上傳圖片失敗
                // 關閉ProgressDialog
                ((MainActivity) mContext).hideProgressDialog();
            }

        });
        // The token, file type, owning record id, and image list are passed in that order.
        mUploadFileApi.execute(token, fl_type, id, imageBitmapList);

    }

    /**
     * EcrownPromo
     *
     * @param promoCode
     * @param context
     */
    public static void ecrownPromo(String promoCode, Context context) {
        // Nothing is shown on a network error. Only a parsed reply produces feedback.
        NewsApi mNewsApi = new NewsApi(context);
        mNewsApi.setApi_Listener(new ApiResponseListener() {
            @Override
            public void onCompleted(JSONObject jsonObject) {
                try {
                    if (jsonObject.getString("result").equals("1")) {
                        // A successful promo send clears UparkingConst.isAutoInstead.
                        UparkingConst.isAutoInstead = "";
                        if (context != null) {
                            ((MainActivity) context).mSnackbarMessage("發送成功");
                        }
                    } else {
                        if (context != null) {
                            ((MainActivity) context).mSnackbarMessage(jsonObject.getString("description"));
                        }
                        // On failure the profit dialog is opened after the snackbar, and this step
                        // does not depend on the context null check.
                        UparkingConst.takeProfitDialog(context);
                    }
                } catch (JSONException e) {
                    // 在這裡處理 JSONException
                    // 做一些錯誤處理或者輸出錯誤訊息
                    e.printStackTrace();

                }
            }

            @Override
            public void onError(String errorType, String errorMessage) {
            }
        });
        // The promo code is sent through NewsApi's EcrownPromo call, not a general execute method.
        mNewsApi.EcrownPromo(promoCode);
    }

    /**
     * 取得停車場現場照片列表
     *
     * @param parkingLotId
     * @param context
     */
    public static void getPhotoView(String parkingLotId, Context context) {
        // 開啟ProgressDialog
        ((MainActivity) context).showProgressDialog();
        // 取得會員資料
        MemberInfo mMemberInfo = UparkingUtil.GetMemberInfo(context);
        // This method code tells PhotoViewApi which server function to call for the current lot
        // photos.
        String methodCode = "GetParkingLotCurrentPicture";
        PhotoViewApi mPhotoViewApi = new PhotoViewApi(context);
        mPhotoViewApi.setApiReponseListener(new ApiResponseListener() {
            @Override
            public void onCompleted(JSONObject jsonObject) {
                try {
                    // 關閉ProgressDialog
                    ((MainActivity) context).hideProgressDialog();
                    if (jsonObject.getString("result").equals("1")) {
                        // The loop bound comes from the raw JSON array length, while the emptiness
                        // check below uses the parsed list, so both must describe the same "data"
                        // array.
                        int count = jsonObject.getJSONArray("data").length();
                        // 轉換為物件
                        PhotoPojo mPhotoPojo = new Gson().fromJson(jsonObject.toString(), PhotoPojo.class);
                        if (mPhotoPojo != null && mPhotoPojo.getData().size() > 0) {
                            ArrayList<ImageItem> mImageList = new ArrayList<>();
                            // Each photo becomes an ImageItem whose full and thumbnail URLs are
                            // built by joining the server path with each file name.
                            for (int i = 0; i < count; i++) {
                                String image_path = mPhotoPojo.getData().get(i).getFl_full_path(); //路徑
                                String file_name = mPhotoPojo.getData().get(i).getFl_system_file_name();  // 檔名
                                String file_name_thumb = mPhotoPojo.getData().get(i).getFl_system_file_name_thumb(); // 縮圖檔名
                                String images_description = mPhotoPojo.getData().get(i).getFl_description(); // 圖片描述
                                // For example, path "p/" with file "a.jpg" and thumb "a_s.jpg"
                                // gives "p/a.jpg" and "p/a_s.jpg". The description and file id are
                                // kept, and the timestamp is fixed at 0.
                                ImageItem mImageItem = new ImageItem(image_path + file_name, image_path + file_name_thumb, null, images_description, 0L, mPhotoPojo.getData().get(i).getFl_id());
                                mImageList.add(mImageItem);
                            }
                            Intent intent = new Intent(context, PhotoViewFragmentActivity.class);
                            // The whole list travels to PhotoViewFragmentActivity as one JSON
                            // string in the "path" extra.
                            intent.putExtra("path", new Gson().toJson(mImageList));
                            context.startActivity(intent);
                        } else {
                            UparkingConst.dialogMessage(context, "讀取失敗", "該停車場尚未有現場照片", "確定", "", "0");
                        }
                    } else if (jsonObject.getString("result").equals("0")) {
                        // Result "0" shows the server's own title and description. Other non-"1"
                        // results are handled only for the SCID0000000009 code.
                        UparkingConst.dialogMessage(context, jsonObject.getString("title"), jsonObject.getString("description"), "確定", "", "0");
                    } else {
                        // As in getVehicleList, a missing "systemCode" throws JSONException here
                        // and ends in the catch without showing anything.
                        if (jsonObject.getString("systemCode") != null && jsonObject.getString("systemCode").equals("SCID0000000009")) {
                            ((MainActivity) context).errorHandler("SCID0000000009");
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String errorCode, String errorMessage) {
                // 關閉ProgressDialog
                ((MainActivity) context).hideProgressDialog();
                // 顯示開發者資訊
                if (UparkingConst.DEBUG(context)) {
                    ((MainActivity) context).mSnackbarMessage(errorMessage);
                }
            }
        });
        // The first argument is empty, and the token comes from the stored member info read before
        // the call.
        mPhotoViewApi.execute("", mMemberInfo.getToken(), parkingLotId, methodCode);
    }

    /**
     * 開啟持卡人綁定網頁(for 自動扣款)
     *
     * @param mContext
     * @param fee_payment_value (0:財政部停車費, 1:所有停車費)
     * @param is_allow_24tps_auto_pay (0:關, 1:開)
     * @param token
     * @param vehicle_list
     * @param memberVehicleDataList
     * @param mFragment
     */
    public static void bindCardForAutoPayApi(Context mContext, int fee_payment_value, int is_allow_24tps_auto_pay,
                                             String token,
                                             ArrayList<String> vehicle_list,
                                             List<Data> memberVehicleDataList,
                                             MemberVehicleListFragment mFragment) {
        ((MainActivity) mContext).showProgressDialog();
        // The progress dialog is hidden on every path below, including the JSON catch, so it never
        // stays on screen.
        BindingCreditCardApi mBindingCreditCardApi = new BindingCreditCardApi((MainActivity) mContext);
        mBindingCreditCardApi.setApiResponseListener(new ApiResponseListener() {
            @Override
            public void onCompleted(JSONObject jsonObject) {
                try {
                    if (jsonObject.getString("result").equals("1")) {
                        if (mContext != null && (MainActivity) mContext != null) {
                            MemberInfo mMemberInfo = UparkingUtil.GetMemberInfo((MainActivity) mContext);
                            // 0: 設定財政部停車費自動扣繳, 其他: 依車輛設定自動扣繳
                            if (fee_payment_value == 0) {
                                // Fee mode 0 only records the government parking-fee auto-pay flag
                                // on the member. The vehicle list is not touched.
                                mMemberInfo.setM_ve_is_auto_pay_gov_parking_fee(is_allow_24tps_auto_pay);
                            } else {
                                if (memberVehicleDataList != null && memberVehicleDataList.size() > 0) {
                                    for (int i = 0; i < memberVehicleDataList.size(); i++) {
                                        // This compares against vehicle_list.get(0), so
                                        // vehicle_list must hold at least one plate whenever
                                        // memberVehicleDataList is non-empty. A matching plate
                                        // whose flag differs takes the new value, and the member
                                        // flag follows it.
                                        if (memberVehicleDataList.get(i).getVehicle_data().getM_ve_plate_no().equals(vehicle_list.get(0)) && !memberVehicleDataList.get(i).getVehicle_data().getIs_allow_24tps_auto_pay().equals(is_allow_24tps_auto_pay)) {
                                            memberVehicleDataList.get(i).getVehicle_data().setIs_allow_24tps_auto_pay(String.valueOf(is_allow_24tps_auto_pay));
                                            mMemberInfo.setIs_allow_24tps_auto_pay(is_allow_24tps_auto_pay);
                                        } else if (memberVehicleDataList.get(i).getVehicle_data().getIs_allow_24tps_auto_pay().equals("1")) {
                                            // If any vehicle met before the loop ends still has
                                            // auto-pay "1", the member flag is forced to 1 and the
                                            // scan stops. Vehicles after that one are not checked.
                                            mMemberInfo.setIs_allow_24tps_auto_pay(1);
                                            break;
                                        }
                                    }

                                } else {
                                    // With no vehicle list, the member flag simply takes the
                                    // requested value.
                                    mMemberInfo.setIs_allow_24tps_auto_pay(is_allow_24tps_auto_pay);
                                }
                            }
                            // The updated member info is saved before the snackbar, so later reads
                            // see the new flags.
                            UparkingUtil.setMemberInfo(mContext, mMemberInfo);
                            if (is_allow_24tps_auto_pay == 1) {
                                ((MainActivity) mContext).mSnackbarMessage("已同意自動扣繳");
                            } else {
                                ((MainActivity) mContext).mSnackbarMessage("已關閉自動扣繳");
                            }
                        }
                    } else if (jsonObject.getString("result").equals("0")) {
                        if (mContext != null && (MainActivity) mContext != null) {
                            ((MainActivity) mContext).mSnackbarMessage(jsonObject.getString("title") + ", " + jsonObject.getString("description"));
                        }
                    }
                    // The fragment's vehicle list is reloaded whatever the result was, so it shows
                    // the server's current state.
                    if (mFragment != null) {
                        mFragment.setVehicleList(token, "");
                    }
                    ((MainActivity) mContext).hideProgressDialog();
                } catch (JSONException e) {
                    // 在這裡處理 JSONException
                    // 做一些錯誤處理或者輸出錯誤訊息
                    ((MainActivity) mContext).hideProgressDialog();
                    // JSON errors are reported to the server through Activity_logApi rather than
                    // shown to the user.
                    new Activity_logApi((MainActivity) mContext, "JSONException",e.getMessage(), "");
                }
            }

            @Override
            public void onError(String errorType, String errorMessage) {
                ((MainActivity) mContext).hideProgressDialog();
            }
        });
        mBindingCreditCardApi.bindCardForAutoPay(token, is_allow_24tps_auto_pay, fee_payment_value, vehicle_list);
    }
    /**
     * Fetches the member's push-notification settings and, on success, opens EditNotifiFragment
     * with them. Failures show the server message, and network errors are ignored.
     */
    public static  void getGetMemberPushSetting(Context mContext,String token,String member_id) {
        UpdateMemberPushSettingApi mUpdateMemberPushSettingApi = new UpdateMemberPushSettingApi((MainActivity) mContext);
        mUpdateMemberPushSettingApi.setApi_Listener(new ApiResponseListener() {
            @Override
            public void onCompleted(JSONObject jsonObject) {
                try {
                    if(jsonObject.getString("result").equals("1")) {
                        Gson gson = new Gson();
                        Fragment mFragment = new EditNotifiFragment();
                        // The "data" field is read as a string and parsed into MemberPushData.
                        MemberPushData mMemberPushData = gson.fromJson(jsonObject.getString("data"), MemberPushData.class);
                        Bundle mBundle = new Bundle();
                        // The parsed object is serialized again and passed as the "MemberPushData"
                        // argument, so the fragment receives only the fields MemberPushData maps.
                        mBundle.putString("MemberPushData", new Gson().toJson(mMemberPushData));
                        mFragment.setArguments(mBundle);
                        ((MainActivity) mContext).addFragment(mFragment);
                    }else{
                        UparkingConst.dialogMessage((MainActivity) mContext, jsonObject.getString("title"),
                                jsonObject.getString("description"), "確定", "", "0");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void onError(String errorType, String errorMessage) {}
        });
        mUpdateMemberPushSettingApi.execute_2(token, member_id);
    }


    /**
     * Loads authorized stores tied to notification message ids and opens the detail screen for the
     * store whose id matches m_as_id. onNext handles the reply, and onCompleted and onError only
     * hide the progress dialog.
     */
    public static void getNotifiMessagAuthorizedStore(String m_mcs_message_ids, String m_as_id, Activity activity) {
        ((MainActivity) activity).showProgressDialog();
        AuthorizedStoreApi mAuthorizedStoreApi = new AuthorizedStoreApi(activity);
        mAuthorizedStoreApi.setApiResponseListener(new ApiResponseListener_AuthorizedStore() {
            @Override
            public void onCompleted() {
                ((MainActivity) activity).hideProgressDialog();
            }

            @Override
            public void onError(String errorType, String errorMessage) {
                ((MainActivity) activity).hideProgressDialog();

            }

            @Override
            public void onNext(AuthorizedStore item) {
                // The result code sets the branch: "1" opens details, SCID0000000009 goes to the
                // error handler, "2" means the store was not found, and anything else shows the
                // description.
                String result = item.getResult();
                if (result.equals("1")) {
                    AuthorizedStore_data m_as_data = null;
                    // A linear search keeps the first entry whose m_as_id matches. With no match
                    // m_as_data stays null, and Gson serializes it as the string "null".
                    for (int i = 0; i < item.getData().size(); i++) {
                        if (item.getData().get(i).getM_as_id().equals(m_as_id)) {
                            m_as_data = item.getData().get(i);
                            break;
                        }
                    }
                    // for 停車優惠Fragment
                    Fragment mFragment = null;
                    mFragment = new AuthorizeStoreDetailsFragment();
                    Bundle mBundle = new Bundle();
                    Gson gson = new Gson();
                    // The selected store is passed to AuthorizeStoreDetailsFragment as JSON under
                    // the "authorizedStoreData" key.
                    String auth_store_msg = gson.toJson(m_as_data);
                    mBundle.putString("authorizedStoreData", auth_store_msg);
                    mFragment.setArguments(mBundle);
                    // 新增Fragment
                    ((MainActivity) activity).addFragment(mFragment);
                } else if (item.getSystemCode() != null && item.getSystemCode().equals("SCID0000000009")) {
                    ((MainActivity) activity).errorHandler("SCID0000000009");
                } else if (item.getResult().equals("2")) {
                    ((MainActivity) activity).mSnackbarMessage("查無此店家");
                } else {
                    ((MainActivity) activity).mSnackbarMessage(item.getDescription());
                }

            }
        });

        // The message ids and store id are sent with fixed values for the other arguments. The
        // matching store is picked out of the returned list in onNext.
        mAuthorizedStoreApi.execute4(m_mcs_message_ids, "", 0.0, 0.0, 1, m_as_id, 50);

    }



}
