/*
 * Screen for binding an email address to the current account. The submit button passes the typed
 * text to SdkBindEmailPresenter, which checks it, calls the remote bind and calls closeView on
 * success, or shows a tip on failure. The presenter is attached and started directly in onCreate.
 */
package com.elsatia.bind;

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

public class SdkBindEmailActivity extends SdkBaseActivity implements SdkBindEmailContract.View {

    private SdkBindEmailContract.Presenter _presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtil.getLayoutId(this, "activity_sdk_user_bind_email"));

        watchBackBtn();

        ((TextView)findViewById(ResourceUtil.getId(this, "sdk_toolbar_txt"))).setText(ResourceUtil.getStringId(this, "sdk_bind_email_title"));

        final EditText emailEditText = findViewById(ResourceUtil.getId(this, "sdk_bind_email_address"));

        Button getVerifyCodeBtn = findViewById(ResourceUtil.getId(this, "sdk_bind_email_verify_code_getbtn"));
        getVerifyCodeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        Button submitBtn = findViewById(ResourceUtil.getId(this, "sdk_bind_email_submit"));
        submitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The raw text is passed without trimming, so leading or trailing spaces reach the
                // presenter's format check.
                _presenter.doBindEmail(emailEditText.getText().toString());
            }
        });

        // The presenter must be attached before the first submit tap, because doBindEmail calls
        // back into the view.
        _presenter = new SdkBindEmailPresenter(LocalDataSource.getInstance(getApplicationContext()), RemoteDataSource.getInstance(new Config(this)));
        _presenter.attachView(this);
        _presenter.start();
    }

    /**
     * Called by the presenter only after a successful bind; finishing returns to the previous
     * screen.
     */
    @Override
    public void closeView() {
        finish();
    }
}
