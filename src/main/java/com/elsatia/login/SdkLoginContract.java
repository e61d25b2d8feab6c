/*
 * MVP contract for the login screen: presenter actions for email login, third-party login and
 * fetching a URL by type, plus the view callbacks those actions drive.
 */
package com.elsatia.login;

import com.elsatia.common.BasePresenter;
import com.elsatia.common.BaseView;

public interface SdkLoginContract {
    interface View extends BaseView {
        void showLoading();

        void hideLoading();

        void finishAllActivity();

        void showTip(String msg);

        void showRegist(); // 註冊

        void showUrl(String url); // 忘記密碼
    }

    interface Presenter extends BasePresenter<View> {
        void doEmailLogin(String email, String password);

        void doFbLogin(String id, String name, int thirdPartyType, String deviceId);

        void getUrl(int type); // 忘記密碼
    }
}
