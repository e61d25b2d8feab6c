/*
 * Adds Facebook login on top of the base activity. onCreate creates a callback manager and
 * registers this activity with LoginManager, onActivityResult forwards results to that manager,
 * and the SDK then calls onSuccess, onCancel or onError. doFbLogin starts the flow, and every
 * outcome ends in onFbLoginSuccess or onFbLoginFail, empty hooks here for subclasses to override.
 */
package com.elsatia.common;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.Profile;
import com.facebook.ProfileTracker;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.util.Arrays;

public class SdkThirdPartyActivity extends SdkBaseActivity implements FacebookCallback<LoginResult> {

    private CallbackManager _fbCallbackManager;
    private ProfileTracker mProfileTracker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must run before doFbLogin, because the login result only reaches this activity
        // through this manager.
        _fbCallbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(_fbCallbackManager, this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Without this forwarding, none of the Facebook callbacks below would fire.
        _fbCallbackManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onSuccess(LoginResult loginResult) {
        final AccessToken accessToken = AccessToken.getCurrentAccessToken();
        // Success counts only when a current, unexpired token exists; otherwise it is reported as
        // a failure.
        boolean isLoggedIn = accessToken != null && !accessToken.isExpired();
        if(isLoggedIn){
        if (Profile.getCurrentProfile() == null) {
            // profile not loaded yet: wait for it before reporting success
            mProfileTracker = new ProfileTracker() {
                @Override
                protected void onCurrentProfileChanged(Profile old, Profile newProfile) {
                    Log.v("facebook - profile", newProfile.getFirstName());
                    // Tracking stops after the first profile change, so later changes do not
                    // report success again.
                    mProfileTracker.stopTracking();
                    // A null profile name is passed on as the literal text "null".
                    onFbLoginSuccess(accessToken.getUserId(),newProfile.getName() == null?"null":newProfile.getName());
                }
            };
            mProfileTracker.startTracking();
        } else {
            Profile profile = Profile.getCurrentProfile();
            Log.v("facebook - profile", profile.getFirstName());
            onFbLoginSuccess(accessToken.getUserId(),profile.getName() == null?"null":profile.getName());
        }
        }else{
            onFbLoginFail();
        }
    }

    @Override
    public void onCancel() {
        onFbLoginFail();
    }

    @Override
    public void onError(FacebookException exception) {
        Log.d("Free", exception.getMessage());
        onFbLoginFail();
    }

    public void doFbLogin(){

        if (AccessToken.getCurrentAccessToken() != null) {
            // An existing token is logged out first, so each call starts a fresh login.
            LoginManager.getInstance().logOut();
        }
        // Only the public_profile read permission is requested.
        LoginManager.getInstance().logInWithReadPermissions(
                this, Arrays.asList("public_profile"));
    }

    public void onFbLoginFail(){

    }

    public void onFbLoginSuccess(String fbId,String fbName){

    }
}
