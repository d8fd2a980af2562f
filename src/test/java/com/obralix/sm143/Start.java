package com.obralix.sm143;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obralix.sm143.firststep.Login;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The app's start under Robolectric (not a test): opens the launcher and prints what its screen shows. */
public class Start extends AppTestBase {
    @Test
    public void start() {
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        System.out.println("Screen: " + login.getClass().getSimpleName() + " - " + login.getTitle());
        print(login.getWindow().getDecorView());
    }

    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            System.out.println("  " + text.getText() + (text.getHint() == null ? "" : "[" + text.getHint() + "]"));
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
