/*
 * Screen that shows whether a Facebook account is bound and lets the user start binding one, with
 * the decisions left to SdkBindPresenter. onResume calls start, so the bound state is refreshed
 * each time the screen comes back. A tap on the bind row goes to the presenter, which either
 * ignores it or asks this view to run doFbLogin. The login result comes back through
 * onFbLoginSuccess or onFbLoginFail, and a success goes on to postBindInfo, which ends in onBind.
 */
package com.elsatia.bind;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elsatia.common.Config;
import com.elsatia.common.SdkThirdPartyActivity;
import com.elsatia.data.local.LocalDataSource;
import com.elsatia.data.remote.RemoteDataSource;
import com.elsatia.utils.ResourceUtil;

public class SdkBindActivity
        extends SdkThirdPartyActivity
        implements SdkBindContract.View {

    private TextView _fbStatusTextView;
    private ImageView _fbBindImageView;

    private SdkBindContract.Presenter _presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtil.getLayoutId(this, "activity_sdk_user_bind"));

        watchBackBtn();

        ((TextView)findViewById(ResourceUtil.getId(this, "sdk_toolbar_txt"))).setText(ResourceUtil.getStringId(this, "sdk_bind_title"));

        findViewById(ResourceUtil.getId(this, "sdk_bind_fb")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                _presenter.bind();
            }
        });

        // The "use" entry for the Facebook row is always hidden on this screen.
        findViewById(ResourceUtil.getId(this, "sdk_bind_fb_use")).setVisibility(View.GONE);

        _fbStatusTextView = findViewById(ResourceUtil.getId(this, "sdk_bind_fb_status"));
        _fbBindImageView = findViewById(ResourceUtil.getId(this, "sdk_bind_fb_bind"));

        // The presenter is created and attached here, before onResume calls start, because its
        // methods use the view they were given.
        _presenter = new SdkBindPresenter(LocalDataSource.getInstance(getApplicationContext()), RemoteDataSource.getInstance(new Config(this)));
        _presenter.attachView(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        _presenter.start();
    }

    @Override
    public void onBind(final String name) {
        // Called from the remote bind callback as well as from start, so the view changes are
        // posted to the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                _fbBindImageView.setVisibility(View.GONE);
                _fbStatusTextView.setText(name);
            }
        });
    }

    @Override
    public void onFbLoginFail() {
        showTip("sdk_bind_fail");
    }

    @Override
    public void onFbLoginSuccess(String fbId, String fbName) {
        // The presenter checks again that there is a stored account with no Facebook id before
        // sending anything.
        _presenter.postBindInfo(fbId, fbName);
    }
}
