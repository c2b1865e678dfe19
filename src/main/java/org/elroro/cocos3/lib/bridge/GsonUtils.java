/*
 * JSON text of objects, for messages to script.
 */
package org.elroro.cocos3.lib.bridge;

import com.google.gson.Gson;

public class GsonUtils {

    private static final Gson GSON = new Gson();

    public static String toJson(Object object) {
        return GSON.toJson(object);
    }
}
