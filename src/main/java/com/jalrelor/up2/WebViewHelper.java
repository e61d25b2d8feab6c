/*
 * Hosts a web game in a WebView and bridges it to a native SDK for login, payment and event
 * tracking. The activity builds the helper with its views, calls start(), and forwards its
 * lifecycle, result and permission callbacks to the matching methods. start() sets up the SDK and
 * the WebView, then loads the game page either at once, when storage read permission is already
 * held, or after the permission result arrives. The page calls into native code through the
 * methods exposed under the name "android", and SDK login results are pushed back into the page by
 * evaluating script on the UI thread.
 */
package com.jalrelor.up2;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.core.content.ContextCompat;

import com.elsatia.Sdk;
import com.elsatia.SdkCB;
import com.elsatia.utils.WebviewResize;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class WebViewHelper {

    /**
     * Maps product ids sent by the page to store SKUs, for example "1000" to "com.jalrelor2.p15";
     * doPay passes ids missing from this table to the SDK unchanged.
     */
    private static Map<String, String> mSkus = new HashMap<>();
    static {
        mSkus.put("1", "com.jalrelor2.p1");
        mSkus.put("2", "com.jalrelor2.p2");
        mSkus.put("3", "com.jalrelor2.p3");
        mSkus.put("4", "com.jalrelor2.p4");
        mSkus.put("5", "com.jalrelor2.p5");
        mSkus.put("6", "com.jalrelor2.p6");
        mSkus.put("7", "com.jalrelor2.p7");
        mSkus.put("8", "com.jalrelor2.p8");
        mSkus.put("9", "com.jalrelor2.p9");
        mSkus.put("10", "com.jalrelor2.p10");
        mSkus.put("11", "com.jalrelor2.p11");
        mSkus.put("12", "com.jalrelor2.p12");
        mSkus.put("13", "com.jalrelor2.p13");
        mSkus.put("14", "com.jalrelor2.p14");
        mSkus.put("1000", "com.jalrelor2.p15");
        mSkus.put("1001", "com.jalrelor2.p16");
        mSkus.put("1200", "com.jalrelor2.p17");
        mSkus.put("1300", "com.jalrelor2.p18");
        mSkus.put("1301", "com.jalrelor2.p19");
        mSkus.put("1302", "com.jalrelor2.p20");
        mSkus.put("1303", "com.jalrelor2.p21");
        mSkus.put("1304", "com.jalrelor2.p22");
        mSkus.put("1305", "com.jalrelor2.p23");
        mSkus.put("1306", "com.jalrelor2.p24");
        mSkus.put("1400", "com.jalrelor2.p25");
        mSkus.put("1500", "com.jalrelor2.p26");
        mSkus.put("1501", "com.jalrelor2.p27");
        mSkus.put("1700", "com.jalrelor2.p28");
        mSkus.put("1701", "com.jalrelor2.p29");
        mSkus.put("1702", "com.jalrelor2.p30");
        mSkus.put("1703", "com.jalrelor2.p31");
        mSkus.put("1704", "com.jalrelor2.p32");
        mSkus.put("1705", "com.jalrelor2.p33");
        mSkus.put("1706", "com.jalrelor2.p34");
        mSkus.put("1800", "com.jalrelor2.p35");
        mSkus.put("1801", "com.jalrelor2.p36");
        mSkus.put("1802", "com.jalrelor2.p37");
        mSkus.put("1803", "com.jalrelor2.p38");
        mSkus.put("1804", "com.jalrelor2.p39");
        mSkus.put("1805", "com.jalrelor2.p40");
        mSkus.put("1806", "com.jalrelor2.p41");
    }
    private Activity mActivity;

    /**
     * Loaded by start() or onRequestPermissionsResult(), and compared exactly in onPageFinished,
     * so a page that finishes under any other URL leaves the progress bar showing.
     */
    private String mUrl = "https://game.example/index.php/enter/play/demo/1619";
    private ProgressBar mProgressBar;
    private WebView mWeb;

    public WebViewHelper(Activity activity, ProgressBar progressBar, WebView webView) {
        mActivity = activity;
        this.mProgressBar = progressBar;
        this.mWeb = webView;
        WebviewResize.assistActivity(activity);
    }

    public void start() {
        initSdk();
        initWeb();

        // When permission is missing, the page load is deferred to onRequestPermissionsResult
        // instead of happening here.
        if (ContextCompat.checkSelfPermission(
                mActivity, Manifest.permission.READ_EXTERNAL_STORAGE) !=
                PackageManager.PERMISSION_GRANTED) {
            Sdk.getInstance().requestPermissionRWStorage(mActivity);
        } else {
            mWeb.loadUrl(mUrl);
        }
    }

    public void onPause() {
        // pauseTimers pauses JavaScript timers for every WebView in the process, not only this
        // one.
        this.mWeb.onPause();
        this.mWeb.pauseTimers();
    }

    public void onResume() {
        // Reverses the order used in onPause: timers resume first, then the view.
        this.mWeb.resumeTimers();
        this.mWeb.onResume();
    }

    public void onDestroy() {
        Sdk.getInstance().destroy();
        // Ends the whole process right after the SDK is torn down, so nothing after onDestroy
        // runs.
        System.exit(0);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Sdk.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Sdk.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The page loads whatever the grant result is, and for any request code, so a denial still
        // shows the game.
        mWeb.loadUrl(mUrl);
    }

    public void onWindowFocusChanged(boolean hasFocus) {
        // Immersive mode is reapplied on every focus gain because the system bars can come back
        // while the window is unfocused.
        if (hasFocus && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            int flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            mActivity.getWindow().getDecorView().setSystemUiVisibility(flags);
        }
    }

    private void initWeb() {
        // Only the methods marked @JavascriptInterface below are reachable from page script
        // through this name.
        mWeb.addJavascriptInterface(this, "android");
        mWeb.setWebChromeClient(new WebChromeClient());
        mWeb.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String requestUrl) {
                // Only the game URL itself reveals the WebView; other pages that finish loading
                // leave the progress bar in place.
                if (requestUrl.equals(mUrl)) {
                    mActivity.runOnUiThread(() -> {
                        mProgressBar.setVisibility(View.GONE);
                        mWeb.setVisibility(View.VISIBLE);
                    });
                }
            }
        });
        mWeb.setLongClickable(false);
        mWeb.setVerticalScrollBarEnabled(false);
        mWeb.setHorizontalScrollBarEnabled(false);

        WebSettings settings = mWeb.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDisplayZoomControls(false);
        settings.setSupportZoom(false);
        settings.setBuiltInZoomControls(false);
        settings.setLoadsImagesAutomatically(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setMediaPlaybackRequiresUserGesture(false);
        // Remote inspection of page content is turned on only when the app is built debuggable.
        WebView.setWebContentsDebuggingEnabled((mActivity.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
    }

    private void initSdk() {
        Sdk.getInstance().init(mActivity, new SdkCB() {
            @Override
            public void onLoginSuccess(String userId, String token) {
                // values are quoted as JS string literals so they cannot break out of the call
                final String script = "javascript:window.g2b.onLoginSuccess(" + JSONObject.quote(String.valueOf(userId)) + ", 0, " + JSONObject.quote(String.valueOf(token)) + ")";
                // evaluateJavascript must run on the UI thread, hence the post; whatever the page
                // function returns is only logged.
                mActivity.runOnUiThread(() -> mWeb.evaluateJavascript(script, (value) -> Log.d("pikachu", value)));
            }

            @Override
            public void onLoginFailure() {
            }

            @Override
            public void onPaySuccess(String sku, String orderId) {
            }

            @Override
            public void onPayFailure(String sku) {
            }

            @Override
            public void onChangeUser(String userId, String token) {
                // Reloading restarts the page so it can run its login flow again for the new user.
                mActivity.runOnUiThread(() -> mWeb.reload());
            }
        });
    }

    @JavascriptInterface
    public void doLogin() {
        Log.d("pikachu", "login");
        // Bridge methods run on a WebView background thread, so the SDK login call is posted to
        // the UI thread.
        mActivity.runOnUiThread(() -> Sdk.getInstance().login());
    }

    @JavascriptInterface
    public void doPay(String sku, String role, String uid, String uname, int money) {
        Log.d("pikachu", sku);
        // The page's id is swapped for its store SKU when the table has one; for example "3" is
        // sent as "com.jalrelor2.p3".
        if (mSkus.containsKey(sku)) {
            // The SDK takes money before uid and uname, unlike the order this bridge method
            // receives them in.
            mActivity.runOnUiThread(() -> Sdk.getInstance().pay(mSkus.get(sku), role, money, uid, uname));
        } else {
            mActivity.runOnUiThread(() -> Sdk.getInstance().pay(sku, role, money, uid, uname));
        }
    }

    @JavascriptInterface
    public void trackAppsflyerEvent(String key, String data) {
        Log.d("pikachu", "appsflyer: " + key + " " + data);
        // Unlike login and pay, tracking calls go straight to the SDK on the bridge thread without
        // a UI-thread post.
        Sdk.getInstance().trackAppsflyerEvent(key, data);
    }

    @JavascriptInterface
    public void trackFbAppEvent(String key, String data) {
        Log.d("pikachu", "fb: " + key + " " + data);
        Sdk.getInstance().trackFbAppEvent(key, data);
    }
}
