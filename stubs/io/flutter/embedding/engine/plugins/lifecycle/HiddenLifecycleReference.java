/*
 * Stand-in for Flutter's HiddenLifecycleReference (the Flutter embedding is not served): what
 * ActivityPluginBinding.getLifecycle() answers, wrapping the hosting activity's androidx Lifecycle.
 */
package io.flutter.embedding.engine.plugins.lifecycle;

import androidx.lifecycle.Lifecycle;

public class HiddenLifecycleReference {
    private final Lifecycle lifecycle;

    public HiddenLifecycleReference(Lifecycle lifecycle) {
        this.lifecycle = lifecycle;
    }

    public Lifecycle getLifecycle() {
        return lifecycle;
    }
}
