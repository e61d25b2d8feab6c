/*
 * Checks an email address and binds it to the stored account. The remote bind is called with the
 * Facebook id and name left empty. On success it writes the email into the stored account and
 * closes the view; on failure it shows a tip.
 */
package com.elsatia.bind;

import com.elsatia.data.Account;
import com.elsatia.data.local.LocalDataSource;
import com.elsatia.data.remote.RemoteDataSource;
import com.elsatia.data.remote.RemoteDataSourceCallback;
import com.elsatia.utils.Utility;

public class SdkBindEmailPresenter implements SdkBindEmailContract.Presenter {

    private SdkBindEmailContract.View _view;

    private LocalDataSource _localDataSource;
    private RemoteDataSource _remoteDataSource;

    SdkBindEmailPresenter(LocalDataSource localDataSource, RemoteDataSource remoteDataSource) {
        _localDataSource = localDataSource;
        _remoteDataSource = remoteDataSource;
    }

    @Override
    public void attachView(SdkBindEmailContract.View view) {
        _view = view;
    }

    @Override
    public void start() {
    }

    @Override
    public void doBindEmail(final String email) {
        // An empty string gets the same "not email" tip as a badly formatted one, and nothing is
        // sent.
        if (email.isEmpty() || !Utility.checkEmailFormat(email)) {
            _view.showTip("sdk_bind_email_not_email");
            return;
        }

        final Account account = _localDataSource.getCurAccount();
        // With no stored account the method returns without a tip or a loading indicator, so the
        // tap has no visible effect.
        if (account != null) {
            _view.showLoading();
            // The email is the fourth argument; SdkBindPresenter makes the same call with the
            // Facebook id and name filled in and the email empty.
            _remoteDataSource.doBind(account.getToken(), "", "", email, new RemoteDataSourceCallback.IBindCB() {
                @Override
                public void onSuccess() {
                    _view.hideLoading();
                    // The account is read again rather than reusing the earlier copy, so only the
                    // email changes on the latest stored account.
                    Account localAccount = _localDataSource.getCurAccount();
                    localAccount.setEmail(email);
                    _localDataSource.saveAccount(localAccount);
                    _view.closeView();
                }

                @Override
                public void onFailure() {
                    _view.hideLoading();
                    _view.showTip("sdk_bind_fail");
                }
            });
        }
    }
}
