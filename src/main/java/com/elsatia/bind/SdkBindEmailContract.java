/*
 * Contract between the email bind screen and its presenter, which validates and submits the
 * address and then closes the view.
 */
package com.elsatia.bind;

import com.elsatia.common.BasePresenter;
import com.elsatia.common.BaseView;

public interface SdkBindEmailContract {

    interface Presenter extends BasePresenter<View> {
        void doBindEmail(String emailAddress);
    }

    interface View extends BaseView {
        void closeView();
        void showLoading();
        void hideLoading();
        void showTip(String text);
    }
}
