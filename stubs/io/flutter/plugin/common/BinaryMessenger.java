/*
 * Stand-in for Flutter's BinaryMessenger (the Flutter embedding is not served). Messages stay in
 * this process and carry MethodCalls instead of encoded bytes: setMessageHandler takes the handler
 * of a channel's calls from Dart, send carries a call from the platform to Dart.
 */
package io.flutter.plugin.common;

public interface BinaryMessenger {
    void send(String channel, MethodCall call, MethodChannel.Result reply);

    void setMessageHandler(String channel, MethodChannel.MethodCallHandler handler);
}
