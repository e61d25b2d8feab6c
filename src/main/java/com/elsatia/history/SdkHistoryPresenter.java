/*
 * Presenter for the history screen. start passes every locally saved account to the view.
 * openLogin simply asks the view to show login. doTokenLogin sends a stored token to the remote
 * source and reports the result to the view and the host. attachView must be called before any
 * other method, because each one uses _view without a null check.
 */
package com.elsatia.history;

import com.elsatia.common.Global;
import com.elsatia.data.Account;
import com.elsatia.data.local.LocalDataSource;
import com.elsatia.data.remote.RemoteDataSource;
import com.elsatia.data.remote.RemoteDataSourceCallback;

public class SdkHistoryPresenter implements SdkHistoryContract.Presenter{
    private LocalDataSource _localDataSource;
    private RemoteDataSource _remoteDataSource;
    private SdkHistoryContract.View _view;

    SdkHistoryPresenter(LocalDataSource localDataSource, RemoteDataSource remoteDataSource) {
        _localDataSource = localDataSource;
        _remoteDataSource = remoteDataSource;
    }

    @Override
    public void attachView(SdkHistoryContract.View view) {
        _view = view;
    }

    @Override
    public void start() {
        _view.onLoad(_localDataSource.getAllAccounts());
    }

    @Override
    public void openLogin() {
        _view.showLogin();
    }

    @Override
    public void doTokenLogin(String token) {
        // The loading indicator is shown before the request, and each callback branch hides it
        // again.
        _view.showLoading();
        _remoteDataSource.doRefreshToken(token, new RemoteDataSourceCallback.ILoginCB() {
            @Override
            public void onSuccess(Account account) {
                _view.hideLoading();
                // The refreshed account is saved locally before the screens close. The host is
                // then told about the new id and token through onChangeUser.
                _localDataSource.saveAccount(account);
                _view.finishAllActivity();
                Global.getInstance().showToast("sdk_login_result_1");
                // 回調結果
                Global.getInstance().getSdkCB().onChangeUser(account.getId(), account.getToken());
            }

            @Override
            public void onFailure() {
                _view.hideLoading();
                // On failure nothing is saved and the screen stays open, so the user can pick
                // another account.
                _view.showTip("sdk_login_result_3");
            }
        });
    }
}
