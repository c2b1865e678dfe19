/*
 * Bridges the Flutter method channel "spine.texture" to native Spine playback. Attaching to the
 * engine opens the channel, and attaching to an activity supplies the context. Both must be
 * present before "create" can allocate a 720x1080 SurfaceTexture and a SpineManager keyed by its
 * texture id. "play", "stop" and "release" look that manager up by the "id" argument, and each
 * finished animation is sent back to Dart through "animationDidComplete" with its path and id.
 */
package app.spine.plugin;

import android.app.Activity;
import android.graphics.SurfaceTexture;
import android.text.TextUtils;
import android.util.LongSparseArray;

import app.spine.loader.SpineManager;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.view.TextureRegistry;

import java.util.HashMap;

/**
 * SpinePlugin that implements the flutter plugin channel
 */
public class SpinePlugin implements FlutterPlugin, ActivityAware, MethodChannel.MethodCallHandler {

    /**
     * Supplies the binary messenger for the channel and the texture registry used by "create"; it
     * is null before engine attach and after engine detach.
     */
    private FlutterPlugin.FlutterPluginBinding pluginBinding;
    /**
     * Source of the Activity handed to each SpineManager as its context; it is cleared when the
     * activity detaches.
     */
    private ActivityPluginBinding activityBinding;
    private MethodChannel channel;
    /**
     * Live managers keyed by their Flutter texture id, which is also the id Dart passes back in
     * later calls.
     */
    private final LongSparseArray<SpineManager> controllers = new LongSparseArray<>();

    /**
     * Releases each manager before clearing the map, so no player keeps its view once it has left
     * the map.
     */
    private void releaseAll() {
        for (int i = 0; i < controllers.size(); i++) {
            controllers.valueAt(i).release();
        }
        controllers.clear();
    }

    /**
     * The "id" argument arrives as an Integer and widens to the long key, so id 5 finds the entry
     * stored under 5L; the result is null when no manager holds that id.
     */
    private SpineManager findController(MethodCall call) {
        int playerId = (Integer) call.argument("id");
        return controllers.get(playerId);
    }

    @Override
    public void onAttachedToActivity(ActivityPluginBinding binding) {
        activityBinding = binding;
    }

    @Override
    public void onAttachedToEngine(FlutterPlugin.FlutterPluginBinding flutterPluginBinding) {
        pluginBinding = flutterPluginBinding;
        // The null check keeps a repeated engine attach from registering a second channel and
        // handler.
        if (channel == null) {
            channel = new MethodChannel(pluginBinding.getBinaryMessenger(), "spine.texture");
            channel.setMethodCallHandler(this);
        }
    }

    @Override
    public void onDetachedFromActivityForConfigChanges() {

    }

    @Override
    public void onDetachedFromActivity() {
        activityBinding = null;
        // Managers use the Activity as their context, so all of them are released once it is gone.
        releaseAll();
    }

    @Override
    public void onDetachedFromEngine(FlutterPlugin.FlutterPluginBinding binding) {
        if (channel != null) {
            // Removing the handler stops Dart calls from reaching this instance after the engine
            // detaches.
            channel.setMethodCallHandler(null);
            channel = null;
        }
        pluginBinding = null;
    }

    @Override
    public void onReattachedToActivityForConfigChanges(ActivityPluginBinding binding) {
        activityBinding = binding;
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        switch (call.method) {
            case "create":
                if (activityBinding != null && pluginBinding != null) {
                    // Any earlier manager is released first, so at most one player exists at a
                    // time.
                    releaseAll();
                    Activity activity = activityBinding.getActivity();
                    TextureRegistry.SurfaceTextureEntry textureEntry = pluginBinding.getTextureRegistry().createSurfaceTexture();
                    SurfaceTexture surfaceTexture = textureEntry.surfaceTexture();
                    // Every texture gets the same fixed default buffer size of 720 by 1080.
                    surfaceTexture.setDefaultBufferSize(720, 1080);
                    long textureId = textureEntry.id();
                    // The completion callback captures textureId so Dart can tell which texture
                    // finished. It checks channel because a completion can arrive after engine
                    // detach.
                    SpineManager manager = new SpineManager(activity, textureEntry, path -> {
                        if (channel != null) {
                            HashMap<String, Object> ret = new HashMap<>();
                            ret.put("path", path);
                            ret.put("id", textureId);
                            channel.invokeMethod("animationDidComplete", ret);
                        }
                    });
                    controllers.put(textureId, manager);
                    HashMap<String, Object> ret = new HashMap<>();
                    ret.put("id", textureId);
                    // Dart receives the texture id in a map under "id" and must send it back with
                    // every later call.
                    result.success(ret);
                } else {
                    result.error("handleCreate", "no activity", null);
                }
                break;

            case "play":
                SpineManager playManager = findController(call);
                if (playManager == null) {
                    result.error("handlePlay", "not found", null);
                    break;
                }

                String url = call.argument("url");
                String path = call.argument("path");
                String assetPath = call.argument("asset");

                String senderAvatar = call.argument("sender_avatar");
                String receiveAvatar = call.argument("receive_avatar");

                // Sources are tried in the order url, then path, then asset, so a call with both
                // url and asset downloads the url and ignores the asset. When all three are empty
                // nothing plays, yet success is still returned.
                if (!TextUtils.isEmpty(url)) {
                    playManager.downloadAndPlay(url, senderAvatar, receiveAvatar);
                } else if (!TextUtils.isEmpty(path)) {
                    playManager.playFromDir(path, senderAvatar, receiveAvatar);
                } else if (!TextUtils.isEmpty(assetPath)) {
                    playManager.playAsset(assetPath, senderAvatar, receiveAvatar);
                }
                result.success("");
                break;

            case "stop":
                SpineManager stopManager = findController(call);
                if (stopManager == null) {
                    result.error("handleStop", "not found", null);
                    break;
                }
                stopManager.stop();
                result.success("");
                break;

            case "release":
                SpineManager releaseManager = findController(call);
                if (releaseManager == null) {
                    result.error("handleRelease", "not found", null);
                    break;
                }
                // The manager is released before it is removed from the map, so its player stops
                // and detaches its view first.
                releaseManager.release();

                int playerId = (Integer) call.argument("id");
                controllers.remove(playerId);
                result.success("");
                break;

            default:
                result.notImplemented();
                break;
        }
    }
}
