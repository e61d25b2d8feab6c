/*
 * Presenter for the instant-game login screen. doInstantGameLogin sends the ID to the remote
 * FB-instant login and reports the result to the view and the host, in the same steps the other
 * login presenters use. start does nothing, and attachView must be called before any login call.
 */
package com.elsatia.instant;

import com.elsatia.common.Global;
import com.elsatia.data.Account;
import com.elsatia.data.local.LocalDataSource;
import com.elsatia.data.remote.RemoteDataSource;
import com.elsatia.data.remote.RemoteDataSourceCallback;

public class SdkInstantGamePresenter implements SdkInstantGameContract.Presenter{
    private LocalDataSource _localDataSource;
    private RemoteDataSource _remoteDataSource;
    private SdkInstantGameContract.View _view;

    SdkInstantGamePresenter(LocalDataSource localDataSource, RemoteDataSource remoteDataSource) {
        _localDataSource = localDataSource;
        _remoteDataSource = remoteDataSource;
    }

    @Override
    public void start() {

    }

    @Override
    public void attachView(SdkInstantGameContract.View view) {
        _view = view;
    }

    @Override
    public void doInstantGameLogin(String id) {
        // The ID is sent without any local check, so an empty string also goes to the remote
        // source.
        _view.showLoading();
        _remoteDataSource.doFbInstantLogin(id, new RemoteDataSourceCallback.ILoginCB() {
            @Override
            public void onSuccess(Account account) {
                _view.hideLoading();
                // The account is saved before the screens close, and the host then gets the new id
                // and token through onChangeUser.
                _localDataSource.saveAccount(account);
                _view.finishAllActivity();
                Global.getInstance().showToast("sdk_login_result_1");
                // 回調結果
                Global.getInstance().getSdkCB().onChangeUser(account.getId(), account.getToken());
            }

            @Override
            public void onFailure() {
                // On failure the loading state is cleared and a tip is shown; the screen stays
                // open.
                _view.hideLoading();
                _view.showTip("sdk_login_result_3");
            }
        });
    }
}
