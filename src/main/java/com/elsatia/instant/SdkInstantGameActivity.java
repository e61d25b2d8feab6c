/*
 * Logs the user in with an ID typed into a text field. The submit button passes the field's
 * current text to the presenter, which runs the remote login and calls back this view to show
 * loading, show a tip or close the screens. The presenter is created, attached and started at the
 * end of onCreate.
 */
package com.elsatia.instant;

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

public class SdkInstantGameActivity extends SdkBaseActivity implements SdkInstantGameContract.View {
    private SdkInstantGameContract.Presenter _presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtil.getLayoutId(this, "activity_sdk_instant_game"));
        watchBackBtn();

        TextView center = findViewById(ResourceUtil.getId(this, "sdk_toolbar_txt"));
        center.setText(ResourceUtil.getStringId(this, "sdk_fb_instant_title"));

        final EditText editText = findViewById(ResourceUtil.getId(this, "sdk_instant_game_id"));
        Button button = findViewById(ResourceUtil.getId(this, "sdk_instant_game_submit"));
        // The text is read when the button is clicked, not when the listener is set, so the latest
        // input is sent. _presenter is assigned later in onCreate, but before the user can tap
        // anything.
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 登入
                _presenter.doInstantGameLogin(editText.getText().toString());
            }
        });

        // 初始化
        _presenter = new SdkInstantGamePresenter(
                LocalDataSource.getInstance(getApplicationContext()),
                RemoteDataSource.getInstance(new Config(this)));
        _presenter.attachView(this);
        _presenter.start();
    }
}
