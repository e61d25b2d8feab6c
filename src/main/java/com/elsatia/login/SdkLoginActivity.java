/*
 * Login screen offering email/password login, FB login, a registration link and a forgot-password
 * link. Clicks are sent either to the presenter or to methods inherited from
 * SdkThirdPartyActivity. The FB result comes back through onFbLoginSuccess or onFbLoginFail. The
 * presenter calls back showRegist, showUrl and the shared loading and tip methods. The presenter
 * is created, attached and started last in onCreate, and the listeners only use it after the user
 * taps something.
 */
package com.elsatia.login;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.elsatia.common.Config;
import com.elsatia.common.SdkThirdPartyActivity;
import com.elsatia.data.local.LocalDataSource;
import com.elsatia.data.remote.RemoteDataSource;
import com.elsatia.regist.SdkRegistActivity;
import com.elsatia.utils.ResourceUtil;
import com.elsatia.utils.Utility;
import com.elsatia.web.SdkWebviewActivity;

// 登入
public class SdkLoginActivity extends SdkThirdPartyActivity implements SdkLoginContract.View {
    private SdkLoginContract.Presenter _presenter;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtil.getLayoutId(this,"activity_sdk_user_login"));
        watchBackBtn();

        TextView center = findViewById(ResourceUtil.getId(this, "sdk_toolbar_txt"));
        center.setText(ResourceUtil.getStringId(this,"sdk_login_title"));

        TextView registTextView = findViewById(ResourceUtil.getId(this, "sdk_login_regist"));
        registTextView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);// 底線
        TextView forgotPwTextView = findViewById(ResourceUtil.getId(this, "sdk_login_forgotpw"));
        forgotPwTextView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);// 底線
        registTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showRegist();
            }
        });
        forgotPwTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Type 2 asks the presenter for the forgot-password URL, as noted in the contract.
                // It is opened through showUrl only when the URL is not empty.
                _presenter.getUrl(2);
            }
        });

        // FB登入
        Button btnFb = findViewById(ResourceUtil.getId(this, "sdk_login_facebook"));
        btnFb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Starts the FB flow inherited from SdkThirdPartyActivity; the outcome arrives in
                // onFbLoginSuccess or onFbLoginFail.
                doFbLogin();
            }
        });

        // 登入
        final EditText username = findViewById(ResourceUtil.getId(this,"sdk_login_username"));
        final EditText password = findViewById(ResourceUtil.getId(this,"sdk_login_password"));
        Button login = findViewById(ResourceUtil.getId(this,"sdk_login_submit"));
        login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The raw field text is passed on unchanged; the presenter checks for empty values
                // and the email format.
                _presenter.doEmailLogin(username.getText().toString(), password.getText().toString());
            }
        });

        // 初始化
        _presenter = new SdkLoginPresenter(
                LocalDataSource.getInstance(getApplicationContext()),
                RemoteDataSource.getInstance(new Config(this)));
        _presenter.attachView(this);
        // attachView has to come before start and before any click, because the presenter calls
        // _view without a null check.
        _presenter.start();
    }

    @Override
    public void onFbLoginSuccess(String fbId, String fbName) {
        // FB登入成功
        String deviceId = Utility.getDeviceId(this);
        // The FB id and name are combined with this device's id. The constant 2 is passed to the
        // presenter unchanged as thirdPartyType.
        _presenter.doFbLogin(fbId, fbName, 2, deviceId);
    }

    @Override
    public void onFbLoginFail() {
        // A failed FB login shows the same tip as a failed server login.
        showTip("sdk_login_result_3");
    }

    // 打開註冊頁面
    @Override
    public void showRegist() {
        Intent intent = new Intent(this, SdkRegistActivity.class);
        startActivity(intent);
    }

    // 打開網頁
    @Override
    public void showUrl(String url) {
        Intent intent = new Intent();
        // The URL is passed to SdkWebviewActivity as an extra under the key "url".
        intent.putExtra("url", url);
        intent.setClass(this, SdkWebviewActivity.class);
        startActivity(intent);
    }
}
