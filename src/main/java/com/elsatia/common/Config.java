/*
 * Reads the SDK's app id, app key and server URL from the manifest meta-data once, in the
 * constructor, and afterwards only hands them out through getters.
 */
package com.elsatia.common;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/** sdk的設定, 讀自AndroidManifest的meta-data */
public class Config {
    private int _appId;
    private String _appKey = "";
    private String _serverUrl = "";

    /**
     * If the package lookup fails, the trace is only printed and the object is still built, with
     * app id 0 and an empty key and URL.
     */
    public Config(Activity activity) {
        try {
            ApplicationInfo info = activity.getPackageManager().getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
            // A missing or non-integer sdk_app_id reads as 0.
            _appId = info.metaData.getInt("sdk_app_id");
            _appKey = info.metaData.getString("sdk_app_key", "");
            _serverUrl = info.metaData.getString("sdk_server_url", "");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    public int getAppId() {
        return _appId;
    }

    public String getAppKey() {
        return _appKey;
    }

    public String getServerUrl() {
        return _serverUrl;
    }
}
