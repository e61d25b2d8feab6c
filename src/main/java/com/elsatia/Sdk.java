/*
 * Facade for the SDK, reached through one shared instance. init stores the host activity and
 * callback in Global, creates the login and purchase processes, starts the billing connection and
 * creates the Facebook event logger. init must run before any other method, because login, pay,
 * destroy, onActivityResult and trackFbAppEvent use fields that only init sets. The tracking
 * methods turn a JSON object string into an AppsFlyer value map or a Facebook parameter Bundle.
 * Storage permissions are requested and answered under request code 1002.
 */
package com.elsatia;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.appsflyer.AppsFlyerLib;
import com.facebook.appevents.AppEventsLogger;
import com.elsatia.common.Global;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Currency;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Sdk {
    /**
     * Created eagerly when the class loads, so getInstance never returns null.
     */
    private static final Sdk instance = new Sdk();

    public static Sdk getInstance(){
        return instance;
    }

    /**
     * These three fields stay null until init runs.
     */
    private SdkLoginProcess _loginProcess;
    private SdkIapProcess _iapProcess;
    private AppEventsLogger _logger;

    public void init(Activity act, SdkCB cb) {
        // Global must hold the root activity before _iapProcess.start runs, because start reads
        // the activity from Global to bind the billing service.
        Global.getInstance().setRootActivity(act);
        Global.getInstance().setSdkCB(cb);

        _loginProcess = new SdkLoginProcess();
        _iapProcess = new SdkIapProcess();
        _iapProcess.start();

        _logger = AppEventsLogger.newLogger(act);
    }

    public void login(){
        _loginProcess.doLogin();
    }

    public void pay(String sku, String customerId, int tag, String serverId, String addition) {
        _iapProcess.pay(sku, customerId, tag, serverId, addition);
    }

    public void destroy(){
        _iapProcess.destroy();
    }

    /**
     * Null intents are dropped here, so the purchase handlers can read extras from data without
     * checking it for null.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(data == null) return;

        _iapProcess.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Each top-level key of the JSON becomes a map entry and keeps its parsed type; for example
     * {"level":5,"map":"cave"} gives the map {level=5, map=cave}, with 5 kept as a number. Bad
     * JSON is caught and printed, and no event is sent.
     */
    public void trackAppsflyerEvent(String name, String json){
        Log.d("Free", "appsflyer " + name + " "+ json);

        try {
            JSONObject object = new JSONObject(json);
            Map<String, Object> values = new HashMap<String, Object>();
            Iterator<String> iterator = object.keys();
            while(iterator.hasNext()){
                String key = iterator.next();
                values.put(key, object.get(key));
            }

            AppsFlyerLib.getInstance().trackEvent(Global.getInstance().getRootActivity(), name, values);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Each known event name reads a fixed set of keys, and a missing key throws JSONException,
     * which is printed, so nothing is logged for that call. Array values such as fb_content are
     * stored as their JSON text, so [1,2] becomes the string "[1,2]".
     */
    public void trackFbAppEvent(String name, String json){
        Log.d("Free", "fb " + name + " "+ json);
        Bundle parameters = new Bundle();

        try {
            JSONObject object = new JSONObject(json);
            if(name.equals("fb_mobile_purchase")){
                parameters.putString("fb_content_type", object.getString("fb_content_type"));
                parameters.putString("fb_content", object.getJSONArray("fb_content").toString());
                // Purchases go through logPurchase instead of logEvent. The amount string is
                // parsed as a BigDecimal and the currency code is resolved with
                // Currency.getInstance, so {"amount":"4.99","fb_currency":"USD",...} logs 4.99 US
                // dollars.
                _logger.logPurchase(new BigDecimal(object.getString("amount")), Currency.getInstance(object.getString("fb_currency")), parameters);
            }
            else if(name.equals("fb_mobile_tutorial_completion")){
                parameters.putInt("fb_success", object.getInt("fb_success"));
                parameters.putString("fb_content_id", object.getString("fb_content_id"));
                parameters.putString("fb_content", object.getJSONArray("fb_content").toString());
            }
            else if(name.equals("fb_mobile_rate")) {
                parameters.putInt("fb_max_rating_value", object.getInt("fb_max_rating_value"));
                parameters.putString("fb_content_id", object.getString("fb_content_id"));
                parameters.putString("fb_content_type", object.getString("fb_content_type"));
                parameters.putString("fb_content", object.getJSONArray("fb_content").toString());
            }
            else if(name.equals("fb_mobile_search")) {
                parameters.putInt("fb_success", object.getInt("fb_success"));
                parameters.putString("fb_content_id", object.getString("fb_content_id"));
                parameters.putString("fb_content_type", object.getString("fb_content_type"));
                parameters.putString("fb_search_string", object.getString("fb_search_string"));
                parameters.putString("fb_content", object.getJSONArray("fb_content").toString());
            }
            else if(name.equals("fb_mobile_add_payment_info")) {
                parameters.putInt("fb_success", object.getInt("fb_success"));
            }
            else if(name.equals("fb_mobile_add_to_wishlist")) {
                parameters.putString("fb_content_id", object.getString("fb_content_id"));
                parameters.putString("fb_content_type", object.getString("fb_content_type"));
                parameters.putString("fb_currency", object.getString("fb_currency"));
                parameters.putString("fb_content", object.getJSONArray("fb_content").toString());
            }
            else{
                // Any other event name copies every key into the Bundle as a string read with
                // getString.
                Iterator<String> iterator = object.keys();
                while(iterator.hasNext()){
                    String key = iterator.next();
                    parameters.putString(key, object.getString(key));
                }
            }

            // The purchase event was already sent by logPurchase above, so it is skipped here to
            // avoid logging it twice.
            if(!name.equals("fb_mobile_purchase")) {
                _logger.logEvent(name, parameters);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Only the permissions not yet granted are requested, and nothing is requested when both are
     * already held. The answer arrives in onRequestPermissionsResult under code 1002.
     */
    public void requestPermissionRWStorage(Activity act){
        List<String> permissions = new ArrayList<String>();
        if (ContextCompat.checkSelfPermission(act, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        }
        if (ContextCompat.checkSelfPermission(act, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        if (!permissions.isEmpty()) {
            ActivityCompat.requestPermissions(act, permissions.toArray(new String[permissions.size()]), 1002);
        }
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults){
        // Only answers to the request made by requestPermissionRWStorage, code 1002, are looked
        // at.
        if (requestCode == 1002) {
            if (grantResults.length > 0) {
                for (int i = 0; i < grantResults.length; ++i) {
                    if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    } else {
                    }
                }
            }
        }
    }
}
