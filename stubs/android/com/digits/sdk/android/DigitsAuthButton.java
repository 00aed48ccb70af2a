// Stand-in for Digits' DigitsAuthButton (Twitter Digits phone sign-in SDK): a plain dialog asks
// for the number in place of the SMS check; a number gives success, an empty one failure.
package com.digits.sdk.android;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

public class DigitsAuthButton extends Button implements View.OnClickListener {
    private int theme;
    private AuthCallback callback;

    public DigitsAuthButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(this);
    }

    public void setAuthTheme(int theme) {
        this.theme = theme;
    }

    public void setCallback(AuthCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(View v) {
        final EditText number = new EditText(getContext());
        number.setInputType(InputType.TYPE_CLASS_PHONE);
        new AlertDialog.Builder(getContext(), theme)
                .setTitle("Enter your phone number")
                .setView(number)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Any non-empty text is taken unchecked as the active session here, where
                        // Digits confirms the number by SMS code before calling success.
                        String phone = number.getText().toString().trim();
                        if (phone.isEmpty()) {
                            callback.failure(new DigitsException("No phone number given"));
                        } else {
                            DigitsSession session = new DigitsSession(phone);
                            Digits.getSessionManager().setActiveSession(session);
                            callback.success(session, phone);
                        }
                    }
                })
                .show();
    }
}
