/*
 * Routes messages from script to Java handlers and sends their replies back. init installs a
 * JsbBridge callback that parses each message's params object into a map, then dispatches by
 * message name to a registered TsExecutor or, failing that, to the host callback. Executors answer
 * through TsManager.sendToTs under the same name. The singleton keeps the executor table, so
 * executors must be added on the instance used by init.
 */
package org.elroro.cocos3.lib.bridge;

import android.app.Activity;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.elroro.cocos3.lib.CocosViewHolder;
import org.elroro.cocos3.lib.JsbBridge;
import org.json.JSONException;
import org.json.JSONObject;

public class CocosTsBridge {

    private final static String TAG = "CocosTsBridge";

    private static CocosTsBridge instance;
    /**
     * Keyed by message name; the table is emptied only when destroyInstance runs.
     */
    private HashMap<String, TsExecutor> mTsExecutors = new HashMap<>();

    private CocosTsBridge() {

    }

    public static void destroyInstance() {
        if (instance != null) {
            instance.mTsExecutors.clear();
            instance = null;
        }
    }

    public static CocosTsBridge getInstance() {
        if (instance == null) {
            synchronized (CocosTsBridge.class) {
                if (instance == null) {
                    instance = new CocosTsBridge();
                }
            }
        }
        return instance;
    }

    private Map<String, Object> jsonStr2Map(String jsonStr) {
        Type type = new TypeToken<Map<String, Object>>() {
        }.getType();
        Gson gson = new GsonBuilder().create();
        return gson.fromJson(jsonStr, type);
    }

    /**
     * The first executor registered for a key wins; later ones for the same key are ignored.
     */
    public void addExecutor(String key, TsExecutor executor) {
        if (!mTsExecutors.containsKey(key)) {
            mTsExecutors.put(key, executor);
        }
    }

    public void init(Activity activity, CocosTsBridgeCallBack callBack) {

        // Any earlier JsbBridge callback is replaced, so only the most recent init receives script
        // messages.
        JsbBridge.setCallback((name, data) -> {

            try {

                // Runs before the data is parsed, so game-init notification happens even if the
                // data is malformed.
                if (Objects.equals(name, "GET_GAME_INFO") && callBack != null) {
                    callBack.onGameInit();
                    CocosViewHolder.getInstance().onGameInit();
                }

                // Data must be a JSON object with a "params" object; otherwise a JSONException is
                // logged below and the message is dropped.
                String jsonStr = new JSONObject(data).getJSONObject("params").toString();
                Map<String, Object> params = jsonStr2Map(jsonStr);

                // Log messages are forwarded by reflection, and any failure is ignored, so a
                // missing logger class never breaks dispatch.
                if (Objects.equals(name, "LOG_I")) {
                    Object msg = params.get("msg");
                    if (msg != null) {
                        try {
                            Class<?> logger = Class.forName("com.quavatro.ingkee.logger.IKLog");
                            Method method = logger.getMethod("i", String.class, Object[].class);
                            method.invoke(null, "#CocosGame#", new Object[]{msg});
                        } catch (Exception ignored) {

                        }
                    }
                }

                TsExecutor tsExecutor = mTsExecutors.get(name);
                if (tsExecutor != null) {
                    // The reply keeps the incoming name, so script can match the answer to its
                    // request.
                    tsExecutor.operation(activity, params, (flag, message) -> {
                        TsManager.sendToTs(name, flag, message);
                    });
                } else {
                    if (callBack != null) {
                        callBack.onOtherTsMsg(name, params);
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

        });
    }

    /**
     * Data must be a JSON object string; it is always sent with success set to true.
     */
    public void sendDataToTs(String type, String data) {
        Map<String, Object> map = this.jsonStr2Map(data);
        TsManager.sendToTs(type, true, map);
    }

    public interface CocosTsBridgeCallBack {
        void onGameInit();

        void onOtherTsMsg(String msg, Map<String, Object> params);
    }
}
