/*
 * Callback types through which RemoteDataSource reports each asynchronous request. Login-style
 * calls deliver an Account and payment calls deliver server order data, while IOpenThirdCB signals
 * failure with false and IGetUrlCB with an empty URL.
 */
package com.elsatia.data.remote;

import com.elsatia.data.Account;

public interface RemoteDataSourceCallback {

    interface ILoginCB {
        void onSuccess(Account account);
        void onFailure();
    }

    interface IBindCB {
        void onSuccess();
        void onFailure();
    }

    interface IOpenThirdCB {
        void onOpen(boolean result);
    }

    interface IPostToGoogleCB {
        void onSuccess(String sku, String order);
        void onFail();
    }

    interface IGetMycardUrlCB {
        void onSuccess(String sku, String order, String url);
        void onFail();
    }

    interface IGetUrlCB {
        void onGetUrl(String url);
    }

}
