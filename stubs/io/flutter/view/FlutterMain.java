/*
 * Stand-in for Flutter's FlutterMain (the Flutter embedding is not served): Flutter's assets lie
 * under flutter_assets/ in the app's assets.
 */
package io.flutter.view;

public class FlutterMain {
    public static String getLookupKeyForAsset(String asset) {
        return "flutter_assets/" + asset;
    }
}
