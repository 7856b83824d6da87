// Stand-in for the Facebook SDK's LoginButton. Sign-in is not rebuilt: a click signs in as the
// account that the system property "facebook.account" names ("First Last"), with the read
// permissions the button was given, or reports an error when no account is set.
package com.facebook.login.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.Profile;
import com.facebook.login.LoginResult;

import java.util.Arrays;
import java.util.HashSet;

public class LoginButton extends Button implements View.OnClickListener {

    private String[] readPermissions = {};
    private FacebookCallback<LoginResult> callback;

    public LoginButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(this);
    }

    public void setReadPermissions(String... permissions) {
        readPermissions = permissions;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(View v) {
        String account = System.getProperty("facebook.account", "").trim();
        if (account.isEmpty()) {
            callback.onError(new FacebookException("No account to sign in as (facebook.account)"));
            return;
        }
        String[] names = account.split("\\s+", 2);
        AccessToken token = new AccessToken(account, new HashSet<>(Arrays.asList(readPermissions)));
        AccessToken.setCurrentAccessToken(token);
        Profile.setCurrentProfile(new Profile(names[0], names.length > 1 ? names[1] : ""));
        callback.onSuccess(new LoginResult());
    }
}
