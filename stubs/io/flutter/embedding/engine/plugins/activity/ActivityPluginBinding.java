/*
 * Stand-in for Flutter's ActivityPluginBinding (the Flutter embedding is not served). Its
 * lifecycle is an Object, as Flutter's is: a HiddenLifecycleReference to the hosting activity's
 * androidx Lifecycle.
 */
package io.flutter.embedding.engine.plugins.activity;

import android.app.Activity;

public interface ActivityPluginBinding {
    Activity getActivity();

    Object getLifecycle();
}
