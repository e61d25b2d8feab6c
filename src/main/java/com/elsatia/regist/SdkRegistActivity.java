/*
 * Registration screen. It builds its layout and views by resource name through ResourceUtil, then
 * passes the typed e-mail and password to a SdkRegistPresenter when submit is tapped. The
 * presenter is made from the shared local and remote data sources, attached to this activity as
 * its view, and then started, so its View calls come back to this screen.
 */
package com.elsatia.regist;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.elsatia.common.Config;
import com.elsatia.common.SdkBaseActivity;
import com.elsatia.data.local.LocalDataSource;
import com.elsatia.data.remote.RemoteDataSource;
import com.elsatia.utils.ResourceUtil;

// 註冊
public class SdkRegistActivity extends SdkBaseActivity implements SdkRegistContract.View {
    private SdkRegistContract.Presenter _presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtil.getLayoutId(this, "activity_sdk_user_regist"));
        watchBackBtn();

        TextView center = findViewById(ResourceUtil.getId(this, "sdk_toolbar_txt"));
        center.setText(ResourceUtil.getStringId(this, "sdk_regist_title"));

        final EditText username = findViewById(ResourceUtil.getId(this, "sdk_regist_username"));
        final EditText password = findViewById(ResourceUtil.getId(this, "sdk_regist_password"));
        Button regist = findViewById(ResourceUtil.getId(this, "sdk_regist_submit"));
        regist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener reads _presenter and both fields only when a click arrives.
                // Assigning the presenter further down in onCreate is therefore enough, because
                // clicks cannot be delivered before onCreate returns.
                _presenter.doEmailRegist(username.getText().toString(), password.getText().toString());
            }
        });

        // 初始化
        _presenter = new SdkRegistPresenter(
                LocalDataSource.getInstance(getApplicationContext()),
                RemoteDataSource.getInstance(new Config(this)));
        // attachView has to run before any doEmailRegist, because the presenter calls _view
        // without a null check.
        _presenter.attachView(this);
        _presenter.start();
    }
}
