package com.elsatia.web;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.elsatia.common.SdkBaseActivity;
import com.elsatia.utils.ResourceUtil;
import com.elsatia.utils.WebviewResize;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class SdkWebPayPalActivity extends SdkBaseActivity {

    private WebView _webview;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtil.getLayoutId(this, "activity_sdk_webview"));

        Intent intent = getIntent();
        String sku = intent.getStringExtra("sku");
        String cid = intent.getStringExtra("cid");
        String sid = intent.getStringExtra("sid");
        String addition = intent.getStringExtra("addition");
        String uid = intent.getStringExtra("uid");
        int aid = intent.getIntExtra("aid", 0);
        String additionEnc = Base64.encodeToString(addition.getBytes(), Base64.NO_WRAP);
        String url = "";
        try {
            url = String.format("https://payments.example/java/checkout/paypal/start?sku=%s&cid=%s&sid=%s&addition=%s&uid=%s&aid=%d",
                    URLEncoder.encode(sku, "UTF-8"),
                    URLEncoder.encode(cid, "UTF-8"),
                    URLEncoder.encode(sid, "UTF-8"),
                    URLEncoder.encode(additionEnc, "UTF-8"),
                    uid,
                    aid
            );
            Log.d("Free", url);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        findViewById(ResourceUtil.getId(this, "sdk_toolbar_back")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onResult(1);
            }
        });

        ((TextView) findViewById(ResourceUtil.getId(this, "sdk_toolbar_txt"))).setText(ResourceUtil.getStringId(this, "sdk_web_title"));

        _webview = findViewById(ResourceUtil.getId(this, "sdk_webview"));
        _webview.addJavascriptInterface(this, "android");
        _webview.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                Log.d("Free", message);
                return super.onJsAlert(view, url, message, result);
            }
        });
        _webview.setWebViewClient(new WebViewClient() {
            @TargetApi(Build.VERSION_CODES.N)
            @Override
            public boolean shouldOverrideUrlLoading(@NonNull WebView view, @NonNull WebResourceRequest request) {
                Log.d("Free", "URL: " + request.getUrl().toString());
                view.loadUrl(request.getUrl().toString());
                return false;
            }
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.d("Free", "URL: " + url);
                view.loadUrl(url);
                return false;
            }
            @TargetApi(Build.VERSION_CODES.M)
            @Override
            public void onReceivedError(@NonNull WebView view, @NonNull WebResourceRequest request, @NonNull WebResourceError error) {
                Log.e("Free", "Error: " + error.getDescription());
                super.onReceivedError(view, request, error);
            }
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                Log.e("Free", "Error: " + description);
                super.onReceivedError(view, errorCode, description, failingUrl);
            }
        });
        WebSettings setting = _webview.getSettings();
        if (setting == null) {
            return;
        }
        setting.setJavaScriptEnabled(true);
        setting.setDomStorageEnabled(true);
        setting.setDatabaseEnabled(true);
        _webview.loadUrl(url);
        WebviewResize.assistActivity(this);
    }

    @Override
    public void onBackPressed() {
        onResult(1);
    }

    @Override
    public void onPause() {
        super.onPause();
        _webview.onPause();
        _webview.pauseTimers();
    }

    @Override
    public void onResume() {
        super.onResume();
        _webview.resumeTimers();
        _webview.onResume();
    }

    @JavascriptInterface
    public void onOtherPaySuccess() {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                onResult(0);
            }
        });
    }

    @JavascriptInterface
    public void onOtherPayFail() {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                onResult(1);
            }
        });
    }

    private void onResult(int code) {
        setResult(code, new Intent());
        finish();
    }
}
