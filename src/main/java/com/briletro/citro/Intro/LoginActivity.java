/*
 * The entry screen of the app. When the "_AUTHENTICATED_" flag is already stored, it forwards at
 * once without drawing anything. Otherwise its button runs the LoginManager sign-in. On success it
 * stores the profile values and the points multiplier, sets the flag, and forwards. goOn chooses
 * MainActivity or the phone check from the stored phone flag, then finishes this activity so Back
 * cannot return to it.
 */
package com.briletro.citro.Intro;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.briletro.citro.Main.MainActivity;
import com.briletro.citro.R;
import com.briletro.citro.ads.AppLaunchPrefs;
import com.facebook.login.LoginManager;

/**
 * The app's start: signs the user in with Facebook once, then goes on to the phone check until
 * the number is verified, and to MainActivity after that.
 */
public class LoginActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The return comes before setContentView, so a signed-in user never sees the login layout.
        if (AppLaunchPrefs.getBoolean(this, "_AUTHENTICATED_")) {
            goOn();
            return;
        }
        setContentView(R.layout.activity_login);
        findViewById(R.id.login_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoginManager.getInstance().logIn(LoginActivity.this, new LoginManager.Callback() {
                    @Override
                    public void onLogin(String userId, String name, String email, String token) {
                        // Other screens read these keys later. For example, "_USERNAME_" is the id
                        // that AccountTrxList sends with its history request.
                        AppLaunchPrefs.putString(getApplicationContext(), "_USERNAME_", userId);
                        AppLaunchPrefs.putString(getApplicationContext(), "_NAME_", name);
                        AppLaunchPrefs.putString(getApplicationContext(), "_EMAIL_", email);
                        AppLaunchPrefs.putString(getApplicationContext(), "_FB_TOKEN_", token);
                        // Every account converts points one to one.
                        AppLaunchPrefs.putString(getApplicationContext(), "_P2C_MULTIPLIER_", "1");
                        // The flag is written only after the profile keys. A later launch that
                        // finds the flag set therefore also finds the profile values.
                        AppLaunchPrefs.putBoolean(getApplicationContext(), "_AUTHENTICATED_", true);
                        goOn();
                    }
                });
            }
        });
    }

    private void goOn() {
        // The flag reads as false when it was never stored, so a fresh sign-in always goes on to
        // the phone check.
        boolean verified = AppLaunchPrefs.getBoolean(this, "_MOBILE_AUTHENTICATE_FLAG");
        startActivity(new Intent(this, verified ? MainActivity.class : MobileNumberAuthentication.class));
        // Finishing removes this screen from the back stack, so Back from the next screen leaves
        // the app.
        finish();
    }
}
