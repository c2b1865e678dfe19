/*
 * The Flutter plugin of the Cocos game view. Attaching to the engine opens the plugin channel,
 * which the controllers use to reach Dart, and registers the view factory for the platform view
 * type; the factory's LifecycleProvider answers the lifecycle of the activity attached at that
 * moment, unwrapped from the binding's HiddenLifecycleReference.
 */
package com.elroro.cocos.plugin;

import androidx.lifecycle.Lifecycle;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.embedding.engine.plugins.lifecycle.HiddenLifecycleReference;
import io.flutter.plugin.common.MethodChannel;

public class FlutterCocosPlugin implements FlutterPlugin, ActivityAware {
    public static final String CHANNEL_NAME = "flutter_cocos_plugin";
    public static final String VIEW_TYPE = "flutter_cocos_widget";

    public static MethodChannel channel;
    private Lifecycle lifecycle;

    @Override
    public void onAttachedToEngine(FlutterPluginBinding binding) {
        channel = new MethodChannel(binding.getBinaryMessenger(), CHANNEL_NAME);
        binding.getPlatformViewRegistry().registerViewFactory(VIEW_TYPE,
                new FlutterCocosWidgetFactory(binding.getBinaryMessenger(),
                        binding.getApplicationContext(), () -> lifecycle));
    }

    @Override
    public void onDetachedFromEngine(FlutterPluginBinding binding) {
        channel = null;
    }

    @Override
    public void onAttachedToActivity(ActivityPluginBinding binding) {
        lifecycle = ((HiddenLifecycleReference) binding.getLifecycle()).getLifecycle();
    }

    @Override
    public void onDetachedFromActivityForConfigChanges() {
        onDetachedFromActivity();
    }

    @Override
    public void onReattachedToActivityForConfigChanges(ActivityPluginBinding binding) {
        onAttachedToActivity(binding);
    }

    @Override
    public void onDetachedFromActivity() {
        lifecycle = null;
    }
}
