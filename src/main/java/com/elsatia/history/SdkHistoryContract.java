/*
 * MVP contract for the account-history screen: the presenter loads saved accounts into the view,
 * opens the login screen, and logs in again with a stored token.
 */
package com.elsatia.history;

import com.elsatia.common.BasePresenter;
import com.elsatia.common.BaseView;
import com.elsatia.data.Account;

import java.util.List;

public interface SdkHistoryContract {
    interface View extends BaseView {
        void showLoading();

        void hideLoading();

        void finishAllActivity();

        void showTip(String msg);

        void onLoad(List<Account> allAccounts);

        void showLogin();
    }

    interface Presenter extends BasePresenter<View> {
        void openLogin();

        void doTokenLogin(String token);
    }
}
