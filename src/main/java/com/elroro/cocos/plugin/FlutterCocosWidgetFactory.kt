/*
 * Turns the creation arguments sent from Dart into FlutterCocosWidgetOptions. It then builds a
 * FlutterCocosWidgetController for each platform view, passing on the messenger, app context and
 * lifecycle provider given to the factory.
 */
package com.elroro.cocos.plugin

import android.content.Context
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.StandardMessageCodec
import io.flutter.plugin.platform.PlatformView
import io.flutter.plugin.platform.PlatformViewFactory
import org.elroro.cocos3.lib.LifecycleProvider

/**
 * Builds a FlutterCocos controller, to be shown as a native widget in Flutter.
 */
class FlutterCocosWidgetFactory(
    private val binaryMessenger: BinaryMessenger,
    private val appContext: Context,
    private var lifecycleProvider: LifecycleProvider
) : PlatformViewFactory(StandardMessageCodec.INSTANCE) {

    override fun create(
        context: Context, id: Int, createArgs: Any?
    ): PlatformView {
        // Creation params, taken from flutter, which determine what content to show.
        val options = FlutterCocosWidgetOptions()

        // StandardMessageCodec decodes the arguments, and they must be a map; a null or non-map
        // value makes this cast throw.
        val params = createArgs as Map<String, Any?>
        // Each key is copied only when present, so missing keys keep the option defaults. A
        // present key with the wrong type makes its cast throw.
        if (params.containsKey("isLandscape")) {
            options.isLandscape = params["isLandscape"] as Boolean
        }

        if (params.containsKey("translucentBg")) {
            options.translucentBg = params["translucentBg"] as Boolean
        }

        if (params.containsKey("autoImmersive")) {
            options.autoImmersive = params["autoImmersive"] as Boolean
        }

        if (params.containsKey("gameId")) {
            options.gameId = params["gameId"] as Int
        }

        if (params.containsKey("androidLoadingBg")) {
            options.androidLoadingBg = params["androidLoadingBg"].toString()
        }

        // The Dart key is lowercase tskey, while the option is tsKey.
        if (params.containsKey("tskey")) {
            options.tsKey = params["tskey"].toString()
        }

        return FlutterCocosWidgetController(id, context, appContext, binaryMessenger, options, lifecycleProvider)
    }
}
