/*
 * Sends script messages through JsbBridge's private static callByScript, as the native engine
 * would, and records what CocosTsBridge hands on. GET_GAME_INFO calls onGameInit; a name with a
 * registered executor runs that executor with the init activity and the params; other names reach
 * onOtherTsMsg with their params.
 */
package org.elroro.cocos3.lib.bridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Activity;

import org.elroro.cocos3.lib.JsbBridge;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class CocosTsBridgeTest {
    private final List<String> heard = new ArrayList<>();

    /** As the native engine does: JsbBridge's static entry with a message from script. */
    private static void fromScript(String name, String data) throws Exception {
        Method callByScript = JsbBridge.class.getDeclaredMethod("callByScript", String.class, String.class);
        // getDeclaredMethod finds the non-public method, setAccessible lets it be invoked, and the
        // null target is for a static method.
        callByScript.setAccessible(true);
        callByScript.invoke(null, name, data);
    }

    @Test
    public void scriptMessagesReachTheGameInitTheirExecutorOrTheCallback() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        // Destroying first makes getInstance give an instance with no executors or callback left
        // from another test.
        CocosTsBridge.destroyInstance();
        CocosTsBridge bridge = CocosTsBridge.getInstance();
        bridge.addExecutor("SAVE", (act, params, callBack) -> {
            assertSame(activity, act);
            heard.add("executor " + params);
        });
        bridge.init(activity, new CocosTsBridge.CocosTsBridgeCallBack() {
            @Override
            public void onGameInit() {
                heard.add("init");
            }

            @Override
            public void onOtherTsMsg(String msg, Map<String, Object> params) {
                heard.add(msg + " " + params);
            }
        });

        fromScript("GET_GAME_INFO", "{\"params\":{}}");
        fromScript("SAVE", "{\"params\":{\"level\":3}}");
        fromScript("SCORE", "{\"params\":{\"name\":\"a\",\"list\":[1]}}");
        // Data that is not an object with "params" is dropped, after the game init is told.
        fromScript("SCORE", "{\"level\":3}");
        fromScript("SCORE", "[]");
        fromScript("GET_GAME_INFO", "none");
        // Numbers in params arrive as doubles (3 becomes 3.0, [1] becomes [1.0]). The last "init"
        // comes from the "none" data, while both malformed SCORE messages add nothing.
        assertEquals(List.of("init", "GET_GAME_INFO {}", "executor {level=3.0}",
                "SCORE {name=a, list=[1.0]}", "init"), heard);
    }
}
