/*
 * Stand-in for Flutter's DartExecutor (the Flutter embedding is not served). It is the messenger
 * between Dart and the plugins in this process: call delivers a call from Dart to the handler of
 * its channel, and each call a plugin sends reaches the DartSide that the host set.
 */
package io.flutter.embedding.engine.dart;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DartExecutor implements BinaryMessenger {
    /** What Dart does with a call from the platform. */
    public interface DartSide {
        void onPlatformCall(String channel, MethodCall call, MethodChannel.Result reply);
    }

    private final Map<String, MethodChannel.MethodCallHandler> handlers = new ConcurrentHashMap<>();
    private volatile DartSide dartSide;

    public void setDartSide(DartSide dartSide) {
        this.dartSide = dartSide;
    }

    /** Dart calls a method on a channel; false when no handler listens there. */
    public boolean call(String channel, String method, Object arguments, MethodChannel.Result reply) {
        MethodChannel.MethodCallHandler handler = handlers.get(channel);
        if (handler == null) {
            return false;
        }
        handler.onMethodCall(new MethodCall(method, arguments), reply);
        return true;
    }

    @Override
    public void send(String channel, MethodCall call, MethodChannel.Result reply) {
        DartSide side = dartSide;
        if (side != null) {
            side.onPlatformCall(channel, call, reply);
        }
    }

    @Override
    public void setMessageHandler(String channel, MethodChannel.MethodCallHandler handler) {
        if (handler == null) {
            handlers.remove(channel);
        } else {
            handlers.put(channel, handler);
        }
    }
}
