/*
 * Pairs the user-center screen's navigation callbacks with the two user actions its presenter
 * handles.
 */
package com.elsatia.center;

import com.elsatia.common.BasePresenter;
import com.elsatia.common.BaseView;

public interface SdkCenterContract {
    interface View extends BaseView {
        void showUid(String uid);
        void showBind();
        void showHistory();
        void showLogin();
        void showFbInstantGame();
    }

    interface Presenter extends BasePresenter<View> {
        void changeUser();
        void bindUser();
    }
}
