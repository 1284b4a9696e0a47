/*
 * Shows the plate and a start button on the car screen, and starts parking on the chosen space
 * when the button is tapped. approach sends one request through AndroidAutoApi. When the reply
 * arrives, it rewrites title and message and calls invalidate, so onGetTemplate rebuilds the
 * screen from them. A result of "1" sets isDone, which swaps the button for a confirm that calls
 * callback.onFinish. Any other reply or a network error keeps the start button, so the driver can
 * retry.
 */
package com.app.uparking.AndroidAuto.ScreenManager;

import androidx.annotation.NonNull;
import androidx.car.app.CarContext;
import androidx.car.app.Screen;
import androidx.car.app.model.Action;
import androidx.car.app.model.CarColor;
import androidx.car.app.model.MessageTemplate;
import androidx.car.app.model.OnClickListener;
import androidx.car.app.model.Template;

import com.app.uparking.AndroidAuto.AndroidAutoAPI.AndroidAutoApi;
import com.app.uparking.CALLBACK_LISTENER.ApiResponseListener;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 進場：對選定的車位開始計時（"300" 為 BookingParkingWhenAppear，其他為 BookingParkingBeida 入場），並顯示結果。
 */
public class SpecialParkingLotApproachScreen extends Screen {
    private Callback callback;
    /**
     * Passed in once and sent unchanged. plots_type picks the endpoint and the texts, while
     * plots_id is sent only on the path other than "300".
     */
    private String plots_type, plots_id, ve_plate_no, ve_id, token, m_pk_id;
    private String title = "進場";
    private String message;
    /**
     * Set to true only on a result of "1" and never reset; it decides which button onGetTemplate
     * shows.
     */
    private boolean isDone = false;

    public SpecialParkingLotApproachScreen(@NonNull CarContext carContext, String plots_type, String plots_id,
                                           String ve_plate_no, String ve_id, String token, String m_pk_id, Callback callback) {
        super(carContext);
        this.plots_type = plots_type;
        this.plots_id = plots_id;
        this.ve_plate_no = ve_plate_no;
        this.ve_id = ve_id;
        this.token = token;
        this.m_pk_id = m_pk_id;
        this.callback = callback;
        message = "車號 : " + ve_plate_no + "\n請確認已停入所選車位後開始計時";
    }

    @NonNull
    public static SpecialParkingLotApproachScreen create(@NonNull CarContext carContext, String plots_type, String plots_id,
                                                         String ve_plate_no, String ve_id, String token, String m_pk_id, Callback callback) {
        return new SpecialParkingLotApproachScreen(carContext, plots_type, plots_id, ve_plate_no, ve_id, token, m_pk_id, callback);
    }

    /**
     * Each tap creates a new AndroidAutoApi and listener, so two taps before a reply send two
     * requests.
     */
    public void approach() {
        AndroidAutoApi androidAutoApi = new AndroidAutoApi(getCarContext());
        androidAutoApi.setApiResponseListener(new ApiResponseListener() {
            @Override
            public void onCompleted(JSONObject jsonObject) {
                try {
                    // A missing key throws JSONException, which is only printed while invalidate
                    // still runs. For example, a "300" reply with result "1" but no points leaves
                    // isDone true and the success title showing above the old message.
                    if (jsonObject.getString("result").equals("1")) {
                        isDone = true;
                        title = "操作成功";
                        // For type "300" the reply must carry points, which is shown as the fee to
                        // pay on the phone; other types only confirm that timing began.
                        message = plots_type.equals("300") ? "停車費用 : " + jsonObject.getString("points") + "元，請在手機上繳費"
                                : "車號 : " + ve_plate_no + " 已開始計時";
                    } else {
                        title = jsonObject.getString("title");
                        message = jsonObject.getString("description");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                invalidate();
            }

            @Override
            public void onError(String error_title, String error) {
                // Any transport error shows a fixed network message and leaves isDone unchanged,
                // so the start button remains.
                title = "網路異常";
                message = "請確認網路連線或wifi連線是否正常。";
                invalidate();
            }
        });
        if (plots_type.equals("300")) {
            androidAutoApi.BookingParkingWhenAppear_execute(token, m_pk_id, ve_id, "1");
        } else {
            // in_or_out "1" 入場（"2" 為出場）
            androidAutoApi.BookingParkingBeida_execute(token, plots_id, ve_id, "0", "1", m_pk_id);
        }
    }

    @NonNull
    @Override
    public Template onGetTemplate() {
        MessageTemplate.Builder builder = new MessageTemplate.Builder(message).setTitle(title).setHeaderAction(Action.BACK);
        if (isDone) {
            return builder.addAction(new Action.Builder().setTitle("確定").setOnClickListener(new OnClickListener() {
                @Override
                public void onClick() {
                    callback.onFinish();
                }
            }).build()).build();
        }
        return builder.addAction(new Action.Builder()
                .setTitle(plots_type.equals("300") ? "繳費" : "開始計時")
                .setBackgroundColor(CarColor.BLUE)
                .setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick() {
                        approach();
                    }
                }).build()).build();
    }

    public interface Callback {
        void onFinish();
    }
}
