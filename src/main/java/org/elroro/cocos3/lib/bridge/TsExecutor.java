/*
 * Handles one kind of script message, registered under its name with CocosTsBridge.addExecutor.
 * It answers through the callback, which sends the reply to script under the same name.
 */
package org.elroro.cocos3.lib.bridge;

import android.app.Activity;

import java.util.Map;

public interface TsExecutor {

    void operation(Activity activity, Map<String, Object> params, TsCallBack callBack);

    interface TsCallBack {
        void onResult(boolean success, Map<String, Object> message);
    }
}
