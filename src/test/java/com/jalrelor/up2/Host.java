package com.jalrelor.up2;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.vending.billing.PlayStoreBilling;
import com.elsatia.SdkCB;
import com.elsatia.common.Global;
import com.elsatia.data.local.LocalDataSource;
import com.elsatia.data.remote.RemoteDataSource;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;

import gameserver.GameServer;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowActivity.IntentSenderRequest;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * The device's and the host's part of a run of the app under Robolectric, for the start and the tests:
 * the device id, the Play Store billing stand-in bound for the billing intent, the account server
 * stand-in with the SDK's server setting pointed at it; then the screens: it launches the activities
 * that the app starts and hands their results back, answers the storage-permission request, reports
 * the game page as loaded (no renderer runs here), plays the Facebook app's and the purchase screen's
 * answers, and prints what the screen shows.
 */
public class Host extends ExternalResource {
    /**
     * This is written into ANDROID_ID before launch, so the SDK's device id is this value.
     */
    public static final String DEVICE_ID = "device-0001";

    public GameServer server;
    public PlayStoreBilling playStore;
    public MainActivity main;
    private final List<Activity> screens = new ArrayList<>();
    private final Map<Activity, IntentForResult> startedFor = new HashMap<>();
    private IntentForResult facebookLogin;
    private Activity facebookCaller;
    private Toast lastToast;
    private int reportsShown;
    private int eventsShown;
    private String appsFlyerShown;
    /** What the SDK reported to the app (SdkCB), in order; the app's own callback gets each report too. */
    public final List<String> reports = Collections.synchronizedList(new ArrayList<>());

    @Override
    protected void before() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, DEVICE_ID);
        Bundle settings = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData;
        server = new GameServer(settings.getInt("sdk_app_id"), settings.getString("sdk_app_key"));
        settings.putString("sdk_server_url", server.getUrl());

        // the store sells the game's store skus, those that the bridge maps the game's skus to
        Map<String, String> skus = ReflectionHelpers.getStaticField(WebViewHelper.class, "mSkus");
        playStore = new PlayStoreBilling(app, skus.values());
        Intent billing = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(billing,
                new ComponentName("com.android.vending", PlayStoreBilling.class.getName()), playStore);

        // a new app in this process: the SDK's data sources are made anew for it and this server
        ReflectionHelpers.setStaticField(LocalDataSource.class, "INSTANCE", null);
        ReflectionHelpers.setStaticField(RemoteDataSource.class, "INSTANCE", null);
    }

    @Override
    protected void after() {
        server.stop();
    }

    /** Launches the app, answers the storage-permission request and reports the game page as loaded. */
    public MainActivity start() {
        // Launch comes first, because the permission answer and the page load both act on main.
        launch();
        answerPermissions();
        reportPageLoaded();
        return main;
    }

    /** Launches the launcher activity that the manifest names. */
    public MainActivity launch() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // setup() runs create, start and resume.
        main = (MainActivity) Robolectric.buildActivity(screenClass(intent), intent).setup().get();
        screens.add(main);
        // This is the app's callback as set during launch; each report below is recorded first,
        // then passed on to it.
        final SdkCB game = Global.getInstance().getSdkCB();
        Global.getInstance().setSdkCB(new SdkCB() {
            public void onChangeUser(String userId, String token) {
                reports.add("changed user " + userId);
                game.onChangeUser(userId, token);
            }

            public void onLoginSuccess(String userId, String token) {
                reports.add("logged in " + userId);
                game.onLoginSuccess(userId, token);
            }

            public void onLoginFailure() {
                reports.add("login failed");
                game.onLoginFailure();
            }

            public void onPaySuccess(String sku, String extra) {
                reports.add("paid " + sku + " " + extra);
                game.onPaySuccess(sku, extra);
            }

            public void onPayFailure(String sku) {
                reports.add("failed " + sku);
                game.onPayFailure(sku);
            }
        });
        settle();
        return main;
    }

    private static Class<? extends Activity> screenClass(Intent intent) {
        // Activities are made from the intent's class name; an unknown name fails the test.
        try {
            return Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    public void answerPermissions() {
        PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        if (request != null) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
            // new int[n] is all zeros, and 0 is PERMISSION_GRANTED, so every permission is
            // answered as granted.
            main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                    new int[request.requestedPermissions.length]);
        }
        settle();
    }

    public void reportPageLoaded() {
        WebView web = gameView();
        // No renderer loads the page, so its finish is reported by hand with the last URL loaded.
        shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
        settle();
    }

    public WebView gameView() {
        return main.findViewById(R.id.gamew);
    }

    /** The game page's part: the bridge that the page calls as `android`. */
    public WebViewHelper page() {
        return (WebViewHelper) shadowOf(gameView()).getJavascriptInterface("android");
    }

    public Activity top() {
        // main stays at index 0, so once launched there is always a top.
        return screens.get(screens.size() - 1);
    }

    public View view(String idName) {
        Activity top = top();
        return top.findViewById(top.getResources().getIdentifier(idName, "id", top.getPackageName()));
    }

    /** Opens an activity by its manifest name over the top screen, as a launcher's shortcut would. */
    public void open(String className) {
        top().startActivity(new Intent().setClassName(top(), className));
        settle();
    }

    public void tap(String idName) {
        view(idName).performClick();
        settle();
    }

    public void type(String idName, String text) {
        ((TextView) view(idName)).setText(text);
    }

    /** The floating button: the view that the SDK added over the game's layout. */
    public View floatButton() {
        FrameLayout content = main.findViewById(android.R.id.content);
        // The floating button is taken as the last child of content when there is more than the
        // game's layout; before it is added, this is null.
        return content.getChildCount() > 1 ? content.getChildAt(content.getChildCount() - 1) : null;
    }

    /** Drags the floating button by dx, dy pixels, held long enough to count as a drag, not a tap. */
    public void drag(float dx, float dy) throws InterruptedException {
        View button = floatButton();
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 100, 0));
        // Move coordinates are absolute: 100 + dx from a down at 100.
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 100 + dx, 100 + dy, 0));
        Thread.sleep(200); // the button tells a drag from a tap by the time held
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 100 + dx, 100 + dy, 0));
        settle();
    }

    /** The Facebook app answers the pending login with the user, or cancels it when userId is null. */
    public void answerFacebook(String userId, String name) {
        Intent data = new Intent().putExtra(LoginManager.EXTRA_USER_ID, userId).putExtra(LoginManager.EXTRA_NAME, name);
        // The answer goes to the screen that was on top when the login started.
        shadowOf(facebookCaller).receiveResult(facebookLogin.intent, userId == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK, data);
        // Cleared so that screen() stops listing a pending Facebook login.
        facebookLogin = null;
        settle();
    }

    public void tapSheet(int position) {
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(position);
        settle();
    }

    /** Runs the app's main looper and screens until the condition holds, for ten seconds at most. */
    public void waitFor(BooleanSupplier condition) {
        // A wall-clock limit; the loop polls every 10 ms and settles in between, so posted work
        // and new screens keep running.
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                // The failure message carries the screen, to show where the wait stuck.
                throw new AssertionError("timed out waiting; " + screen());
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            settle();
        }
    }

    /** Runs the main looper, launches what the app started and hands finished screens' results back. */
    public void settle() {
        // Idles first, so work posted before this call gets to start its activities.
        shadowOf(Looper.getMainLooper()).idle();
        List<IntentForResult> started = new ArrayList<>();
        for (IntentForResult next; (next = shadowOf(main).getNextStartedActivityForResult()) != null; ) {
            // Each is put first, reversing the order in which they are taken out.
            started.add(0, next);
        }
        for (IntentForResult next : started) {
            String action = next.intent.getAction();
            if (LoginManager.ACTION_LOGIN.equals(action)) {
                // Held until answerFacebook, which sends the answer to the screen that is on top
                // now.
                facebookLogin = next;
                facebookCaller = top();
            } else if (PlayStoreBilling.ACTION_PURCHASE.equals(action)) {
                Intent data = new Intent();
                int resultCode = playStore.answerPurchase(next.intent, data);
                // Purchases go through main's intent sender; its request code routes the answer to
                // main.
                IntentSenderRequest request = ReflectionHelpers.getField(shadowOf(main), "lastIntentSenderRequest");
                shadowOf(main).callOnActivityResult(request.requestCode, resultCode, data);
            } else if (next.intent.getComponent() != null) {
                Activity screen = Robolectric.buildActivity(screenClass(next.intent), next.intent).setup().get();
                startedFor.put(screen, next);
                screens.add(screen);
            }
        }
        // Runs from the top down to 1, so main at 0 is never removed.
        for (int i = screens.size() - 1; i > 0; i--) {
            Activity screen = screens.get(i);
            if (screen.isFinishing()) {
                screens.remove(i);
                IntentForResult request = startedFor.remove(screen);
                // startActivity without a result uses a negative request code, and those get no
                // result.
                if (request.requestCode >= 0) {
                    // The result goes to the screen just below, taken as the one that started it.
                    shadowOf(screens.get(i - 1)).receiveResult(request.intent, shadowOf(screen).getResultCode(),
                            shadowOf(screen).getResultIntent());
                }
            }
        }
        // Idles again so that the results handed back are processed.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** What the screen shows: the top activity's views, an open dialog, the latest toast and the page's last script. */
    public String screen() {
        StringBuilder out = new StringBuilder("screen " + top().getClass().getSimpleName() + "\n");
        describe(top().findViewById(android.R.id.content), out);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (dialog != null && dialog.isShowing() && dialog.getListView() != null) {
            out.append("  dialog ").append(shadowOf(dialog).getTitle()).append(": ")
                    .append(Arrays.toString(shadowOf(dialog).getItems())).append("\n");
        }
        // Counters and last-seen values make each call list only what is new since the previous
        // call.
        if (ShadowToast.getLatestToast() != lastToast) {
            lastToast = ShadowToast.getLatestToast();
            out.append("  toast: ").append(ShadowToast.getTextOfLatestToast()).append("\n");
        }
        for (; reportsShown < reports.size(); reportsShown++) {
            out.append("  SDK to the app: ").append(reports.get(reportsShown)).append("\n");
        }
        List<ShadowLog.LogItem> events = ShadowLog.getLogsForTag(AppEventsLogger.TAG);
        for (; eventsShown < events.size(); eventsShown++) {
            out.append("  Facebook app events: ").append(events.get(eventsShown).msg).append("\n");
        }
        // AppsFlyer records the last event that it was given in its own preferences
        SharedPreferences appsFlyer = RuntimeEnvironment.getApplication().getSharedPreferences("appsflyer-data", Context.MODE_PRIVATE);
        // Missing keys read as null, hence the contains check.
        String appsFlyerEvent = appsFlyer.getString("prev_event_name", null) + " " + appsFlyer.getString("prev_event_value", null);
        if (appsFlyer.contains("prev_event_name") && !appsFlyerEvent.equals(appsFlyerShown)) {
            appsFlyerShown = appsFlyerEvent;
            out.append("  AppsFlyer's last event: ").append(appsFlyerEvent).append("\n");
        }
        if (facebookLogin != null) {
            out.append("  Facebook app: asked to log in\n");
        }
        out.append("  game page's last script: ").append(shadowOf(gameView()).getLastEvaluatedJavascript())
                .append(", reloads: ").append(shadowOf(gameView()).getReloadInvocations()).append("\n");
        out.append("  billing service: ").append(shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().isEmpty()
                ? "not bound" : "bound").append("\n");
        return out.toString();
    }

    private void describe(View view, StringBuilder out) {
        // Hidden and gone views, along with their children, are left out.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // The floating button is described by its position and size, not its content.
        if (view == floatButton()) {
            out.append("  floating button at x ").append(view.getX()).append(", y ").append(view.getY())
                    .append(", ").append(view.getWidth()).append("x").append(view.getHeight()).append(" px\n");
            return;
        }
        // Views without an id are named by their class.
        String id = view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId()) : view.getClass().getSimpleName();
        if (view instanceof WebView) {
            out.append("  ").append(id).append(": page ").append(shadowOf((WebView) view).getLastLoadedUrl())
                    .append(shadowOf((WebView) view).getJavascriptInterface("android") != null ? ", bridge android" : "").append("\n");
        } else if (view instanceof TextView) {
            out.append("  ").append(id).append(": ").append(((TextView) view).getText()).append("\n");
        } else if (view instanceof ProgressBar) {
            out.append("  ").append(id).append(": loading\n");
        } else if (view instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) view;
            for (int i = 0; i < list.getCount(); i++) {
                // Rows print as their items' toString.
                out.append("  ").append(id).append("[").append(i).append("]: ").append(list.getItemAtPosition(i)).append("\n");
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                describe(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
