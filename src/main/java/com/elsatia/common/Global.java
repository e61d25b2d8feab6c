/*
 * Process-wide singleton that holds the SDK callback and a weak reference to the root activity,
 * plus a progress dialog built for that activity. setRootActivity must run before getRootActivity,
 * showLoading, hideLoading or showToast, which all dereference _rootActivity. Each of the three UI
 * methods posts its work to that activity's UI thread.
 */
package com.elsatia.common;

import android.app.Activity;
import android.app.ProgressDialog;
import android.view.Gravity;
import android.widget.Toast;

import com.elsatia.SdkCB;
import com.elsatia.utils.ResourceUtil;

import java.lang.ref.WeakReference;

public class Global {

    private static  final Global instance = new Global();

    public static  Global getInstance(){
        return instance;
    }

    private SdkCB _sdkCB;
    public SdkCB getSdkCB(){
        return _sdkCB;
    }
    public void setSdkCB(SdkCB sdkCB){
         _sdkCB = sdkCB;
    }

    /**
     * The weak reference keeps the singleton from holding the activity alive; get() returns null
     * once the activity has been collected.
     */
    private WeakReference<Activity> _rootActivity;
    private ProgressDialog _progressDialog;
    public void setRootActivity(Activity activity){
        _rootActivity = new WeakReference<Activity>(activity);
        // The dialog is tied to the activity given here and recreated on each call; it cannot be
        // dismissed by back or by touching outside.
        _progressDialog = new ProgressDialog(activity);
        _progressDialog.setCancelable(false);
        _progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        _progressDialog.setCanceledOnTouchOutside(false);
    }
    public Activity getRootActivity(){
        return _rootActivity.get();
    }

    public void showLoading() {
        _rootActivity.get().runOnUiThread(new Runnable() {
            public void run() {
                // The state is checked inside the posted runnable on the UI thread, so repeated
                // calls do not show the dialog twice.
                if(_progressDialog.isShowing()) {
                    return;
                }
                _progressDialog.show();
            }
        });
    }

    public void hideLoading() {
        _rootActivity.get().runOnUiThread(new Runnable() {
            public void run() {
                if(!_progressDialog.isShowing()) {
                    return;
                }
                _progressDialog.dismiss();
            }
        });
    }

    public void showToast(final String msgId) {
        _rootActivity.get().runOnUiThread(new Runnable() {
            public void run() {
                try {
                    // msgId is a string resource name resolved through ResourceUtil; any exception
                    // while resolving or showing is printed and the toast is skipped.
                    Toast toast = Toast.makeText(_rootActivity.get(), _rootActivity.get().getString(ResourceUtil.getStringId(_rootActivity.get(),msgId)), Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.BOTTOM| Gravity.CENTER,0,0);
                    toast.show();
                }catch (Exception e){
                    e.printStackTrace();
                }

            }
        });
    }

}
