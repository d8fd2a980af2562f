/*
 * Builds a toast whose view is a padded, white-on-colour TextView, with the background colour
 * chosen from a message type.
 */
package com.app.core.util;

import android.content.Context;
import android.graphics.Color;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.obralix.sm143.R;

public class ToastUtils {
    public static final int DURATION = Toast.LENGTH_LONG;

    // type: 1 success, 2 warning, 3 error
    public static Toast makeText(Context context, String message, int duration, int type) {
        // Any type other than 1 or 2, including 0, falls to the error colour.
        int colour = type == 1 ? R.color.toast_success : type == 2 ? R.color.toast_warning : R.color.toast_error;
        TextView view = new TextView(context);
        view.setText(message);
        view.setTextColor(Color.WHITE);
        // Padding is in pixels: 32 left and right, 16 top and bottom.
        view.setPadding(32, 16, 32, 16);
        view.setBackgroundColor(ContextCompat.getColor(context, colour));
        Toast toast = Toast.makeText(context, message, duration);
        toast.setView(view);
        return toast;
    }
}
