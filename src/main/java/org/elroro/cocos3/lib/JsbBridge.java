/*
 * Two-way string channel with script: sendToScript hands a name and optional data to native code,
 * and native code calls callByScript to reach the registered callback.
 */
package org.elroro.cocos3.lib;

public class JsbBridge {

    public interface ICallback{
        void onScript(String name, String data);
    }

    private static ICallback callback;

    private static void callByScript(String name, String data){
        if(callback != null){
            callback.onScript(name, data);
        }
    }

    public static void sendToScript(String name, String data){
        nativeSendToScript(name, data);
    }

    /**
     * Replaces any earlier callback; only one listener is held at a time.
     */
    public static void setCallback(ICallback scriptCallback){
        callback = scriptCallback;
    }

    public static void sendToScript(String name){
        nativeSendToScript(name, null);
    }

    private static native void nativeSendToScript(String name, String data);
}
