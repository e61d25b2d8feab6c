/*
 * Runs the user-center screen. onCreate sets up the layout, toolbar title and back button, wires
 * the bind and change-user buttons to the presenter, and hides the instant-game entry. It then
 * builds the presenter over the shared local data source, attaches itself, and calls start, which
 * pushes the uid text back through showUid. The presenter chooses what each tap leads to and calls
 * one of the show methods here, each of which only starts the matching activity.
 */
package com.elsatia.center;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.elsatia.bind.SdkBindActivity;
import com.elsatia.common.SdkBaseActivity;
import com.elsatia.data.local.LocalDataSource;
import com.elsatia.history.SdkHistoryActivity;
import com.elsatia.instant.SdkInstantGameActivity;
import com.elsatia.login.SdkLoginActivity;
import com.elsatia.utils.ResourceUtil;

public class SdkCenterActivity extends SdkBaseActivity implements SdkCenterContract.View{

    private SdkCenterContract.Presenter _presenter;
    private TextView _uidTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtil.getLayoutId(this,"activity_sdk_user_center"));
        watchBackBtn();
        TextView titleTextView = findViewById(ResourceUtil.getId(this,"sdk_toolbar_txt"));
        titleTextView.setText(ResourceUtil.getStringId(this,"sdk_center_title"));

        // This must be assigned before _presenter.start() below, because start calls showUid,
        // which writes to this view.
        _uidTextView = findViewById(ResourceUtil.getId(this,"sdk_center_uid_txt"));
        findViewById(ResourceUtil.getId(this,"sdk_center_bind")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               // Taps are dispatched on the UI thread after onCreate returns, so _presenter is
               // already set by the time this runs.
               _presenter.bindUser();
            }
        });

        findViewById(ResourceUtil.getId(this,"sdk_center_changeuser")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                _presenter.changeUser();
            }
        });

        View fbInstantView = findViewById(ResourceUtil.getId(this,"sdk_center_fb"));
        fbInstantView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showFbInstantGame();
            }
        });
        // The entry is hidden right after its listener is attached, so it is neither drawn nor
        // tappable while GONE.
        fbInstantView.setVisibility(View.GONE);

        _presenter = new SdkCenterPresenter(LocalDataSource.getInstance(this.getApplicationContext()));
        _presenter.attachView(this);
        _presenter.start();
    }


    @Override
    public void showUid(String uid) {
        // The uid fills the placeholder of the sdk_center_uid format string; with no current
        // account the presenter passes a single space.
        _uidTextView.setText(this.getString(ResourceUtil.getStringId(this,"sdk_center_uid"),uid));
    }

    @Override
    public void showBind() {
        Intent i = new Intent(this, SdkBindActivity.class);
        startActivity(i);
    }

    @Override
    public void showHistory() {
        Intent i = new Intent(this, SdkHistoryActivity.class);
        startActivity(i);
    }

    @Override
    public void showLogin() {
        Intent i = new Intent(this, SdkLoginActivity.class);
        startActivity(i);
    }

    @Override
    public void showFbInstantGame() {
        Intent i = new Intent(this, SdkInstantGameActivity.class);
        startActivity(i);
    }
}
