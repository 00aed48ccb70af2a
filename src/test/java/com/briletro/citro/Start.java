/*
 * Prints a text dump of the login screen by walking its view tree from the window's decor view.
 */
package com.briletro.citro;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.briletro.backend.Backend;
import com.briletro.citro.Intro.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start, run by hand (its name keeps it out of the test run): brings the backend up, launches
 * LoginActivity and prints the texts it shows.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        Backend.start();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        System.out.println("LoginActivity shows:");
        print(login.getWindow().getDecorView());
    }

    /**
     * Walks depth-first, printing a parent before its children. Any TextView subclass counts, such
     * as a button, and views that are not shown, whether hidden themselves or by an ancestor, are
     * skipped along with empty texts.
     */
    private static void print(View view) {
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
