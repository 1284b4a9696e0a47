/*
 * Shows the VIP upgrade description page in a WebView and offers a path to pay for the upgrade.
 * onCreateView loads the "LOGIN" preferences first. initView then loads a sandbox or production
 * link, chosen by UparkingConst.DEBUG, and initListener wires the back and activate buttons.
 * Pressing activate builds a three-button DialogMessage whose positive callback opens
 * PaymentTypeFragment with a fixed upgrade request. Its neutral callback starts a worker thread
 * that waits briefly and posts message 1 to a main-looper handler, which shows the electronic
 * invoice dialog. The WebView is paused, resumed and torn down in step with the fragment's view
 * lifecycle.
 */
package com.app.uparking.Member.MemberGovVip;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.app.uparking.API.Activity_logApi;
import com.app.uparking.CALLBACK_LISTENER.DialogListener;
import com.app.uparking.CustomUI.DialogMessage;
import com.app.uparking.CustomUI.ElectronicInvoicesUI;
import com.app.uparking.DAO.BundleApiRequestKeyObject;
import com.app.uparking.DAO.ElectronicReceipt;
import com.app.uparking.DAO.MemberInfo;
import com.app.uparking.MainActivity;
import com.app.uparking.ParkingSpaceBookingManagement.PaymentTypeFragment;
import com.app.uparking.R;
import com.app.uparking.UparkingConst;
import com.app.uparking.Util.UparkingUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

public class VipDescriptionWebViewFragment extends Fragment implements View.OnClickListener {

    private WebView webView;
    private SharedPreferences settings;//會員紀錄
    private Button btnActivate;//申請VIP按鈕
    private ImageView imgBack;
    /**
     * Receipt settings last parsed from preferences by paymentAskElectronicReceipt; stays null
     * when nothing parses.
     */
    private ElectronicReceipt electronicInvoice;
    /**
     * Holds the dialog most recently returned by ElectronicInvoicesUI; it is replaced each time
     * message 1 arrives.
     */
    private  Dialog showElectronicReceiptDialog;
    private DialogMessage electronicInvoiceDialogMessage;

    /**
     * Bound to the main looper so the dialog is built on the UI thread even though the message
     * comes from the worker thread in onNeutralButton; only what == 1 is acted on.
     */
    private Handler myElectronicReceiptHandler = new Handler(Looper.getMainLooper()) {
        @Override
        @SuppressLint("HandlerLeak")
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                // Skips the dialog when the fragment is detached or its activity is finishing,
                // because a dialog cannot be attached to a closing window.
                if (getActivity() != null && !getActivity().isFinishing()){
                    // The window can still disappear between the check and show(); the
                    // BadTokenException is swallowed, so the tap then simply shows nothing.
                    try {
                        showElectronicReceiptDialog = ElectronicInvoicesUI.showElectronicInvoices(getActivity(),1);

                        // Prevents a second show() on a dialog that is already on screen.
                        if (!showElectronicReceiptDialog.isShowing())
                        {
                            showElectronicReceiptDialog.show();
                        }

                    } catch (WindowManager.BadTokenException e) {
                    }

                }

            }
        }
    };

    private void initListener() {
        imgBack.setOnClickListener(this);
        btnActivate.setOnClickListener(this);

    }

    private void paymentAskElectronicReceipt() {
        MemberInfo member = UparkingUtil.GetMemberInfo(getActivity());
        Type type = new TypeToken<ElectronicReceipt>(){}.getType();
        int SelIndex = 0;
        // Looks up the per-member key "ELECTRONIC_INVOICE_" plus the member id, decrypts the
        // stored text and parses it with Gson into an ElectronicReceipt.
        electronicInvoice = new Gson().fromJson(UparkingUtil.DecryptAES(getActivity(),settings.getString("ELECTRONIC_INVOICE_" + member.getMember_id(),UparkingUtil.DecryptAES(getActivity(),"[]"))), type);
        // SelIndex stays 0 when nothing was stored or parsing gave null.
        if (electronicInvoice != null) {
            SelIndex = electronicInvoice.SelIndex;
        }

        electronicInvoiceDialogMessage = new DialogMessage(getActivity(), "發票資訊", "是否要設定電子發票?\n如已設定過發票資訊可點擊前往付款。", "前往付款", "設定發票資訊", "取消", null, null);
        // The callbacks decide the next step; the negative one does nothing, so the dialog just
        // closes.
        electronicInvoiceDialogMessage.setDialogListener(new DialogListener() {
            @Override
            public void onPositiveClick() {
                //跳轉到付款頁面
                Fragment fragment = new PaymentTypeFragment();
                Bundle bundle = new Bundle();

                // Upgrade purchase request: not a booking and no parking point selected, with
                // fixed product name, type code 7 and amount 499, serialized to JSON under
                // "BundleKeyObject" in the new fragment's arguments.
                BundleApiRequestKeyObject requestDataObj = new BundleApiRequestKeyObject();
                requestDataObj.setIs_booking(false);
                requestDataObj.setIs_select_parking_point(false);
                requestDataObj.setProduct_name("升等VIP");
                requestDataObj.setSppd_type(7);
                requestDataObj.setAmount(499);

                bundle.putString("BundleKeyObject", new Gson().toJson(requestDataObj));
                fragment.setArguments(bundle);
                ((MainActivity) getActivity()).replaceFragment(fragment);
            }

            @Override
            public void onNegativeClick() {

            }

            @Override
            public void onNeutralButton() {
                // The thread exists only to wait; the UI work is handed to the handler. With the
                // 500 ms sleep, the invoice dialog appears about half a second after the button
                // press.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Thread.sleep(500);
                            Message message = new Message();
                            message.what = 1;
                            myElectronicReceiptHandler.sendMessage(message);
                        } catch (Exception e) {
                            // If the sleep or send fails, the error is logged through
                            // Activity_logApi while still attached, and no dialog appears.
                            if(getActivity() != null)
                            new Activity_logApi(getActivity(),"付款資訊頁面, 電子發票異常", "ElectronicReceiptDialog","ElectronicReceiptDialog Exception : " + e.getMessage()
                            );
                        }
                    }
                }).start();

            }

        });
    }

    //region 初始化畫面元件
    public void initView(View rootView) {
        ((MainActivity) getActivity()).hideToolBar();
        webView = rootView.findViewById(R.id.webView);
        imgBack = rootView.findViewById(R.id.imgBack);
        btnActivate = rootView.findViewById(R.id.btnActivate);

        /**
         * 依執行環境選擇要載入的VIP說明連結
         */
        String govAoutPayUrl = "";
        // DEBUG true selects the sandbox string resource; otherwise the production link is used.
        if (UparkingConst.DEBUG(getActivity())) {
            govAoutPayUrl = getString(R.string.gov_aouto_pay_sandbox_link);
        } else {
            govAoutPayUrl = getString(R.string.gov_aouto_pay_link);
        }


        // setMixedContentMode exists from API 21; NEVER_ALLOW blocks HTTP resources inside an
        // HTTPS page. Older devices keep the platform default.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        webView.loadUrl(govAoutPayUrl);
        WebSettings webSettings = webView.getSettings();
        // The page needs scripts, DOM storage and script-opened windows, so all three are switched
        // on.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);

        webView.requestFocus();
        /**
         * 操作WebView 攔截所有網址, 留在此Webview頁面
         */
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false lets this WebView load every clicked link itself, so navigation
                // never leaves for an external browser.
                return false;
            }
        });
    }
    //endregion

    @Override
    public void onClick(View view) {
        // Activate opens the invoice prompt. Back pops the back stack at once, which leads to
        // onDestroyView and the WebView teardown.
        switch (view.getId()) {
            case R.id.btnActivate:
                paymentAskElectronicReceipt();
                break;
            case R.id.imgBack:
                getActivity().getSupportFragmentManager().popBackStackImmediate();
                break;
        }
    }

    /**
     * 建立View 加載Layout
     */
    @SuppressLint("MissingInflatedId")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.vip_web_view_fragment, container, false);
        // settings must be assigned before initListener, because the activate click reads it
        // inside paymentAskElectronicReceipt.
        settings = getActivity().getSharedPreferences("LOGIN", Context.MODE_PRIVATE);
        initView(rootView);
        initListener();
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        //destroy webview
        webView.loadUrl("about:blank");
        // Blanking and stopping the page first clears pending loads; the clients are detached
        // before destroy(). The field is then nulled, which is safe because onPause has already
        // run by lifecycle order.
        webView.stopLoading();
        webView.setWebViewClient(null);
        webView.setWebChromeClient(null);
        // Destroy the internal state of the webview
        webView.destroy();
        webView = null;
    }

    /**
     * 回到前景 WebView動作
     */
    @Override
    public void onResume() {
        // webView exists here because the fragment lifecycle runs onResume only after onCreateView
        // has built the view.
        super.onResume();
        // Forward onResume to the WebView.
        webView.onResume();
        // Resume all layout, parsing, and JavaScript timers for all WebViews.
        webView.resumeTimers();
    }

    /**
     * 翻到背景 WebView動作
     */
    @Override
    public void onPause() {
        super.onPause();
        // Forward onPause to the WebView.
        webView.onPause();
        // Pause all layout, parsing, and JavaScript timers for all WebViews.
        webView.pauseTimers();
    }
}
