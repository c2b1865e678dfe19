/*
 * Sends image request events to the Flutter side as calls on the "power_image/event" channel:
 * onImageEvent {event, success}. It joins the engine as a Flutter plugin; with no engine attached
 * an event has nobody to reach and is dropped.
 */
package lib.image.core.event;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;
import java.util.Map;

public class EventSender implements FlutterPlugin {

    private static final EventSender INSTANCE = new EventSender();

    private MethodChannel channel;

    public static EventSender getInstance() {
        return INSTANCE;
    }

    @Override
    public void onAttachedToEngine(FlutterPluginBinding binding) {
        channel = new MethodChannel(binding.getBinaryMessenger(), "power_image/event");
    }

    @Override
    public void onDetachedFromEngine(FlutterPluginBinding binding) {
        channel = null;
    }

    public void sendEvent(Map<String, Object> event, boolean success) {
        MethodChannel current = channel;
        if (current == null) {
            return;
        }
        Map<String, Object> arguments = new HashMap<>();
        arguments.put("event", event);
        arguments.put("success", success);
        current.invokeMethod("onImageEvent", arguments);
    }

}
