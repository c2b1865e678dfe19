/*
 * Checks the Cocos plugin's wiring through FlutterHost: attaching opens the channel and registers
 * a FlutterCocosWidgetFactory bound to the host activity's own lifecycle. Creating a view is
 * expected to read its creation options into GlobalObject, open a per-view channel and relay game
 * events to Dart. View creation ends in UnsatisfiedLinkError in this JVM, so each create is
 * asserted to throw it while the effects it had before that point are checked.
 */
package com.elroro.cocos.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import app.host.FlutterHost;

import io.flutter.plugin.platform.PlatformViewFactory;

import org.elroro.cocos3.lib.CocosHelper;
import org.elroro.cocos3.lib.GlobalObject;
import org.elroro.cocos3.lib.JsbBridge;
import org.elroro.cocos3.lib.LifecycleProvider;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class FlutterCocosPluginTest {
    @Test
    public void attachingOpensTheChannelAndRegistersTheViewFactoryWithTheActivitysLifecycle() throws Exception {
        FlutterHost host = new FlutterHost();
        assertNotNull(FlutterCocosPlugin.channel);
        PlatformViewFactory factory = host.engine.getPlatformViewRegistry().getFactory(FlutterCocosPlugin.VIEW_TYPE);
        assertTrue(factory instanceof FlutterCocosWidgetFactory);
        // The factory keeps its provider in a private field; reflection reads it to prove it wraps
        // the activity's Lifecycle instance itself, not a copy.
        Field provider = FlutterCocosWidgetFactory.class.getDeclaredField("lifecycleProvider");
        provider.setAccessible(true);
        assertSame(host.activity().getLifecycle(), ((LifecycleProvider) provider.get(factory)).getLifecycle());
    }

    /** The view's controller runs up to the game view, which needs the native engine. */
    @Test
    public void aViewTakesItsOptionsAndCarriesTheGameToDart() throws Exception {
        FlutterHost host = new FlutterHost();
        PlatformViewFactory factory = host.engine.getPlatformViewRegistry().getFactory(FlutterCocosPlugin.VIEW_TYPE);
        // View id 0 matches the flutter_cocos_plugin0 channel called below.
        assertThrows(UnsatisfiedLinkError.class, () -> factory.create(host.activity(), 0,
                Map.of("tskey", "k1", "gameId", 3, "autoImmersive", false, "androidLoadingBg", "336699")));
        assertEquals("k1", GlobalObject.getTsKey());
        // cocos#log is answered with success, while any unknown method is reported as not
        // implemented.
        assertEquals("success", host.call("flutter_cocos_plugin0", "cocos#log", null).kind);
        assertEquals("notImplemented", host.call("flutter_cocos_plugin0", "other", null).kind);

        // Two game-side events follow: a JS exception and a script message sent through the
        // private callByScript, invoked by reflection. Both reach Dart as receivedCocosMessage,
        // the exception under ON_JS_EXCEPTION with its text in msg, and the script's params object
        // as data, its number 1 decoded as 1.0.
        CocosHelper.onJsException("boom");
        Method callByScript = JsbBridge.class.getDeclaredMethod("callByScript", String.class, String.class);
        callByScript.setAccessible(true);
        callByScript.invoke(null, "SCORE", "{\"params\":{\"n\":1}}");
        assertEquals(List.of(
                "flutter_cocos_plugin receivedCocosMessage {data={msg=boom}, channelId=ON_JS_EXCEPTION}",
                "flutter_cocos_plugin receivedCocosMessage {data={n=1.0}, channelId=SCORE}"), host.dartCalls);

        // Absent keys keep the defaults; a key of the wrong type stops the view.
        assertThrows(UnsatisfiedLinkError.class, () -> factory.create(host.activity(), 1, Map.of()));
        // An empty option map puts the key back to its empty default.
        assertEquals("", GlobalObject.getTsKey());
        // gameId given as the string "3" fails the cast before the native part is reached.
        assertThrows(ClassCastException.class, () -> factory.create(host.activity(), 2, Map.of("gameId", "3")));
    }
}
