/*
 * Stand-in for Flutter's StandardMessageCodec (the Flutter embedding is not served). Values cross
 * the in-process channels as Java objects already, so the codec only names itself.
 */
package io.flutter.plugin.common;

public class StandardMessageCodec {
    public static final StandardMessageCodec INSTANCE = new StandardMessageCodec();
}
