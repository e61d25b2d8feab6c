/*
 * Callback interface the host app registers through Sdk.init; SdkIapProcess reports each payment
 * success or failure through it.
 */
package com.elsatia;

public interface SdkCB {
    /// 账户变更的时候需要该接口通知
    void onChangeUser(String userId, String token);
    /// 登录成功的时候需要该接口通知
    void onLoginSuccess(String userId, String token);
    /// 登录失败的时候需要该接口通知
    void onLoginFailure();

    /// 支付成功的时候需要该接口通知
    void onPaySuccess(String sku, String extra);
    /// 支付失败的时候需要该接口通知
    void onPayFailure(String sku);
}
