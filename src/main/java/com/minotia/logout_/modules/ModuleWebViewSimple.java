/*
 * Loads one address in a WebView, taken from the "url" intent extra or the built-in default when
 * that extra is absent.
 */
package com.minotia.logout_.modules;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.minotia.logout_.R;

public class ModuleWebViewSimple extends Module {
    public static SharedPreferences mSharedPreferences;
    ProgressDialog progressDialog;
    private WebView webView;
    /**
     * Fallback used only when the intent carries no url extra.
     */
    String url="http://www.google.com/";

    @SuppressLint("NewApi")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewById(R.layout.lateralmenu_condiciones);

        String intentUrl = getIntent().getStringExtra("url");
        if (intentUrl != null)
            url = intentUrl;

        webView = (WebView) findViewById(R.id.webView);

        webView.setWebViewClient(new CustomWebView());
        webView.loadUrl(url);
    }

    private class CustomWebView extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning false lets the WebView load tapped links itself, so browsing stays inside
            // this screen.
            return false;
        }
    }
}
