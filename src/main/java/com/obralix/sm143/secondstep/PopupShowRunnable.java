/*
 * Holds the activity, popup and anchor view; when the handler runs it, it passes a PopupShowTask
 * to the activity's UI thread to show the popup.
 */
package com.obralix.sm143.secondstep;

import android.view.View;
import android.widget.PopupWindow;

class PopupShowRunnable implements Runnable {
    final PopupWindow window;
    final View view;
    final Home host;

    PopupShowRunnable(Home host, PopupWindow window, View view) {
        this.host = host;
        this.window = window;
        this.view = view;
    }

    @Override
    public void run() {
        host.runOnUiThread(new PopupShowTask(this));
    }
}
