/*
 * Contract between the Facebook bind screen and its presenter: the presenter decides when to log
 * in and bind, and the view shows loading, tips and the bound name.
 */
package com.elsatia.bind;

import com.elsatia.common.BasePresenter;
import com.elsatia.common.BaseView;

public interface SdkBindContract {

    interface Presenter extends BasePresenter<View> {
        void bind();
        void postBindInfo(String fbId, String fbName);
    }

    interface View extends BaseView {
        void onBind(String fbName);
        void showLoading();
        void hideLoading();
        void showTip(String text);
        void doFbLogin();
    }
}
