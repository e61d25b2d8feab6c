/*
 * Runs purchases through the page bridge's doPay and reads each outcome from host.reports, where
 * Host's SdkCB wrapper records "paid <sku> <extra>" or "failed <sku>". The game's skus map to
 * store skus, so "1" reports as com.jalrelor2.p1. Play purchases are counted by log lines under
 * the "Free" tag naming the Google pay endpoint. When the server opens third-party payment, a
 * sheet offers Google, Mycard, PayPal and Cancel.
 */
package com.elsatia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.Intent;
import android.webkit.WebView;

import com.elsatia.web.SdkWebPayActivity;
import com.elsatia.web.SdkWebPayPalActivity;
import com.facebook.appevents.AppEventsLogger;
import com.jalrelor.up2.Host;
import com.jalrelor.up2.MainActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.Collections;
import java.util.List;

/** Jobs 11 to 14: Google Play, MyCard and PayPal purchases, and event tracking. */
@RunWith(RobolectricTestRunner.class)
public class PurchaseJobsTest {
    /**
     * Each test gets a fresh server, Play Store billing and data-source singletons from the rule.
     */
    @Rule
    public Host host = new Host();

    /**
     * After logging in, the reports are cleared so only the purchase's own outcome is left for
     * waitForReport.
     */
    private void start(boolean login) {
        host.start();
        if (login) {
            host.page().doLogin();
            host.waitFor(() -> shadowOf(host.gameView()).getLastEvaluatedJavascript() != null);
            host.reports.clear();
        }
    }

    /**
     * Waits for the first report, then requires the list to hold exactly that one. An extra report
     * already recorded fails the assert.
     */
    private void waitForReport(String report) {
        host.waitFor(() -> !host.reports.isEmpty());
        assertEquals(Collections.singletonList(report), host.reports);
    }

    /**
     * One matching log line per body posted to the Google pay endpoint, so the count equals the
     * number of posts.
     */
    private int googlePosts() {
        int posts = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Free")) {
            posts += item.msg.contains("/app_pay_v2/google, body") ? 1 : 0;
        }
        return posts;
    }

    @Test
    public void googlePlayPurchaseIsConsumedCheckedByTheServerAndReported() throws Exception {
        start(true);
        host.playStore.payNextPurchase();
        host.page().doPay("1", "role-1", "server-1", "Ann", 30);
        waitForReport("paid com.jalrelor2.p1 GPA.0000-1");
        assertEquals(1, googlePosts());
        assertTrue(host.playStore.getPurchases(3, "com.jalrelor.up2", "inapp", null)
                .getStringArrayList("INAPP_PURCHASE_DATA_LIST").isEmpty());
    }

    @Test
    public void googlePlayPurchaseTheServerRefusesIsPostedOnceMoreThenFails() {
        start(true);
        host.playStore.payNextPurchase();
        host.page().doPay("1", "", "server-1", "Ann", 30);
        waitForReport("failed com.jalrelor2.p1");
        assertEquals(2, googlePosts());
    }

    @Test
    public void purchaseFailsUnpaidOrWithoutAStoreSku() {
        start(true);
        host.page().doPay("2", "role-1", "server-1", "Ann", 30);
        waitForReport("failed com.jalrelor2.p2");

        host.reports.clear();
        host.page().doPay("999", "role-1", "server-1", "Ann", 30);
        waitForReport("failed 999");
        assertEquals(0, googlePosts());
    }

    @Test
    public void purchaseFailsWithoutAnAccountOrABillingService() {
        start(false);
        host.page().doPay("1", "role-1", "server-1", "Ann", 30);
        waitForReport("failed com.jalrelor2.p1");

        host.page().doLogin();
        host.waitFor(() -> shadowOf(host.gameView()).getLastEvaluatedJavascript() != null);
        host.reports.clear();
        shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().get(0).onServiceDisconnected(null);
        host.page().doPay("1", "role-1", "server-1", "Ann", 30);
        waitForReport("failed com.jalrelor2.p1");
    }

    @Test
    public void purchasesLeftUnconsumedAreConsumedWhenBillingConnects() throws Exception {
        host.playStore.payNextPurchase();
        host.playStore.answerPurchase(new Intent().putExtra("sku", "com.jalrelor2.p3"), new Intent());
        start(false);
        assertTrue(host.playStore.getPurchases(3, "com.jalrelor.up2", "inapp", null)
                .getStringArrayList("INAPP_PURCHASE_DATA_LIST").isEmpty());
    }

    @Test
    public void openThirdPartyPaymentOffersASheetWhoseCancelFails() {
        host.server.setThirdPayOpen(true);
        start(true);
        host.page().doPay("1", "role-1", "server-1", "Ann", 30);
        host.waitFor(() -> host.screen().contains("dialog Purchase: [Google, Mycard, PayPal, Cancel]"));
        host.tapSheet(3);
        waitForReport("failed com.jalrelor2.p1");
    }

    @Test
    public void myCardPaysOnItsPageAndReportsTheServersOrder() {
        host.server.setThirdPayOpen(true);
        start(true);
        host.page().doPay("1", "role-1", "server-1", "Ann", 30);
        host.waitFor(() -> host.screen().contains("dialog"));
        host.tapSheet(1);
        host.waitFor(() -> host.top() instanceof SdkWebPayActivity);
        WebView page = (WebView) host.view("sdk_webview");
        assertEquals(host.server.getUrl() + "/mycard/pay?order=MC1", shadowOf(page).getLastLoadedUrl());

        ((SdkWebPayActivity) shadowOf(page).getJavascriptInterface("android")).onOtherPaySuccess();
        host.settle();
        waitForReport("paid com.jalrelor2.p1 MC1");
        assertTrue(host.top() instanceof MainActivity);

        // back on its page pays nothing
        host.reports.clear();
        host.page().doPay("1", "role-1", "server-1", "Ann", 30);
        host.waitFor(() -> host.screen().contains("dialog"));
        host.tapSheet(1);
        host.waitFor(() -> host.top() instanceof SdkWebPayActivity);
        host.top().onBackPressed();
        host.settle();
        waitForReport("failed com.jalrelor2.p1");
    }

    @Test
    public void payPalOpensTheCheckoutBuiltFromThePurchase() {
        host.server.setThirdPayOpen(true);
        start(true);
        String uid = com.elsatia.data.local.LocalDataSource.getInstance(RuntimeEnvironment.getApplication()).getCurAccount().getId();
        host.page().doPay("1", "role-1", "server-1", "Ann Lee", 30);
        host.waitFor(() -> host.screen().contains("dialog"));
        host.tapSheet(2);
        assertTrue(host.top() instanceof SdkWebPayPalActivity);
        assertEquals("https://payments.example/java/checkout/paypal/start?sku=com.jalrelor2.p1&cid=role-1&sid=server-1&addition=QW5uIExlZQ%3D%3D&uid=" + uid + "&aid=1619",
                shadowOf((WebView) host.view("sdk_webview")).getLastLoadedUrl());

        Activity payPal = host.top();
        payPal.onBackPressed();
        host.settle();
        assertTrue(host.top() instanceof MainActivity);
        assertEquals("back is no payment", 1, shadowOf(payPal).getResultCode());
    }

    @Test
    public void eventsGoToAppsFlyerAndFacebookAndBadJsonIsCaught() {
        start(false);
        host.page().trackAppsflyerEvent("af_level_achieved", "{\"af_level\":3}");
        SharedPreferences appsFlyer = RuntimeEnvironment.getApplication().getSharedPreferences("appsflyer-data", Context.MODE_PRIVATE);
        host.waitFor(() -> "af_level_achieved".equals(appsFlyer.getString("prev_event_name", null)));
        assertEquals("{\"af_level\":3}", appsFlyer.getString("prev_event_value", null));

        host.page().trackFbAppEvent("fb_mobile_purchase",
                "{\"fb_content_type\":\"product\",\"fb_content\":[\"p1\"],\"amount\":\"30\",\"fb_currency\":\"TWD\"}");
        host.page().trackFbAppEvent("fb_mobile_rate",
                "{\"fb_max_rating_value\":5,\"fb_content_id\":\"c1\",\"fb_content_type\":\"game\",\"fb_content\":[]}");
        host.page().trackFbAppEvent("level_up", "{\"level\":\"4\"}");
        host.page().trackFbAppEvent("level_up", "not json");
        host.page().trackAppsflyerEvent("af_bad", "not json");
        List<ShadowLog.LogItem> logged = ShadowLog.getLogsForTag(AppEventsLogger.TAG);
        assertEquals(3, logged.size());
        assertTrue(logged.get(0).msg, logged.get(0).msg.startsWith("purchase 30 TWD") && logged.get(0).msg.contains("fb_content_type=product"));
        assertTrue(logged.get(1).msg, logged.get(1).msg.startsWith("event fb_mobile_rate") && logged.get(1).msg.contains("fb_max_rating_value=5"));
        assertTrue(logged.get(2).msg, logged.get(2).msg.contains("level=4"));
    }
}
