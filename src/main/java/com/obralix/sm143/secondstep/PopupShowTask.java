/*
 * Shows the held popup centred over its anchor view, unless the host activity is already finishing
 * when the task runs.
 */
package com.obralix.sm143.secondstep;

import android.view.Gravity;

class PopupShowTask implements Runnable {
    final PopupShowRunnable runnable;

    PopupShowTask(PopupShowRunnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public void run() {
        if (!runnable.host.isFinishing())
        {
            runnable.window.showAtLocation(runnable.view, Gravity.CENTER, 0, 0);
        }
    }
}
