/*
 * Writes one message to the Android info log when run; SpineView posts it to the main thread.
 */
package app.spine.view;

import android.util.Log;

public final class LogTask implements Runnable {

    public final String message;

    public LogTask(String message) {
        this.message = message;
    }

    @Override
    public final void run() {
        Log.i("SpineView", "cocoslog from C++ " + this.message);
    }
}
