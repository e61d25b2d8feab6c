/*
 * Keeps the Facebook bind state in step with the stored account, treating an account as bound when
 * its Facebook id is non-empty. start shows the bound name, bind starts a Facebook login only for
 * an unbound account, and postBindInfo sends the id and name to the server. On success it stores
 * them and tells the view, so later calls see the account as bound.
 */
package com.elsatia.bind;

import com.elsatia.data.Account;
import com.elsatia.data.local.LocalDataSource;
import com.elsatia.data.remote.RemoteDataSource;
import com.elsatia.data.remote.RemoteDataSourceCallback;

public class SdkBindPresenter implements SdkBindContract.Presenter {

    private SdkBindContract.View _view;
    private LocalDataSource _dataSource;
    private RemoteDataSource _remoteDataSource;

    SdkBindPresenter(LocalDataSource dataSource, RemoteDataSource remoteDataSource) {
        _dataSource = dataSource;
        _remoteDataSource = remoteDataSource;
    }

    @Override
    public void attachView(SdkBindContract.View view) {
        _view = view;
    }

    @Override
    public void start() {
        Account account = _dataSource.getCurAccount();
        // For example, a stored account with an empty fbId shows nothing, while one with an fbId
        // and fbName shows that name. This assumes getFbId is not null.
        if (account != null && !account.getFbId().isEmpty()) {
            _view.onBind(account.getFbName());
        }
    }

    @Override
    public void bind() {
        Account account = _dataSource.getCurAccount();
        // When the account is already bound the tap is ignored silently. With no stored account
        // the Facebook login still starts, but postBindInfo will then drop the result.
        if (account != null && !account.getFbId().isEmpty()) {
            return;
        }

        _view.doFbLogin();
    }

    @Override
    public void postBindInfo(final String fbid, final String fbname) {
        Account account = _dataSource.getCurAccount();
        // Nothing to bind without a logged-in account, or when already bound
        if (account == null || !account.getFbId().isEmpty()) {
            return;
        }

        _view.showLoading();
        // The email is passed empty, so this call sends only the Facebook fields.
        _remoteDataSource.doBind(account.getToken(), fbid, fbname, "", new RemoteDataSourceCallback.IBindCB() {
            @Override
            public void onSuccess() {
                _view.hideLoading();
                // The Facebook fields are written into the latest stored account and saved before
                // onBind. Because of this, start and bind then treat the account as bound.
                Account localAccount = _dataSource.getCurAccount();
                localAccount.setFbId(fbid);
                localAccount.setFbName(fbname);
                _dataSource.saveAccount(localAccount);
                _view.onBind(fbname);
            }

            @Override
            public void onFailure() {
                _view.hideLoading();
                _view.showTip("sdk_bind_fail");
            }
        });
    }
}
