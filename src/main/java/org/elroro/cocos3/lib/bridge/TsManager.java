/*
 * Wraps a reply in success, platform and data fields, serializes it with GsonUtils, and sends it
 * to script under the operation name.
 */
package org.elroro.cocos3.lib.bridge;

import java.util.HashMap;
import java.util.Map;

import org.elroro.cocos3.lib.JsbBridge;

public class TsManager {

    private final static String TAG = "TsManager";

    public static void sendToTs(String operation, boolean success, Map<String, Object> msg) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("success", success);
        map.put("platform", "android");
        map.put("data", msg);
        JsbBridge.sendToScript(operation, GsonUtils.toJson(map));
    }

}
