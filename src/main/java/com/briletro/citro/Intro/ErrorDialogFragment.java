/*
 * An alert dialog with a title, a message and one button. newInstance stores the text as fragment
 * arguments, so it survives the fragment being recreated. The button passes the dialog back to the
 * hosting MobileNumberAuthentication activity.
 */
package com.briletro.citro.Intro;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

/**
 * The server's refusal of a number, with one button that lets the user try again.
 */
public class ErrorDialogFragment extends DialogFragment {

    /**
     * Use this factory rather than the constructor, because onCreateDialog reads both strings from
     * arguments and a bare instance has none.
     */
    public static ErrorDialogFragment newInstance(String title, String message) {
        ErrorDialogFragment fragment = new ErrorDialogFragment();
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("message", message);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setTitle(getArguments().getString("title"))
                .setMessage(getArguments().getString("message"))
                .setPositiveButton("Try again", new DialogInterface.OnClickListener() {
                    // The host activity must be MobileNumberAuthentication. Any other host makes
                    // this cast throw ClassCastException when the button is pressed.
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ((MobileNumberAuthentication) getActivity()).restartOnCancel(dialog);
                    }
                })
                .create();
    }
}
