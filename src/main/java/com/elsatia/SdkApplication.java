/*
 * Application subclass that starts AppsFlyer tracking when the app process is created, before any
 * activity runs. It reads the dev key from the af_dev_key meta-data entry in the manifest and
 * falls back to an empty string when that entry is absent.
 */
package com.elsatia;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;

import java.util.Map;

public class SdkApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();

        try {
            PackageManager pm = this.getPackageManager();
            // Without the GET_META_DATA flag the manifest meta-data Bundle is not filled in on the
            // returned ApplicationInfo.
            ApplicationInfo info = pm.getApplicationInfo(this.getPackageName(), PackageManager.GET_META_DATA);
            String afkey = info.metaData.getString("af_dev_key", "");

            AppsFlyerConversionListener conversionDataListener = new AppsFlyerConversionListener() {
                @Override
                public void onInstallConversionFailure(String errorMessage) {
                }
                @Override
                public void onInstallConversionDataLoaded(Map<String, String> conversionData) {
                }
                @Override
                public void onAppOpenAttribution(Map<String, String> attributionData) {
                }
                @Override
                public void onAttributionFailure(String errorMessage) {
                }
            };
            // The application itself is passed as the context, so tracking is tied to the process
            // and not to one activity.
            AppsFlyerLib.getInstance().startTracking(this, afkey);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }
}
