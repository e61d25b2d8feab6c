/*
 * Pairs the registration screen with its presenter. The presenter checks and submits the e-mail
 * and password, and it drives the view's loading indicator, tips and closing.
 */
package com.elsatia.regist;

import com.elsatia.common.BasePresenter;
import com.elsatia.common.BaseView;

public interface SdkRegistContract {
    interface View extends BaseView {
        void showLoading();

        void hideLoading();

        void finishAllActivity();

        void showTip(String msg);
    }

    interface Presenter extends BasePresenter<View> {
        void doEmailRegist(String email, String password);
    }
}
