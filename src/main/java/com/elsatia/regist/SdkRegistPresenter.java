/*
 * Checks the e-mail and password from the registration screen, then registers through the remote
 * data source. On success it stores the returned account, closes the SDK screens, shows a toast
 * and reports the new user to the SDK callback. On failure it shows a tip. Call attachView before
 * doEmailRegist.
 */
package com.elsatia.regist;

import com.elsatia.common.Global;
import com.elsatia.data.Account;
import com.elsatia.data.local.LocalDataSource;
import com.elsatia.data.remote.RemoteDataSource;
import com.elsatia.data.remote.RemoteDataSourceCallback;
import com.elsatia.utils.Utility;

public class SdkRegistPresenter implements SdkRegistContract.Presenter {
    private LocalDataSource _localDataSource;
    private RemoteDataSource _remoteDataSource;
    private SdkRegistContract.View _view;

    SdkRegistPresenter(LocalDataSource localDataSource, RemoteDataSource remoteDataSource) {
        _localDataSource = localDataSource;
        _remoteDataSource = remoteDataSource;
    }

    @Override
    public void start() {

    }

    @Override
    public void attachView(SdkRegistContract.View view) {
        _view = view;
    }

    @Override
    public void doEmailRegist(String email, String password) {
        // 檢查
        if (email.isEmpty()) {
            _view.showTip("sdk_login_hint_username_ok");
            return;
        } else if (!Utility.checkEmailFormat(email)) {
            _view.showTip("sdk_bind_email_not_email");
            return;
        } else if (password.isEmpty()) {
            _view.showTip("sdk_login_hint_password_ok");
            return;
        }

        // Loading is shown before the request, and both callbacks hide it first, so it never stays
        // up after a reply.
        _view.showLoading();
        _remoteDataSource.doEmailRegist(email, password, new RemoteDataSourceCallback.ILoginCB() {
            @Override
            public void onSuccess(Account account) {
                _view.hideLoading();
                // The account is saved before the app is told of the change, so the stored current
                // account already matches the id and token passed to onChangeUser.
                _localDataSource.saveAccount(account);
                _view.finishAllActivity();
                Global.getInstance().showToast("sdk_login_result_1");
                // 回調結果
                Global.getInstance().getSdkCB().onChangeUser(account.getId(), account.getToken());
            }

            @Override
            public void onFailure() {
                _view.hideLoading();
                _view.showTip("sdk_login_result_3");
            }
        });
    }
}
