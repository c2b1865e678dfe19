/*
 * Flutter plugin that answers the ScreenChannel call isScreenStatus with the current orientation
 * of the hosting activity. Attaching to the engine registers this object as the channel handler,
 * and attaching to the activity stores the binding that the handler reads, so each reply reflects
 * the activity held at that moment.
 */
package app.screen;

import android.content.res.Configuration;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

public class ScreenPlugin implements FlutterPlugin, ActivityAware, MethodChannel.MethodCallHandler {
    private MethodChannel channel;
    private ActivityPluginBinding activityBinding;
    
    @Override
    public void onAttachedToActivity(ActivityPluginBinding binding) {
        activityBinding = binding;
    }
    
    @Override
    public void onAttachedToEngine(FlutterPluginBinding binding) {
        channel = new MethodChannel(binding.getBinaryMessenger(), "ScreenChannel");
        channel.setMethodCallHandler(this);
    }
    
    @Override
    public void onDetachedFromActivity() {
        activityBinding = null;
    }
    
    @Override
    public void onDetachedFromEngine(FlutterPluginBinding binding) {
        channel.setMethodCallHandler(null);
    }
    
    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        if (call.method.equals("isScreenStatus")) {
            // Portrait, undefined and every other non-landscape value report 0; only a landscape
            // configuration reports 1.
            boolean isLandscape = activityBinding.getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
            if (isLandscape) {
                result.success(1);
            } else {
                result.success(0);
            }
        }
    }
    
    /**
     * Leaves activityBinding untouched across a configuration change, so the earlier binding is
     * kept until the reattach replaces it with the recreated activity's.
     */
    @Override
    public void onDetachedFromActivityForConfigChanges() {
    
    }
    
    @Override
    public void onReattachedToActivityForConfigChanges(ActivityPluginBinding binding) {
        activityBinding = binding;
    }
}
