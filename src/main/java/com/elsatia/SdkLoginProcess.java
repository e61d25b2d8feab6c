/*
 * Runs the SDK login and reports the result to the SDK callback in one of three ways, chosen by
 * the locally stored current account. With no stored account it logs in remotely using the device
 * id. With an expired account it refreshes the token. Otherwise it reuses the stored account
 * without any network call. Each success path shows a success toast, shows the floating window on
 * the UI thread and passes the account id and token to onLoginSuccess. The remote failure paths
 * hide the loading indicator, show a failure toast and call onLoginFailure.
 */
package com.elsatia;

import android.content.Intent;

import com.elsatia.center.SdkCenterActivity;
import com.elsatia.common.Config;
import com.elsatia.common.FloatCommonView;
import com.elsatia.common.Global;
import com.elsatia.data.Account;
import com.elsatia.data.local.LocalDataSource;
import com.elsatia.data.remote.RemoteDataSource;
import com.elsatia.data.remote.RemoteDataSourceCallback;
import com.elsatia.utils.Utility;

/** 处理sdk的登录流程*/
class SdkLoginProcess {

    /**
     * Floating entry button. It stays null until the first successful login, then is kept so that
     * later logins on this instance do not create a second window.
     */
    private FloatCommonView _floatWin;

    /**
     * The two remote paths report their result later through callbacks. The cached path calls
     * onLoginSuccess before this method returns.
     */
    void doLogin() {
        final LocalDataSource localDataSource = LocalDataSource.getInstance(Global.getInstance().getRootActivity().getApplicationContext());
        final RemoteDataSource remoteDataSource = RemoteDataSource.getInstance(new Config(Global.getInstance().getRootActivity()));
        Account localAccount = localDataSource.getCurAccount();
        if(localAccount == null) {
            Global.getInstance().showLoading();
            final String deviceId = Utility.getDeviceId(Global.getInstance().getRootActivity());
            // The device id fills three of the arguments, so a device with no stored account gets
            // a remote identity tied to that id.
            remoteDataSource.doThirdPartyLogin(deviceId, deviceId, 1, deviceId, new RemoteDataSourceCallback.ILoginCB() {
                @Override
                public void onSuccess(Account account) {
                    Global.getInstance().hideLoading();
                    // Saved before the SDK callback runs, so code that reads the current account
                    // afterwards, such as the bind presenters, sees the new one.
                    localDataSource.saveAccount(account);
                    Global.getInstance().showToast("sdk_login_result_1");

                    // The callback may not run on the UI thread, so the window is created through
                    // runOnUiThread. Because this is posted, onLoginSuccess below can run before
                    // the window appears.
                    Global.getInstance().getRootActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showFloatWindow();
                        }
                    });

                    Global.getInstance().getSdkCB().onLoginSuccess(account.getId(), account.getToken());
                }
                @Override
                public void onFailure() {
                    Global.getInstance().hideLoading();
                    Global.getInstance().showToast("sdk_login_result_3");
                    Global.getInstance().getSdkCB().onLoginFailure();
                }
            });
        }else {
            // The old token is what gets refreshed. On failure the expired account stays stored,
            // so nothing is cleared for the next login attempt.
            if (localAccount.isExpired()) {
                Global.getInstance().showLoading();
                remoteDataSource.doRefreshToken(localAccount.getToken(), new RemoteDataSourceCallback.ILoginCB() {
                    @Override
                    public void onSuccess(Account account) {
                        Global.getInstance().hideLoading();
                        localDataSource.saveAccount(account);
                        Global.getInstance().showToast("sdk_login_result_1");

                        Global.getInstance().getRootActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showFloatWindow();
                            }
                        });

                        Global.getInstance().getSdkCB().onLoginSuccess(account.getId(), account.getToken());
                    }

                    @Override
                    public void onFailure() {
                        Global.getInstance().hideLoading();
                        Global.getInstance().showToast("sdk_login_result_3");
                        Global.getInstance().getSdkCB().onLoginFailure();
                    }
                });
            } else {
                // There is no loading indicator here because nothing goes to the network; the
                // stored id and token are reported as they are.
                Global.getInstance().showToast("sdk_login_result_1");

                Global.getInstance().getRootActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showFloatWindow();
                    }
                });

                Global.getInstance().getSdkCB().onLoginSuccess(localAccount.getId(), localAccount.getToken());
            }
        }
    }


    /**
     * Returning early when a window exists makes repeated logins show the float window at most
     * once per instance.
     */
    private void showFloatWindow() {
        if (_floatWin != null) {
            return;
        }
        _floatWin = new FloatCommonView(Global.getInstance().getRootActivity(), new FloatCommonView.OnClick() {
            @Override
            public void click() {
                // Opening the center screen is posted to the UI thread because startActivity is
                // called from the click callback.
                Global.getInstance().getRootActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Global.getInstance().getRootActivity().startActivity(new Intent(Global.getInstance().getRootActivity(), SdkCenterActivity.class));
                    }
                });
            }
        });
        _floatWin.show();
    }
}
