/*
 * Stand-in for Flutter's ActivityPluginBinding (the Flutter embedding is not served). Its
 * lifecycle is the hosting activity's androidx Lifecycle.
 */
package io.flutter.embedding.engine.plugins.activity;

import android.app.Activity;

import androidx.lifecycle.Lifecycle;

public interface ActivityPluginBinding {
    Activity getActivity();

    Lifecycle getLifecycle();
}
