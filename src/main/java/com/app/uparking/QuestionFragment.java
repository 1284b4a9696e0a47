/*
 * Inflates a page holding a WebView and fills it only when the argument is_qustion is "2". Any
 * other value, or missing arguments, leaves the WebView blank.
 */
package com.app.uparking;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

/**
 * Help page shown in a WebView. Argument is_qustion "2" is the roadside parking payment guide
 * opened from the roadside records.
 */
public class QuestionFragment extends Fragment {

    /**
     * Static HTML for the roadside payment steps. It is loaded as UTF-8 so the Chinese text
     * renders correctly.
     */
    private static final String ROADSIDE_PAYMENT = "<h3>路邊停車繳費說明</h3><ol>"
            + "<li>於「繳費」頁面可查看尚未繳納的路邊停車費。</li>"
            + "<li>點選該筆停車單的「繳費」，選擇信用卡、Google Pay、LINE Pay 等付款方式完成繳費。</li>"
            + "<li>繳費完成後，可於停車記錄中點選「繳費紀錄」或「收據補印」查詢繳費結果與收據。</li></ol>";

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.question_layout, container, false);
        WebView webView = (WebView) view.findViewById(R.id.lvl_webview);
        Bundle bundle = getArguments();
        // A missing bundle or key gives "", so the equals below never runs on null.
        String type = bundle == null ? "" : bundle.getString("is_qustion", "");
        if (type.equals("2")) {
            // A null base URL is used because the page is self-contained inline HTML.
            webView.loadDataWithBaseURL(null, ROADSIDE_PAYMENT, "text/html", "utf-8", null);
        }
        return view;
    }
}
