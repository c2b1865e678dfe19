/*
 * Does the Flutter engine's part for the plugins, as a Flutter app runs them: under Robolectric it
 * builds the hosting activity, attaches every plugin of the project to one engine and its activity
 * as Flutter's registrant would, carries calls from "Dart" to the plugins' channels and records
 * each call that a plugin makes back to Dart.
 */
package app.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import app.screen.ScreenPlugin;
import com.zego.ZegoBytedEffectsPlugin;
import com.elroro.cocos.plugin.FlutterCocosPlugin;
import app.spine.plugin.SpinePlugin;
import io.flutter.embedding.android.FlutterActivity;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.embedding.engine.plugins.lifecycle.HiddenLifecycleReference;
import io.flutter.plugin.common.MethodChannel;
import lib.image.core.event.EventSender;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

public class FlutterHost {
    /** A reply to one call from Dart; it may arrive after the call returns. */
    public static class Reply implements MethodChannel.Result {
        public volatile String kind;
        public volatile Object value;
        private final Consumer<Reply> onArrival;

        Reply(Consumer<Reply> onArrival) {
            this.onArrival = onArrival;
        }

        @Override
        public void success(Object result) {
            arrive("success", result);
        }

        @Override
        public void error(String errorCode, String errorMessage, Object errorDetails) {
            arrive("error", errorCode + ": " + errorMessage);
        }

        @Override
        public void notImplemented() {
            arrive("notImplemented", null);
        }

        private void arrive(String kind, Object value) {
            this.value = value;
            this.kind = kind;
            if (onArrival != null) {
                onArrival.accept(this);
            }
        }

        @Override
        public String toString() {
            return kind == null ? "(no reply)" : value == null ? kind : kind + " " + value;
        }
    }

    /** Each call a plugin made to Dart, as "channel method arguments". */
    public final List<String> dartCalls = new CopyOnWriteArrayList<>();
    public final FlutterEngine engine = new FlutterEngine();
    public final List<FlutterPlugin> plugins = new ArrayList<>();
    private final ActivityController<FlutterActivity> controller;
    private Consumer<String> printer = line -> { };

    public FlutterHost() {
        controller = Robolectric.buildActivity(FlutterActivity.class).setup();
        FlutterActivity activity = controller.get();
        engine.getDartExecutor().setDartSide((channel, call, reply) -> {
            String line = channel + " " + call.method + " " + call.arguments;
            dartCalls.add(line);
            printer.accept("dart <- " + line);
        });
        plugins.add(new ScreenPlugin());
        plugins.add(EventSender.getInstance());
        plugins.add(new ZegoBytedEffectsPlugin());
        plugins.add(new FlutterCocosPlugin());
        plugins.add(new SpinePlugin());
        FlutterPlugin.FlutterPluginBinding pluginBinding =
                new FlutterPlugin.FlutterPluginBinding(RuntimeEnvironment.getApplication(), engine);
        ActivityPluginBinding activityBinding = new ActivityPluginBinding() {
            @Override
            public Activity getActivity() {
                return activity;
            }

            @Override
            public Object getLifecycle() {
                return new HiddenLifecycleReference(activity.getLifecycle());
            }
        };
        for (FlutterPlugin plugin : plugins) {
            plugin.onAttachedToEngine(pluginBinding);
            if (plugin instanceof ActivityAware) {
                ((ActivityAware) plugin).onAttachedToActivity(activityBinding);
            }
        }
    }

    public FlutterHost printingTo(Consumer<String> printer) {
        this.printer = printer;
        return this;
    }

    public FlutterActivity activity() {
        return controller.get();
    }

    /** Dart calls method on channel; the reply holds what has arrived by the time it returns. */
    public Reply call(String channel, String method, Object arguments) {
        String line = channel + " " + method + " " + arguments;
        Reply reply = new Reply(r -> printer.accept(line + " => " + r));
        if (!engine.getDartExecutor().call(channel, method, arguments, reply)) {
            printer.accept(line + " => no handler on " + channel);
        } else if (reply.kind == null) {
            printer.accept(line + " => (no reply yet)");
        }
        shadowOf(Looper.getMainLooper()).idle();
        return reply;
    }

    /**
     * Lets time pass for millis, on the main looper's clock too (so delayed posts come due),
     * running what reaches the main thread meanwhile.
     */
    public void pump(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        } while (System.currentTimeMillis() < end);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Turns the device to "land" or "port"; the activity takes the change as Flutter's does. */
    public void turn(String orientation) {
        RuntimeEnvironment.setQualifiers("+" + orientation);
        controller.configurationChange();
    }
}
