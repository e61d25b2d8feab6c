/*
 * MVP contract for the instant-game login screen: one presenter action that logs in by ID, and the
 * view callbacks that action drives.
 */
package com.elsatia.instant;

import com.elsatia.common.BasePresenter;
import com.elsatia.common.BaseView;

public interface SdkInstantGameContract {
    interface View extends BaseView {
        void showLoading();

        void hideLoading();

        void finishAllActivity();

        void showTip(String msg);
    }

    interface Presenter extends BasePresenter<View> {
        void doInstantGameLogin(String id);
    }
}
