/*
 * Drives the plugin over its method channel with FlutterHost.call and checks three outputs: each
 * call's result kind, the log lines of EffectManager and ZegoBytedEffectsVideoProcess read through
 * ShadowLog, and the calls the plugin sends back to Dart in host.dartCalls. A publish started and
 * stopped on ZegoExpressEngine is what runs the video process, and ViewportShadow records the
 * viewports its draws set. Sticker resets are timed on the main looper, which idle moves forward
 * by a given number of milliseconds.
 */
package com.zego;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.opengl.GLES20;
import android.os.Looper;

import app.host.FlutterHost;

import im.zego.zegoexpress.ZegoExpressEngine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowGLES20;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class ZegoBytedEffectsPluginTest {
    private static final String CHANNEL = "zego_byted_effects_plugin";
    /**
     * The text host.dartCalls holds for onFaceGiftPlayEnd sent on this channel with null
     * arguments.
     */
    private static final String END = CHANNEL + " onFaceGiftPlayEnd null";
    private final FlutterHost host = new FlutterHost();

    /** Records the viewport of each draw. */
    @Implements(GLES20.class)
    public static class ViewportShadow extends ShadowGLES20 {
        /**
         * Static, because Robolectric calls the static shadow method, so entries outlive a test
         * and the test that reads the list clears it first.
         */
        static final List<String> viewports = Collections.synchronizedList(new ArrayList<>());

        @Implementation
        protected static void glViewport(int x, int y, int width, int height) {
            viewports.add(x + "," + y + " " + width + "x" + height);
        }
    }

    private static List<String> logs(String tag) {
        return ShadowLog.getLogsForTag(tag).stream().map(item -> item.msg).collect(Collectors.toList());
    }

    /** Runs a call to the engine, failing rather than hanging when it does not return. */
    private static void timed(Runnable engineCall) throws Exception {
        // The call runs on its own thread so that get can give up after 10 seconds with a
        // TimeoutException, failing the test. A throw inside the call comes back wrapped in an
        // ExecutionException, and shutdownNow interrupts the thread whether or not the call ended.
        ExecutorService caller = Executors.newSingleThreadExecutor();
        try {
            caller.submit(engineCall).get(10, TimeUnit.SECONDS);
        } finally {
            caller.shutdownNow();
        }
    }

    /** Starts a publish, lets the process take its frame if it runs, stops it: the process's logs. */
    private static List<String> publish() throws Exception {
        timed(() -> ZegoExpressEngine.getEngine().startPublishingStream("s"));
        long end = System.currentTimeMillis() + 10_000;
        // Waits only while the process has logged something, time is left and EffectManager has no
        // "process" line yet. When the process logged nothing, as when it was never registered,
        // the loop ends at once and publish returns an empty list.
        while (!logs("ZegoBytedEffectsVideoProcess").isEmpty() && System.currentTimeMillis() < end
                && logs("EffectManager").stream().noneMatch(msg -> msg.startsWith("process"))) {
            Thread.sleep(10);
        }
        timed(() -> ZegoExpressEngine.getEngine().stopPublishingStream());
        return logs("ZegoBytedEffectsVideoProcess");
    }

    private void idle(long millis) {
        // Runs the main looper's tasks that fall due within this many milliseconds of its clock,
        // so idle(1999) then idle(1) lands a task set for 2000 ms exactly at the second step.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static Map<String, Object> args(Object... keysAndValues) {
        Map<String, Object> args = new HashMap<>();
        // Takes key, value pairs: args("path", "f") gives {path=f}. An odd count throws
        // ArrayIndexOutOfBoundsException, and a key that is not a String throws
        // ClassCastException.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            args.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return args;
    }

    @Test
    @Config(shadows = ViewportShadow.class)
    public void initRegistersTheProcessThatAPublishRuns() throws Exception {
        ViewportShadow.viewports.clear();
        assertEquals("success", host.call(CHANNEL, "init", null).kind);
        assertEquals(Arrays.asList("init ZegoByted", "setOutputSurface:执行到了 ", "initEffectsHelper", "dispose", "release"),
                publish());
        List<String> effects = logs("EffectManager");
        // The refusal is pinned as the first EffectManager line, yet the frames are still
        // processed after it, handed on unchanged.
        assertEquals("init: no licence, effects stay off", effects.get(0));
        assertTrue(effects.contains("process: frame 0 handed on unchanged"));
        // The frame fills the process texture, then the output.
        assertEquals(Arrays.asList("0,0 360x640", "0,0 360x640"), ViewportShadow.viewports.subList(0, 2));
    }

    @Test
    public void processingStaysOffForListedModelsAndAfterStopBeautyStreamWhateverInitFollows() throws Exception {
        // On this model the publish logs nothing from the process.
        ShadowBuild.setModel("Realme C15");
        host.call(CHANNEL, "init", null);
        assertTrue(publish().isEmpty());

        ShadowBuild.setModel("Pixel 8");
        FlutterHost other = new FlutterHost();
        other.call(CHANNEL, "init", null);
        // The second host shows that stopBeautyStream keeps processing off even through an init
        // that follows it.
        other.call(CHANNEL, "stopBeautyStream", null);
        other.call(CHANNEL, "init", null);
        assertTrue(publish().isEmpty());
    }

    private void effectCalls() {
        assertEquals("success", host.call(CHANNEL, "bytedanceSetFilter", args("path", "f")).kind);
        assertEquals("success", host.call(CHANNEL, "bytedanceUpdateFilterIntensity", args("value", 0.25)).kind);
        assertEquals("success", host.call(CHANNEL, "bytedanceUpdateComposerNodeIntensity",
                args("node", "n", "key", "k", "value", 1)).kind);
        assertEquals("success", host.call(CHANNEL, "bytedanceSetComposeNodes",
                args("nodes", Arrays.asList("a", "b"), "tag", Arrays.asList("x", "y"))).kind);
    }

    @Test
    public void effectCallsReachTheEffectManagerOnlyAfterInit() {
        effectCalls();
        // Before init every call still answers success, but none reaches EffectManager.
        assertTrue(logs("EffectManager").isEmpty());
        host.call(CHANNEL, "init", null);
        effectCalls();
        // The int 1 arrives as the float intensity 1.0, and the lists arrive as arrays printed as
        // [a, b] and [x, y].
        assertEquals(Arrays.asList("setFilter f", "updateFilterIntensity 0.25", "updateComposerNodeIntensity 1 n k 1.0",
                "setComposeNodes [a, b] [x, y]"), logs("EffectManager"));
    }

    @Test
    public void aStickerIsClearedAfterItsDurationThenDartHearsTheEnd() {
        host.call(CHANNEL, "init", null);
        assertEquals("success", host.call(CHANNEL, "bytedanceSetSticker", args("path", "s", "duration", 2)).kind);
        // A duration of 2 sets the reset at 2000 ms. After 1999 ms only the set is logged and Dart
        // has heard nothing; one more ms logs setSticker null and sends END.
        idle(1999);
        assertEquals(Collections.singletonList("setSticker s"), logs("EffectManager"));
        assertFalse(host.dartCalls.contains(END));
        idle(1);
        assertEquals(Arrays.asList("setSticker s", "setSticker null"), logs("EffectManager"));
        assertEquals(Collections.singletonList(END), host.dartCalls);

        // An empty path makes Dart hear the end at once, with no idle.
        assertEquals("success", host.call(CHANNEL, "bytedanceSetSticker", args("path", "", "duration", 2)).kind);
        assertEquals(Arrays.asList(END, END), host.dartCalls);
    }

    @Test
    public void aSecondStickerIsNotClearedByTheFirstOnesReset() {
        host.call(CHANNEL, "init", null);
        host.call(CHANNEL, "bytedanceSetSticker", args("path", "a", "duration", 2));
        idle(1000);
        host.call(CHANNEL, "bytedanceSetSticker", args("path", "b", "duration", 2));
        // Trace: a is set at 0 ms and b at 1000 ms. A's reset would fall at 2000 ms, inside this
        // idle to 2999 ms, yet nothing is cleared; b's reset at 3000 ms sends the only END.
        idle(1999);
        assertEquals(Arrays.asList("setSticker a", "setSticker b"), logs("EffectManager"));
        assertTrue(host.dartCalls.isEmpty());
        idle(1);
        assertEquals(Arrays.asList("setSticker a", "setSticker b", "setSticker null"), logs("EffectManager"));
        assertEquals(Collections.singletonList(END), host.dartCalls);
    }

    @Test
    public void disposeUnregistersTheProcessAndDropsAPendingStickerReset() throws Exception {
        host.call(CHANNEL, "init", null);
        host.call(CHANNEL, "bytedanceSetSticker", args("path", "s", "duration", 1));
        assertEquals("success", host.call(CHANNEL, "dispose", null).kind);
        // This runs well past the sticker's 1000 ms, and dispose has left no reset to fire and no
        // END for Dart.
        idle(5000);
        assertTrue(host.dartCalls.isEmpty());
        assertTrue(publish().isEmpty());
    }
}
