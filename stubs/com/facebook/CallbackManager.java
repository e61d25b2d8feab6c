package com.facebook;

import android.content.Intent;

import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

/**
 * Stand-in for the Facebook SDK's callback manager: hands the Facebook app's answer to a login
 * (the activity result of LoginManager's request) to the callback registered for it.
 */
public class CallbackManager {
    private FacebookCallback<LoginResult> loginCallback;

    public static class Factory {
        public static CallbackManager create() {
            return new CallbackManager();
        }
    }

    public void setLoginCallback(FacebookCallback<LoginResult> callback) {
        loginCallback = callback;
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != LoginManager.REQUEST_CODE || loginCallback == null) {
            return false;
        }
        String userId = data == null ? null : data.getStringExtra(LoginManager.EXTRA_USER_ID);
        String error = data == null ? null : data.getStringExtra(LoginManager.EXTRA_ERROR);
        if (error != null) {
            loginCallback.onError(new FacebookException(error));
        } else if (resultCode != android.app.Activity.RESULT_OK || userId == null) {
            loginCallback.onCancel();
        } else {
            AccessToken token = new AccessToken(userId);
            AccessToken.setCurrentAccessToken(token);
            Profile.setCurrentProfile(new Profile(data.getStringExtra(LoginManager.EXTRA_NAME)));
            loginCallback.onSuccess(new LoginResult(token));
        }
        return true;
    }

    /** Forgets the signed-in user, as a logout does. */
    public static void clearLogin() {
        AccessToken.setCurrentAccessToken(null);
        Profile.setCurrentProfile(null);
    }
}
