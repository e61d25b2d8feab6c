/*
 * Runs in-app purchases through three channels: Google Play billing through the bound
 * IInAppBillingService, a Mycard web page and a PayPal web page. start binds the billing service
 * and needs Global to hold the root activity already. pay records the order in _midData, asks the
 * server through openThird whether third-party channels are open, and then either offers a choice
 * of channel or goes straight to Google. Activity results come back through onActivityResult,
 * where Google purchases are consumed and posted to the server. Outcomes are sent to the SdkCB
 * held in Global whenever one is set.
 */
package com.elsatia;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;
import com.bigkoo.alertview.AlertView;
import com.bigkoo.alertview.OnItemClickListener;
import com.elsatia.common.Config;
import com.elsatia.common.Global;
import com.elsatia.data.Account;
import com.elsatia.data.local.LocalDataSource;
import com.elsatia.data.remote.RemoteDataSource;
import com.elsatia.data.remote.RemoteDataSourceCallback;
import com.elsatia.web.SdkWebPayActivity;
import com.elsatia.web.SdkWebPayPalActivity;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

class SdkIapProcess {
    /**
     * Both data sources are fetched in start, so pay and the payment paths need start to have run
     * first.
     */
    private LocalDataSource _localDataSource;
    private RemoteDataSource _remoteDataSource;
    /**
     * Null until onServiceConnected fires, and null again after onServiceDisconnected; pay treats
     * null as billing not available and fails at once.
     */
    private IInAppBillingService _service;
    /**
     * Holds the purchase in progress across the server callbacks, the billing activity round trip
     * and the thread switches. currency, purchaseData and signature are filled in later, by the
     * Google path only.
     */
    private class Data {
        Account account;
        String sku;
        String customerId;
        String serverId;
        String addition;
        String currency;
        String purchaseData;
        String signature;
    }
    /**
     * Replaced by each pay call, so every later step reads the values stored by the most recent
     * pay.
     */
    private Data _midData;

    void start(){
        _localDataSource = LocalDataSource.getInstance(Global.getInstance().getRootActivity().getApplicationContext());
        _remoteDataSource = RemoteDataSource.getInstance(new Config(Global.getInstance().getRootActivity()));

        // The explicit package makes this an explicit service intent, which bindService requires
        // on Android 5.0 and later.
        Intent conn = new
            Intent("com.android.vending.billing.InAppBillingService.BIND");
        conn.setPackage("com.android.vending");
        // Binding is asynchronous: bindService returns at once and _service is only set when
        // onServiceConnected runs.
        Global.getInstance().getRootActivity().bindService(conn, _serviceConn, Context.BIND_AUTO_CREATE);
    }

    void destroy(){
        // Unbinds only while _service is set, that is between onServiceConnected and
        // onServiceDisconnected.
        if (_service != null) {
            Global.getInstance().getRootActivity().unbindService(_serviceConn);
        }
    }

    void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1001 is the Google buy flow started in payGoogle, and 5678 is the Mycard
        // page started in payMycard; any other request code is ignored here.
        if (requestCode == 1001) {//google
            onGooglePayResult(resultCode, data);
        }else if (requestCode == 5678) {//mycard
            String order = data.getStringExtra("order");
            String sku = data.getStringExtra("sku");
            // A result code of 0 counts as success and any other value as failure. For example,
            // resultCode 0 with the extras sku "gem" and order "A1" calls onPaySuccess("gem",
            // "A1").
            if(resultCode == 0){
                if(Global.getInstance().getSdkCB() != null){
                    Global.getInstance().getSdkCB().onPaySuccess(sku, order);
                }
            }
            else{
                if(Global.getInstance().getSdkCB() != null){
                    Global.getInstance().getSdkCB().onPayFailure(sku);
                }
            }
        }
    }

    /**
     * Stores the order in a fresh _midData, checks that an account and the billing service are
     * both present, then lets the server's openThird answer choose the path: the channel dialog
     * when third-party payment is on, Google directly when it is off.
     */
    void pay(String sku, String customerId, int tag, String serverId, String addition) {
        _midData = new Data();
        _midData.customerId = customerId;
        _midData.serverId = serverId;
        _midData.addition = addition;
        _midData.sku = sku;
        _midData.account = _localDataSource.getCurAccount();

        // Fails at once when no account is logged in locally or the billing service has not
        // connected yet.
        if(_midData.account == null || _service == null){
            Log.e("Free", "have not current account or billing service not install");
            if(Global.getInstance().getSdkCB() != null){
                Global.getInstance().getSdkCB().onPayFailure(sku);
            }
            return;
        }

        // The loading indicator is hidden at the start of onOpen, before either branch runs.
        Global.getInstance().showLoading();
        _remoteDataSource.openThird(_midData.account.getToken(), customerId, tag, serverId, new RemoteDataSourceCallback.IOpenThirdCB(){
            public void onOpen(boolean isthird){
                Global.getInstance().hideLoading();
                if(isthird) {
                    // The dialog is posted with runOnUiThread, so it is built on the UI thread
                    // whatever thread onOpen runs on.
                    Global.getInstance().getRootActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            selectPay();
                        }
                    });
                }
                else {
                    // payGoogle makes blocking binder calls to the billing service, so it runs on
                    // its own thread.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            payGoogle();
                        }
                    }).start();
                }
            }
        });
    }

    private void selectPay(){
        // The positions follow the button array: 0 is Google, 1 is Mycard and 2 is PayPal.
        // Choosing Cancel reports failure for the current sku.
        AlertView alertView = new AlertView("Purchase", null, "Cancel", null, new String[]{"Google", "Mycard", "PayPal"}, Global.getInstance().getRootActivity(), AlertView.Style.ActionSheet, new OnItemClickListener() {
            @Override
            public void onItemClick(Object o, int position) {
                if (position != AlertView.CANCELPOSITION) {
                    if (position == 0) {
                        // Only Google needs a worker thread; payMycard hands its work to an
                        // asynchronous server call, and payPayPal only starts an activity.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                payGoogle();
                            }
                        }).start();
                    } else if (position == 1) {
                        payMycard();
                    } else if (position == 2) {
                        payPayPal();
                    }
                } else {
                    if(Global.getInstance().getSdkCB() != null){
                        Global.getInstance().getSdkCB().onPayFailure(_midData.sku);
                    }
                }
            }
        });
        alertView.show();
    }

    /**
     * Shared by bindService in start and unbindService in destroy, so the same instance must be
     * used for both.
     */
    private ServiceConnection _serviceConn = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.e("Free", "Google Billing disconnected");
            _service = null;
        }

        @Override
        public void onServiceConnected(ComponentName name,
                                       IBinder service) {
            Log.d("Free", "Google Billing connected");
            // asInterface wraps the binder in the AIDL proxy that the billing calls in this class
            // go through.
            _service = IInAppBillingService.Stub.asInterface(service);

            try {
                // Asks for owned in-app items with billing API version 3 and a null continuation
                // token, which means the first page of results.
                Bundle purchases = _service.getPurchases(3, Global.getInstance().getRootActivity().getPackageName(), "inapp", null);
                int code = purchases.getInt("RESPONSE_CODE");
                Log.d("Free", purchases.toString());
                if(code == 0/* BILLING_RESPONSE_RESULT_OK */){
                    ArrayList<String> list =  purchases.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
                    Log.d("Free", "go google to find owned sku");
                    if(list == null) return;
                    // Each owned item found when the service connects is consumed, so the item can
                    // be bought again; the server is not told about these items here.
                    for(int i=0; i<list.size(); i++){
                        String purchaseData = list.get(i);
                        Log.d("Free", purchaseData);
                        try {
                            JSONObject jo = new JSONObject(purchaseData);
                            String token = jo.getString("purchaseToken");
                            _service.consumePurchase(3, Global.getInstance().getRootActivity().getPackageName(), token);
                        }catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
                else {
                    Log.d("Free", "not own sku");
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Looks up the sku with getSkuDetails, keeps its currency and asks for a buy intent, then
     * starts the Play purchase screen. Runs on a worker thread because each call blocks on the
     * binder. It reports failure when the response code is not 0, when the detail list is empty,
     * or when any call throws.
     */
    private void payGoogle() {
        ArrayList<String> skuList = new ArrayList<> ();
        skuList.add(_midData.sku);
        Bundle querySkus = new Bundle();
        // ITEM_ID_LIST is the key under which the billing service expects the skus to look up; a
        // single sku is sent here.
        querySkus.putStringArrayList("ITEM_ID_LIST", skuList);

        try {
            Bundle skuDetails = _service.getSkuDetails(3, Global.getInstance().getRootActivity().getPackageName(), "inapp", querySkus);
            int response = skuDetails.getInt("RESPONSE_CODE");
            Log.d("Free", querySkus.toString());
            Log.d("Free", skuDetails.toString());

            if(response ==  0 /* BILLING_RESPONSE_RESULT_OK */) {
                ArrayList<String> responseList = skuDetails.getStringArrayList("DETAILS_LIST");
                if(responseList == null) return;

                // An empty detail list means Play knows no in-app product with this sku.
                if(responseList.size() == 0){
                    Log.e("Free", "have not sku in google");
                    if(Global.getInstance().getSdkCB() != null){
                        Global.getInstance().getSdkCB().onPayFailure(_midData.sku);
                    }
                    return;
                }

                for (String thisResponse : responseList) {
                    JSONObject object = new JSONObject(thisResponse);
                    String sku = object.getString("productId");
                    String type = object.getString("type");
                    String price = object.getString("price");
                    String price_amount_micros = object.getString("price_amount_micros");
                    String price_currency_code = object.getString("price_currency_code");
                    String title = object.getString("title");
                    String description = object.getString("description");

                    Log.d("Free", sku);
                    Log.d("Free", type);
                    Log.d("Free", price);
                    Log.d("Free", price_amount_micros);
                    Log.d("Free", price_currency_code);
                    Log.d("Free", title);
                    Log.d("Free", description);

                    // Kept so that postGoogleToServer can send the currency along with the
                    // purchase; the price fields above are only logged.
                    _midData.currency = price_currency_code;

                    // Asks for a buy intent for _midData.sku with an empty developer payload; the
                    // response code is logged by showGoogleStatus before it is checked.
                    Bundle buyIntentBundle = _service.getBuyIntent(3, Global.getInstance().getRootActivity().getPackageName(),
                            _midData.sku, "inapp", "");
                    int code = buyIntentBundle.getInt("RESPONSE_CODE");
                    showGoogleStatus(code);

                    if (code == 0 /* BILLING_RESPONSE_RESULT_OK */) {
                        PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
                        if(pendingIntent == null) return;
                        // Request code 1001 brings the result back through Sdk.onActivityResult to
                        // onGooglePayResult. The fill-in intent is empty, and the three zeros are
                        // the flags mask, the flag values and the extra flags.
                        Global.getInstance().getRootActivity().startIntentSenderForResult(pendingIntent.getIntentSender(), 1001, new Intent(), 0, 0, 0);
                    }
                    else{
                        if(Global.getInstance().getSdkCB() != null){
                            Global.getInstance().getSdkCB().onPayFailure(_midData.sku);
                        }
                    }
                }
            }
            else {
                if(Global.getInstance().getSdkCB() != null){
                    Global.getInstance().getSdkCB().onPayFailure(_midData.sku);
                }
            }
        }
        catch (Exception e){
            e.printStackTrace();
            if(Global.getInstance().getSdkCB() != null){
                Global.getInstance().getSdkCB().onPayFailure(_midData.sku);
            }
        }
    }

    /**
     * Handles the result of the Play purchase screen. On RESULT_OK it parses the purchase JSON,
     * stores it and its signature in _midData, then consumes the purchase on a worker thread and
     * posts it to the server. Any other result code is reported as a failure.
     */
    private void onGooglePayResult(int resultCode, Intent data){
        // A missing RESPONSE_CODE extra reads as 0.
        int responseCode = data.getIntExtra("RESPONSE_CODE", 0);
        String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
        String signature = data.getStringExtra("INAPP_DATA_SIGNATURE");
        Log.d("Free", "code: "+responseCode);
        if(signature != null){
            Log.d("Free", signature);
            Log.d("Free", purchaseData);
        }

        if (resultCode == Activity.RESULT_OK) {
            try {
                // Parsing fails here when purchaseData is missing or is not valid JSON, and the
                // JSONException is printed.
                JSONObject jo = new JSONObject(purchaseData);
                String productId = jo.getString("productId");
                String orderId = jo.getString("orderId");
                String packageName = jo.getString("packageName");
                long purchaseTime = jo.getLong("purchaseTime");
                int purchaseState = jo.getInt("purchaseState");
                String purchaseToken = jo.getString("purchaseToken");

                Log.d("Free", productId);
                Log.d("Free", orderId);
                Log.d("Free", packageName);
                Log.d("Free", purchaseTime+"");
                Log.d("Free", purchaseState+"");
                Log.d("Free", purchaseToken);

                _midData.purchaseData = purchaseData;
                _midData.signature = signature;

                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // The purchase is consumed before it is posted, so the sku can be
                            // bought again. The server post only follows when consumePurchase
                            // returns 0.
                            int r = _service.consumePurchase(3, Global.getInstance().getRootActivity().getPackageName(), purchaseToken);
                            showGoogleStatus(responseCode);
                            if(r == 0/* BILLING_RESPONSE_RESULT_OK */) {
                                Global.getInstance().showLoading();
                                // Sends the raw purchase JSON and its signature, together with the
                                // stored token, customer, server, addition and currency values, to
                                // the server; the sku and extra handed to onPaySuccess come from
                                // the server's answer.
                                _remoteDataSource.postGoogleToServer(_midData.account.getToken(),
                                        _midData.customerId,
                                        _midData.serverId,
                                        _midData.addition,
                                        _midData.currency,
                                        _midData.purchaseData,
                                        _midData.signature,
                                        new RemoteDataSourceCallback.IPostToGoogleCB(){
                                    @Override
                                    public void onSuccess(String sku, String extra){
                                        Global.getInstance().hideLoading();
                                        if(Global.getInstance().getSdkCB() != null){
                                            Global.getInstance().getSdkCB().onPaySuccess(sku, extra);
                                        }
                                    }

                                    @Override
                                    public void onFail(){
                                        // A failed post is retried once with the same data, and a
                                        // second failure reports onPayFailure.
                                        _remoteDataSource.postGoogleToServer(_midData.account.getToken(),
                                                _midData.customerId,
                                                _midData.serverId,
                                                _midData.addition,
                                                _midData.currency,
                                                _midData.purchaseData,
                                                _midData.signature,
                                                new RemoteDataSourceCallback.IPostToGoogleCB(){
                                                    @Override
                                                    public void onSuccess(String sku, String extra){
                                                        Global.getInstance().hideLoading();
                                                        if(Global.getInstance().getSdkCB() != null){
                                                            Global.getInstance().getSdkCB().onPaySuccess(sku, extra);
                                                        }
                                                    }

                                                    @Override
                                                    public void onFail(){
                                                        Global.getInstance().hideLoading();
                                                        if(Global.getInstance().getSdkCB() != null){
                                                            Global.getInstance().getSdkCB().onPayFailure(_midData.sku);
                                                        }
                                                    }
                                                });
                                    }
                                });
                            }
                        } catch (RemoteException e) {
                            e.printStackTrace();
                            // A binder error while consuming is reported as a failed payment.
                            if(Global.getInstance().getSdkCB() != null){
                                Global.getInstance().getSdkCB().onPayFailure(_midData.sku);
                            }
                        }
                    }
                }).start();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        else {
            // Any result other than RESULT_OK, such as the user leaving the Play screen, is
            // reported as a failed payment.
            Log.e("Free", "pay cancel");
            if(Global.getInstance().getSdkCB() != null){
                Global.getInstance().getSdkCB().onPayFailure(_midData.sku);
            }
        }
    }

    /**
     * Only writes a log line: code 0 is logged at debug level, codes 1 to 8 at error level, and
     * any other code logs nothing.
     */
    private void showGoogleStatus(int code){
        if(code == 0 /* BILLING_RESPONSE_RESULT_OK */){
            Log.d("Free", "启动支付");
        }
        else if(code == 1 /* BILLING_RESPONSE_RESULT_USER_CANCELED */){
            Log.e("Free", "用户取消支付");
        }
        else if(code == 2 /* BILLING_RESPONSE_RESULT_SERVICE_UNAVAILABLE */){
            Log.e("Free", "网络链接丢失");
        }
        else if(code == 3 /* BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE */){
            Log.e("Free", "Billing API 版本不受所请求类型的支持");
        }
        else if(code == 4 /* BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE */){
            Log.e("Free", "请求的商品不可以购买");
        }
        else if(code == 5 /* BILLING_RESPONSE_RESULT_DEVELOPER_ERROR */){
            Log.e("Free", "向 API 提供的参数无效。此错误也可能说明应用未在 Google Play 中针对应用内购买结算正确签署或设置，或者在清单中没有所需的权限");
        }
        else if(code == 6 /* BILLING_RESPONSE_RESULT_ERROR */){
            Log.e("Free", "API 操作期间发生致命错误");
        }
        else if(code == 7 /* BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED */){
            Log.e("Free", "由于已经拥有该商品，购买失败");
        }
        else if(code == 8 /* BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED */){
            Log.e("Free", "由于未拥有该商品，消耗失败");
        }
    }

    /**
     * Asks the server for a Mycard payment URL for the current order, then opens it in
     * SdkWebPayActivity. The server's sku and extra are passed along as the sku and order extras,
     * which onActivityResult reads back under request code 5678.
     */
    private void payMycard(){
        Global.getInstance().showLoading();
        _remoteDataSource.getMycardUrl(_midData.account.getToken(), _midData.sku, _midData.customerId, _midData.serverId, _midData.addition, new RemoteDataSourceCallback.IGetMycardUrlCB(){
            public void onSuccess(String sku, String extra, String url){
                Global.getInstance().hideLoading();
                // The activity is started through runOnUiThread, so it starts on the UI thread
                // whatever thread the server callback runs on.
                Global.getInstance().getRootActivity().runOnUiThread(new Runnable() {
                    public void run() {
                        Intent intent = new Intent();
                        intent.putExtra("url", url);
                        intent.putExtra("sku", sku);
                        intent.putExtra("order", extra);
                        intent.setClass(Global.getInstance().getRootActivity(), SdkWebPayActivity.class);
                        Global.getInstance().getRootActivity().startActivityForResult(intent, 5678);
                    }
                });
            }

            public void onFail(){
                Global.getInstance().hideLoading();
                if(Global.getInstance().getSdkCB() != null){
                    Global.getInstance().getSdkCB().onPayFailure(_midData.sku);
                }
            }
        });
    }

    /**
     * Starts SdkWebPayPalActivity directly, without asking the server first, and passes the order
     * values, the account id as uid and the app id from Config as aid. It uses request code 5800.
     */
    private void payPayPal(){
        Config config = new Config(Global.getInstance().getRootActivity());
        Intent intent = new Intent();
        intent.putExtra("sku", _midData.sku);
        intent.putExtra("cid", _midData.customerId);
        intent.putExtra("sid", _midData.serverId);
        intent.putExtra("addition", _midData.addition);
        intent.putExtra("uid", _midData.account.getId());
        intent.putExtra("aid", config.getAppId());
        intent.setClass(Global.getInstance().getRootActivity(), SdkWebPayPalActivity.class);
        Global.getInstance().getRootActivity().startActivityForResult(intent, 5800);
    }
}
