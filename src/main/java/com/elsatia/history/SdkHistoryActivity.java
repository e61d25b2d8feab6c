/*
 * Shows the accounts saved on this device as a list and lets the user log in again with one of
 * them, or go to the login screen instead. onCreate wires the back, change and list-item clicks,
 * then builds the presenter from the shared local and remote data sources and attaches itself.
 * onResume calls start, which hands the saved accounts back through onLoad, so the list is rebuilt
 * each time the screen returns to the foreground. _allAccounts must stay in the same order as the
 * adapter rows, because a row click picks its account by position.
 */
package com.elsatia.history;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.elsatia.common.Config;
import com.elsatia.common.SdkBaseActivity;
import com.elsatia.data.Account;
import com.elsatia.data.local.LocalDataSource;
import com.elsatia.data.remote.RemoteDataSource;
import com.elsatia.login.SdkLoginActivity;
import com.elsatia.utils.ResourceUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

// 帳號紀錄
public class SdkHistoryActivity extends SdkBaseActivity implements SdkHistoryContract.View {
    private SdkHistoryContract.Presenter _presenter;
    private ListView _listView;
    /**
     * Starts empty rather than null, so the size check in the item listener works before the first
     * onLoad; onLoad replaces it with the presenter's list.
     */
    private List<Account> _allAccounts = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtil.getLayoutId(this, "activity_sdk_user_history"));

        final ImageView backBtn = findViewById(ResourceUtil.getId(this, "sdk_history_back"));
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        final ImageView changeBtn = findViewById(ResourceUtil.getId(this, "sdk_history_change"));
        changeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                _presenter.openLogin();
            }
        });

        _listView = findViewById(ResourceUtil.getId(this, "sdk_history_list"));
        _listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Guards against a row position that has no matching account, such as a click that
                // arrives before _allAccounts has been refreshed.
                if (position >= _allAccounts.size()) {
                    return;
                }

                Account account = _allAccounts.get(position);
                // Only the stored token is sent; the presenter handles the loading state, the
                // local save and the closing of screens.
                _presenter.doTokenLogin(account.getToken());
            }
        });

        // 初始化
        _presenter = new SdkHistoryPresenter(
                LocalDataSource.getInstance(getApplicationContext()),
                RemoteDataSource.getInstance(new Config(this)));
        // Attaching here is enough for start, because Android always runs onCreate before
        // onResume, and start calls _view.onLoad.
        _presenter.attachView(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads on every resume. For example, after returning from SdkLoginActivity, an account
        // saved there appears in the list.
        _presenter.start();
    }

    @Override
    public void onLoad(List<Account> allAccounts) {
        // 紀錄列表
        _allAccounts = allAccounts;
        // Each row is a map whose keys "uid" and "time" match the from array given to
        // SimpleAdapter below.
        List<Map<String, Object>> data = new ArrayList<>();
        for (Account account : allAccounts) {
            Map<String, Object> item = new HashMap<>();
            String uid = "";
            // The label is chosen in order: a non-empty device id gives "Guest" with the account
            // id, otherwise a non-empty FB name gives "FB", otherwise the email is shown. An
            // account that has both a device id and an FB name is labelled Guest.
            if (!account.getDeviceId().isEmpty()) {
                uid = "Guest:  " + account.getId();
            } else if (!account.getFbName().isEmpty()) {
                uid = "FB:       " + account.getFbName();
            } else {
                uid = "Email:  " + account.getEmail();
            }
            item.put("uid", uid);
            item.put("time", account.getRegTime());

            data.add(item);
        }
        // SimpleAdapter pairs from[i] with to[i], so "uid" fills sdk_history_item_uid and "time"
        // fills sdk_history_item_time.
        final SimpleAdapter adapter = new SimpleAdapter(this, data, ResourceUtil.getLayoutId(this,"sdk_user_history_item"), new String[]{"uid", "time"}, new int[]{ResourceUtil.getId(this,"sdk_history_item_uid"), ResourceUtil.getId(this,"sdk_history_item_time")});
        // runOnUiThread lets onLoad be called from any thread while setAdapter still runs on the
        // UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                _listView.setAdapter(adapter);
            }
        });
    }

    @Override
    public void showLogin() {
        Intent intent = new Intent(this, SdkLoginActivity.class);
        // This screen stays on the back stack, so backing out of login returns here and onResume
        // refreshes the list.
        startActivity(intent);
    }
}
