/*
 * One image request made from a RequestInfo: start loads the file named by extras "src" through
 * ImageLoader, and the result comes back through ResultForwarder. A success posts LoadSucceedTask
 * to the main thread; a failure marks the request loadFailed there and sends it with the reason.
 */
package com.taobao.power_image.request;

import android.os.Handler;
import android.os.Looper;

import lib.image.core.event.EventSender;
import lib.image.core.loader.ImageLoader;
import lib.image.core.loader.LoadResult;

import java.util.HashMap;
import java.util.Map;

public class PowerImageRequest {

    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    final String key;
    final String src;
    String state;

    public PowerImageRequest(RequestInfo info) {
        this.key = info.key;
        this.src = (String) info.extras.get("src");
    }

    public void start() {
        this.state = "loading";
        ImageLoader.getInstance().load(this.src, new ResultForwarder(this));
    }

    void onLoadResult(LoadResult result) {
        if (result.bitmap != null) {
            mainHandler.post(new LoadSucceedTask(this));
            return;
        }
        mainHandler.post(() -> {
            this.state = "loadFailed";
            Map<String, Object> event = encode();
            event.put("errMsg", result.errMsg);
            EventSender.getInstance().sendEvent(event, false);
        });
    }

    Map<String, Object> encode() {
        Map<String, Object> map = new HashMap<>();
        map.put("key", this.key);
        map.put("state", this.state);
        return map;
    }

}
