// Stand-in for Facebook's LoginManager (Facebook SDK login): a plain form asks for the name and
// email in place of Facebook's dialog.
package com.facebook.login;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.InputType;
import android.widget.EditText;
import android.widget.LinearLayout;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class LoginManager {

    /** What Facebook tells the app about a signed-in account. */
    public interface Callback {
        void onLogin(String userId, String name, String email, String token);
    }

    private static LoginManager instance;
    private String token;

    public static synchronized LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    /** Shows the form; a name and an email sign in, the account id follows from the email. */
    public void logIn(Activity activity, final Callback callback) {
        LinearLayout form = new LinearLayout(activity);
        form.setOrientation(LinearLayout.VERTICAL);
        final EditText name = new EditText(activity);
        name.setHint("Name");
        final EditText email = new EditText(activity);
        email.setHint("Email");
        email.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        form.addView(name);
        form.addView(email);
        new AlertDialog.Builder(activity)
                .setTitle("Log in with Facebook")
                .setView(form)
                .setPositiveButton("Log in", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String mail = email.getText().toString().trim().toLowerCase();
                        // Empty fields and Cancel call back nothing here, where Facebook's
                        // FacebookCallback gets onCancel.
                        if (mail.isEmpty() || name.getText().toString().trim().isEmpty()) {
                            return;
                        }
                        String id = String.valueOf(UUID.nameUUIDFromBytes(mail.getBytes(StandardCharsets.UTF_8))
                                .getMostSignificantBits() & Long.MAX_VALUE);
                        synchronized (LoginManager.this) {
                            token = UUID.randomUUID().toString();
                        }
                        callback.onLogin(id, name.getText().toString().trim(), mail, token);
                    }
                })
                .setNegativeButton("Cancel", null)
                .show();
    }

    /**
     * Clears only this token; Facebook's logOut also clears the current AccessToken and Profile.
     */
    public synchronized void logOut() {
        token = null;
    }
}
