/*
 * Base for the SDK screens. It makes each one full screen with no title and records every live
 * instance in a static list so finishAllActivity can close them together. It also owns a spinner
 * progress dialog and provides toast and back-button helpers.
 */
package com.elsatia.common;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.elsatia.utils.ResourceUtil;

import java.util.ArrayList;
import java.util.List;

public class SdkBaseActivity extends Activity {

    public void addActivity(Activity activity){
        _activities.add(activity);
    }

    public void removeActivity(Activity activity){
        _activities.remove(activity);
    }

    public void finishAllActivity(){
        // The loop walks a copy, so changes to the list do not disturb it, and activities already
        // finishing are skipped.
        for(Activity activity : new ArrayList<Activity>(_activities)){
            if(!activity.isFinishing()){
                activity.finish();
            }
        }
    }

    /**
     * The list is static and shared by every subclass instance; an entry is added in onCreate and
     * removed in onDestroy.
     */
    private static List<Activity> _activities = new ArrayList<Activity>();

    private ProgressDialog _progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // The feature request has to come before any content is set; subclasses call
        // setContentView after super.onCreate, which keeps this order.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,  WindowManager.LayoutParams.FLAG_FULLSCREEN);
        addActivity(this);

        _progressDialog = new ProgressDialog(this);
        _progressDialog.setCancelable(false);
        _progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        _progressDialog.setCanceledOnTouchOutside(false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        removeActivity(this);
    }

    public void showLoading() {
        // isShowing is read on the calling thread and only the show itself is posted to the UI
        // thread.
        if(_progressDialog.isShowing()) {
            return;
        }
        runOnUiThread(new Runnable() {
            public void run() {
                _progressDialog.show();
            }
        });
    }

    public void hideLoading() {

        if(!_progressDialog.isShowing()) {
            return;
        }
        runOnUiThread(new Runnable() {
            public void run() {
                _progressDialog.dismiss();
            }
        });
    }

    public void showTip(final String msgId) {
        runOnUiThread(new Runnable() {
            public void run() {
                try {
                    // msgId is a string resource name; its resolved int id is passed to makeText,
                    // and exceptions are printed instead of thrown.
                    Toast.makeText(SdkBaseActivity.this, ResourceUtil.getStringId(SdkBaseActivity.this,msgId), Toast.LENGTH_SHORT).show();
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * This needs a layout containing sdk_toolbar_back, so it is called after setContentView, as
     * SdkCenterActivity does.
     */
    protected void watchBackBtn(){
        ImageView backBtn =findViewById(ResourceUtil.getId(this,"sdk_toolbar_back"));
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

}
