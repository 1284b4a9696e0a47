/*
 * Shows a web search for one store inside an embedded WebView. onCreateView inflates the layout,
 * sets the host activity's toolbar title, enables JavaScript, reads the store name and address
 * from the fragment arguments and loads a search URL built from them, while the inner client keeps
 * links the page follows loading in the same view.
 */
package com.app.uparking;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

public class TutorialFragment extends Fragment{
    private WebView webView;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.question_layout, container, false);
        webView = (WebView) view.findViewById(R.id.lvl_webview);
        ((MainActivity) getActivity()).updateToolBarTitle("店家搜尋");
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        webView.requestFocus();
        webView.setWebViewClient(new MyWebViewClient());
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
            }
        });
        // The arguments are read without a null check, so the fragment must be created with a
        // Bundle holding both store keys.
        Bundle bundle = getArguments();
        String storeName = bundle.getString("store_name");
        String storeAddress = bundle.getString("store_address");
        // Each part is percent-encoded on its own and the two are joined with a literal "+", which
        // a query reads as a space: address "A St" and name "Cafe" give q=A%20St+Cafe.
        String URL = "https://www.google.com.tw/search?q="+ Uri.encode(storeAddress) +"+" + Uri.encode(storeName);
        webView.loadUrl(URL);
        return view;
    }

    private class MyWebViewClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {}

        public void onProgressChanged(WebView view, int progress) {
            getActivity().setTitle("Loading...");
            getActivity().setProgress(progress * 100);
            if(progress == 100)
                getActivity().setTitle(R.string.app_name);
        }
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }
    }
}
