/*
 * Connects the Flutter method channel "zego_byted_effects_plugin" to a
 * ZegoBytedEffectsVideoProcess, which the Express engine uses as its custom video process handler.
 * Dart must call init first. That call creates the process object, switches custom video
 * processing on or off by device model, and registers the handler. The effect calls after it only
 * forward to that object, and while it is null they answer success and do nothing. Sticker calls
 * schedule a timed reset on the main-thread handler and report back through onFaceGiftPlayEnd.
 * dispose unregisters the handler and cancels any pending reset.
 */
package com.zego;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import im.zego.zego_express_engine.internal.ZegoUtils;
import im.zego.zegoexpress.ZegoExpressEngine;
import im.zego.zegoexpress.constants.ZegoVideoBufferType;
import im.zego.zegoexpress.entity.ZegoCustomVideoProcessConfig;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry;

import java.util.List;

/** ZegobyteEffectsPlugin */
public class ZegoBytedEffectsPlugin implements FlutterPlugin, MethodChannel.MethodCallHandler {
    private static final String TAG = "ZegoBytedEffectsPlugin";
    /**
     * Only onAttachedToEngine sets this field; on the registerWith path it stays null, so
     * callOnFaceGiftPlayEnd sends nothing there.
     */
    private MethodChannel channel;
    /**
     * Null before the first init and again after dispose; every effect call checks it before
     * forwarding.
     */
    private ZegoBytedEffectsVideoProcess bytedEffectsProcess;
    /**
     * Runs the delayed sticker resets on the main looper; dispose removes every pending post.
     */
    private final Handler mUiHandler = new Handler(Looper.getMainLooper());
    private Context mContext;

    /**
     * 注册插件
     * 注意：该函数由旧版本安卓引擎使用
     */
    public static void registerWith(PluginRegistry.Registrar registrar) {
        // Legacy registration keeps the channel in a local variable, so the instance's channel
        // field is never set on this path.
        MethodChannel channel = new MethodChannel(registrar.messenger(), "zego_byted_effects_plugin");
        ZegoBytedEffectsPlugin instance = new ZegoBytedEffectsPlugin();
        instance.setFlutterContext(registrar.context());
        channel.setMethodCallHandler(instance);
    }

    /**
     * 设置上下文
     */
    private void setFlutterContext(Context applicationContext) {
        mContext = applicationContext;
    }

    /**
     * 开启/关闭自定义视频处理
     */
    private void enableCustomVideoProcessing(boolean value) {
        ZegoCustomVideoProcessConfig config = new ZegoCustomVideoProcessConfig();
        // Frames are exchanged as SurfaceTexture buffers, matching the input and output surfaces
        // the process object works with.
        config.bufferType = ZegoVideoBufferType.SURFACE_TEXTURE;
        ZegoExpressEngine.getEngine().enableCustomVideoProcessing(value, config);
        Log.i(TAG, "enableCustomVideoProcessing");
    }

    /**
     * 插件绑定
     */
    @Override
    public void onAttachedToEngine(FlutterPluginBinding flutterPluginBinding) {
        // The channel name must match the one used in registerWith and on the Dart side.
        channel = new MethodChannel(flutterPluginBinding.getFlutterEngine().getDartExecutor(), "zego_byted_effects_plugin");
        channel.setMethodCallHandler(this);

        setFlutterContext(flutterPluginBinding.getApplicationContext());
    }

    /**
     * 插件解绑
     */
    @Override
    public void onDetachedFromEngine(FlutterPluginBinding binding) {
        // Only the call handler is removed; the process object and any pending sticker reset stay
        // until Dart calls dispose.
        channel.setMethodCallHandler(null);
    }

    /**
     * 接收 Dart 层消息
     */
    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        switch (call.method) {
            case "init": {
                // A repeated init only answers success, so the handler is created and registered
                // once.
                if (bytedEffectsProcess == null) {
                    Log.i(TAG, "init");
                    bytedEffectsProcess = new ZegoBytedEffectsVideoProcess(mContext);
                    Log.i(TAG, "initaaaa" + Build.MODEL);



                    // Matching is by substring of Build.MODEL, so any model containing "Realme" is
                    // included. For matching models processing is switched off while the handler
                    // is still registered below.
                    if (Build.MODEL.contains("Redmi 6A")
                            || Build.MODEL.contains("Realme C15")
                    || Build.MODEL.contains("Xiaomi 5a")
                            || Build.MODEL.contains("Realme")
                            || Build.MODEL.contains("OPPO F5")
                            || Build.MODEL.contains("OPPO A83")
                            || Build.MODEL.contains("vivo Y69")) {
                        enableCustomVideoProcessing(false);
                    } else {
                        enableCustomVideoProcessing(true);
                    }

                    Log.e(TAG, "onMethodCall Init: " + Build.MODEL.toString());

                    // Registered after processing is enabled; the engine then drives the object's
                    // onStart, getCustomVideoProcessInputSurfaceTexture and onStop.
                    ZegoExpressEngine.getEngine().setCustomVideoProcessHandler(bytedEffectsProcess);
                }
                result.success(null);
                break;
            }
            case "stopBeautyStream": {

                // Processing is switched off but the handler and process object are kept. A later
                // init therefore skips its whole block, because bytedEffectsProcess is still
                // non-null.
                enableCustomVideoProcessing(false);


                result.success(null);
                break;
            }

            case "dispose": {
                Log.i(TAG, "dispose");

                // Unregistered before the reference is dropped, so the engine no longer calls into
                // the object.
                ZegoExpressEngine.getEngine().setCustomVideoProcessHandler(null);

                if (bytedEffectsProcess != null) {
                    bytedEffectsProcess = null;
                }

                // Drops any pending sticker reset, so onFaceGiftPlayEnd is not sent for a sticker
                // that was still playing.
                mUiHandler.removeCallbacksAndMessages(null);

                result.success(null);
                break;
            }

            case "bytedanceSetFilter": {
                String path = call.argument("path");
                if (bytedEffectsProcess != null) {
                    bytedEffectsProcess.bytedanceSetFilter(path);
                }
                result.success(null);
                break;
            }

            case "bytedanceSetSticker": {
                String path = call.argument("path");
                // duration is in seconds and is turned into milliseconds for postDelayed below;
                // for example, 3 becomes a 3000 ms delay.
                int duration = ZegoUtils.intValue(call.argument("duration"));
                // A null or empty path plays nothing and reports the end straight away.
                if (TextUtils.isEmpty(path)) {
                    callOnFaceGiftPlayEnd();
                    result.success(null);
                } else {
                    if (bytedEffectsProcess != null) {
                        bytedEffectsProcess.bytedanceSetSticker(path);
                    }

                    // When the delay ends, the sticker is cleared by passing null, and then Dart
                    // is told the play has ended. An earlier sticker's pending reset is dropped
                    // first, so it cannot clear this one.
                    mUiHandler.removeCallbacksAndMessages(null);
                    mUiHandler.postDelayed(() -> {
                        if (bytedEffectsProcess != null) {
                            bytedEffectsProcess.bytedanceSetSticker(null);
                        }

                        callOnFaceGiftPlayEnd();
                    }, duration * 1000L);
                    result.success(null);
                }
                break;
            }

            case "bytedanceUpdateComposerNodeIntensity": {
                String node = call.argument("node");
                // The Dart argument "key" is what the process object receives as its tag.
                String tag = call.argument("key");
                double value = ZegoUtils.doubleValue(call.argument("value"));
                if (bytedEffectsProcess != null) {
                    bytedEffectsProcess.bytedanceUpdateComposerNodeIntensity(node, tag, value);
                }
                result.success(null);
                break;
            }

            case "bytedanceUpdateFilterIntensity": {
                double value = ZegoUtils.doubleValue(call.argument("value"));
                if (bytedEffectsProcess != null) {
                    bytedEffectsProcess.bytedanceUpdateFilterIntensity(value);
                }
                result.success(null);
                break;
            }

            case "bytedanceSetComposeNodes": {
                List<String> nodes = call.argument("nodes");
                // The tags come from the argument named "tag". The lists are passed on in pairs
                // with the nodes.
                List<String> tags = call.argument("tag");
                if (bytedEffectsProcess != null) {
                    bytedEffectsProcess.bytedanceSetComposeNodes(nodes, tags);
                }
                result.success(null);
                break;
            }
            default:
                result.notImplemented();
                break;
        }
    }

    /**
     * 贴纸播放完毕回调
     */
    private void callOnFaceGiftPlayEnd() {
        // Null when the plugin was registered through registerWith, so no callback reaches Dart on
        // that path.
        if (channel != null) {
            channel.invokeMethod("onFaceGiftPlayEnd", null);
        }
    }
}
