/*
 * Presenter for the login screen. doEmailLogin checks the input locally before calling the remote
 * source. doFbLogin forwards the third-party data without checking it. getUrl fetches a URL by
 * type and opens it in the view. Both login paths handle the result the same way: hide loading,
 * save the account, close the screens, show a toast and notify the host callback. attachView must
 * be called first, because every method uses _view without a null check.
 */
package com.elsatia.login;

import com.elsatia.common.Global;
import com.elsatia.data.Account;
import com.elsatia.data.local.LocalDataSource;
import com.elsatia.data.remote.RemoteDataSource;
import com.elsatia.data.remote.RemoteDataSourceCallback;
import com.elsatia.utils.Utility;

public class SdkLoginPresenter implements SdkLoginContract.Presenter{
    private LocalDataSource _localDataSource;
    private RemoteDataSource _remoteDataSource;
    private SdkLoginContract.View _view;

    SdkLoginPresenter(LocalDataSource localDataSource, RemoteDataSource remoteDataSource) {
        _localDataSource = localDataSource;
        _remoteDataSource = remoteDataSource;
    }

    @Override
    public void start() {

    }

    @Override
    public void attachView(SdkLoginContract.View view) {
        _view = view;
    }

    @Override
    public void doFbLogin(String id, String name, int thirdPartyType, String deviceId) {
        // The id, name, type and device id are sent exactly as received from the activity, with no
        // local checks.
        _view.showLoading();
        _remoteDataSource.doThirdPartyLogin(id, name, thirdPartyType, deviceId, new RemoteDataSourceCallback.ILoginCB() {
            @Override
            public void onSuccess(Account account) {
                _view.hideLoading();
                // On success the account is saved locally before the screens close, then the host
                // receives the new id and token.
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

    @Override
    public void doEmailLogin(String email, String password) {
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

        // The loading indicator is shown only after the checks pass, so a rejected input never
        // shows it.
        _view.showLoading();
        _remoteDataSource.doEmailLogin(email, password, new RemoteDataSourceCallback.ILoginCB() {
            @Override
            public void onSuccess(Account account) {
                _view.hideLoading();
                // The save comes before finishAllActivity, so the account is already stored when
                // the host's onChangeUser runs.
                _localDataSource.saveAccount(account);
                _view.finishAllActivity();
                Global.getInstance().showToast("sdk_login_result_1");
                // 回調結果
                Global.getInstance().getSdkCB().onChangeUser(account.getId(), account.getToken());
            }

            @Override
            public void onFailure() {
                _view.hideLoading();
                // On failure no account is saved and the screen stays open.
                _view.showTip("sdk_login_result_3");
            }
        });
    }

    @Override
    public void getUrl(int type) {
        _view.showLoading();
        _remoteDataSource.getUrl(type, new RemoteDataSourceCallback.IGetUrlCB() {
            @Override
            public void onGetUrl(String url) {
                // hideLoading runs before the empty check, so the indicator is cleared even when
                // no URL is returned.
                _view.hideLoading();
                // An empty URL is ignored silently: no page opens and no tip is shown.
                if (url.isEmpty()) {
                    return;
                }

                _view.showUrl(url);
            }
        });
    }
}
