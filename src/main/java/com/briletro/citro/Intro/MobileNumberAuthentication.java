/*
 * Lets the user verify a phone number with a Digits auth button and then registers that number
 * with the backend. On a Digits success the number is saved to prefs, encrypted and encoded into a
 * request, and posted under the stored username with a timestamp pair. The reply is decrypted and
 * parsed as JSON. A "Success" reply sets the mobile authentication flag and opens MainActivity,
 * while "Failure" clears the Digits session and shows the server's message in an error dialog.
 * Pressing back clears the saved login and returns to LoginActivity.
 */
package com.briletro.citro.Intro;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.Toast;

import cz.msebera.android.httpclient.Header;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.digits.sdk.android.AuthCallback;
import com.digits.sdk.android.Digits;
import com.digits.sdk.android.DigitsAuthButton;
import com.digits.sdk.android.DigitsException;
import com.digits.sdk.android.DigitsSession;
import com.briletro.citro.Main.MainActivity;
import com.briletro.citro.R;
import com.briletro.citro.ads.AdTrackRequest;
import com.briletro.citro.ads.AppLaunchPrefs;
import com.briletro.citro.ads.Crypto;
import com.facebook.login.LoginManager;
import com.parse.ParseUser;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class MobileNumberAuthentication extends AppCompatActivity {

    /**
     * Shown when the request is sent and closed by the response handlers; it is reassigned on each
     * Digits success.
     */
    private ProgressDialog progressDialog;

    /**
     * Holds the "message" field of the latest reply; showAuthError reads it, so it must be set
     * before that call.
     */
    String authMessage;

    /**
     * Assigned in the Digits success callback from Crypto.getInstance(), not in onCreate.
     */
    private Crypto cipher;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mobile_number_authentication);

        DigitsAuthButton digitsButton = (DigitsAuthButton) findViewById(R.id.auth_button);

        digitsButton.setAuthTheme(R.style.CustomDigitsTheme);
        digitsButton.setText("VERIFY YOUR DEVICE");

        digitsButton.setCallback(new AuthCallback() {

            @Override
            public void success(DigitsSession session, String phoneNumber) {

                // The number is stored before the server has accepted it.
                AppLaunchPrefs.putString(MobileNumberAuthentication.this.getApplicationContext(),
                        "_MOBILE_NUMBER_", phoneNumber);

                RequestParams params = new RequestParams();
                params.put("phoneNumber", phoneNumber);

                cipher = Crypto.getInstance();
                // The ciphertext is made from the params before "json" is added, so it covers only
                // phoneNumber; the request then carries both the plain phoneNumber and the json
                // field.
                String encryptedParams = cipher.encrypt(params.toString());

                // One clock reading feeds both URL segments, the raw value and its encodeTime hash, so
                // the two always agree.
                long currentTimeStamp = System.currentTimeMillis();
                // Read from prefs and used as a path segment of the URL.
                final String username = AppLaunchPrefs.getString(MobileNumberAuthentication.this.getApplicationContext(), "_USERNAME_");

                params.put("json", cipher.encode(encryptedParams));
                final AdTrackRequest adTrackRequest = new AdTrackRequest();

                progressDialog = ProgressDialog.show(MobileNumberAuthentication.this,
                        "", "Loading. Please wait...", true);

                // Path order is username, then the encodeTime value, then the raw millisecond
                // timestamp.
                adTrackRequest.post("https://v2api.rewards.example/users/updatemobileno/" + username + "/" +
                        AppLaunchPrefs.encodeTime(currentTimeStamp) + "/" + currentTimeStamp, params, new AsyncHttpResponseHandler() {

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        try {
                            // The body is read as UTF-8 text before decryption, since decrypt
                            // takes a String.
                            String encryptedBody = new String(responseBody, "UTF-8");
                            String decryptedResponse = adTrackRequest.decrypt(encryptedBody);
                            JSONObject jsonResponse = new JSONObject(decryptedResponse);

                            // getString throws JSONException if either field is missing, which the
                            // catch below handles.
                            String responseTxt = jsonResponse.getString("response");
                            authMessage = jsonResponse.getString("message");

                            // Only the exact strings "Success" and "Failure" are acted on.
                            if (responseTxt.equals("Success")) {
                                AppLaunchPrefs.putBoolean(getApplicationContext(), "_MOBILE_AUTHENTICATE_FLAG", true);

                                Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                                startActivity(intent);
                                progressDialog.dismiss();
                                // Finishing removes this screen, so back from MainActivity does
                                // not return here.
                                finish();
                            }

                            else if (responseTxt.equals("Failure")) {
                                // Clearing the session makes the next tap start a fresh Digits
                                // verification.
                                Digits.getSessionManager().clearActiveSession();
                                showAuthError();
                                progressDialog.dismiss();
                            }

                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        } catch (JSONException e) {
                            // A reply that does not decode or lacks a field closes the dialog, so
                            // the number can be sent again.
                            progressDialog.dismiss();
                            Toast.makeText(getApplicationContext(), "Error processing. Please try again.", Toast.LENGTH_SHORT).show();
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                        Log.e("FailedToSend mobNumber", "response:" + errorResponse);
                        progressDialog.dismiss();
                        // The HTTP status code is shown in brackets so the user can report it.
                        Toast.makeText(getApplicationContext(), "Error processing. Please try again. [" + statusCode + "]", Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
                });
            }

            @Override
            public void failure(DigitsException exception) {
                Log.e("Digits", "Sign in with Digits failure", exception);

                // Launches a new copy of this screen after the Digits error is logged.
                Intent intent = new Intent(getApplicationContext(), MobileNumberAuthentication.class);
                startActivity(intent);
            }
        });
    }

    @Override
    public void onBackPressed() {

        // Back on this screen logs the user out of Facebook and Parse and blanks the stored
        // credentials instead of leaving the app.
        AppLaunchPrefs.putBoolean(getApplicationContext(), "_AUTHENTICATED_", false);

        LoginManager.getInstance().logOut();
        ParseUser.logOut();

        AppLaunchPrefs.putString(getApplicationContext(), "_USERNAME_", "");
        AppLaunchPrefs.putString(getApplicationContext(), "_PASSWORD_", "");
        AppLaunchPrefs.putString(getApplicationContext(), "_NAME_", "");
        AppLaunchPrefs.putString(getApplicationContext(), "_EMAIL_", "");
        AppLaunchPrefs.putString(getApplicationContext(), "_FB_TOKEN_", "");

        Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * Shows authMessage in an ErrorDialogFragment under the tag "dialog".
     */
    void showAuthError() {
        ErrorDialogFragment errorDialogFragment = ErrorDialogFragment.newInstance("Authentication Error",
                authMessage);
        errorDialogFragment.show(getFragmentManager(), "dialog");
    }

    /**
     * Starts a new instance of this screen and then cancels the given dialog.
     */
    public void restartOnCancel(DialogInterface dialog){

        Intent intent = new Intent(getApplicationContext(), MobileNumberAuthentication.class);
        startActivity(intent);
        dialog.cancel();
    }
}
