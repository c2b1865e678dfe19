/*
 * The app's Application: it hands its context to GlobalContext before anything else runs.
 */
package app;

import android.app.Application;

import com.quavatro.ingkee.base.utils.GlobalContext;

public class MainApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        GlobalContext.setAppContext(this);
    }
}
