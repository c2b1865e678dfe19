/*
 * Stand-in for Flutter's PluginRegistry (the Flutter embedding is not served): the Registrar that
 * the old registerWith entry points read.
 */
package io.flutter.plugin.common;

import android.content.Context;

public interface PluginRegistry {
    interface Registrar {
        BinaryMessenger messenger();

        Context context();
    }
}
