/*
 * Starts a PowerImageRequest for a file path and checks the one call it sends back to Dart through
 * FlutterHost. A PNG in the cache directory reports loadSucceed, and a path that does not exist
 * reports loadFailed with a FileNotFoundException. load is the shared path: it puts the file's
 * path under "src" in the request's extras, starts the request and pumps the host until a Dart
 * call appears.
 */
package com.taobao.power_image.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import app.host.FlutterHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class PowerImageRequestTest {
    private static String load(String key, File file) throws Exception {
        FlutterHost host = new FlutterHost();
        RequestInfo info = new RequestInfo();
        info.key = key;
        info.extras = Map.of("src", file.getPath());
        new PowerImageRequest(info).start();
        // At most 200 rounds of pump(10). The loop ends at the first Dart call, so the size check
        // below fails both when no call came and when more than one had arrived by then.
        for (int i = 0; i < 200 && host.dartCalls.isEmpty(); i++) {
            host.pump(10);
        }
        assertEquals(1, host.dartCalls.size());
        return host.dartCalls.get(0);
    }

    @Test
    public void anImageFileLoads() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "i.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(3, 2, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        String call = load("k1", file);
        assertTrue(call, call.startsWith("power_image/event onImageEvent "));
        assertTrue(call, call.contains("key=k1") && call.contains("state=loadSucceed") && call.contains("success=true"));
    }

    @Test
    public void aMissingFileFails() throws Exception {
        String call = load("k2", new File("/no/such.png"));
        assertTrue(call, call.contains("key=k2") && call.contains("state=loadFailed") && call.contains("success=false")
                && call.contains("errMsg=java.io.FileNotFoundException"));
    }
}
