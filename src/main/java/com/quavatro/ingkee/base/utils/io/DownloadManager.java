/*
 * Downloads a URL into a file over HTTP on OkHttp's own threads and tells the callback the outcome
 * there: onSuccess with the file's path, or onFailure with the error; a partial file is removed.
 */
package com.quavatro.ingkee.base.utils.io;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class DownloadManager {
    private static final OkHttpClient CLIENT = new OkHttpClient();

    public interface DownloadFileCallBack {
        void onSuccess(String path);

        void onFailure(String error);
    }

    private DownloadManager() {
    }

    public static void download(String url, final File file, final DownloadFileCallBack callBack) {
        Request request;
        try {
            request = new Request.Builder().url(url).build();
        } catch (IllegalArgumentException e) {
            callBack.onFailure(String.valueOf(e.getMessage()));
            return;
        }
        CLIENT.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callBack.onFailure(String.valueOf(e));
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    if (!response.isSuccessful()) {
                        callBack.onFailure("HTTP " + response.code());
                        return;
                    }
                    try (InputStream in = response.body().byteStream();
                         OutputStream out = new FileOutputStream(file)) {
                        byte[] buffer = new byte[8192];
                        int n;
                        while ((n = in.read(buffer)) != -1) {
                            out.write(buffer, 0, n);
                        }
                    } catch (IOException e) {
                        file.delete();
                        callBack.onFailure(String.valueOf(e));
                        return;
                    }
                    callBack.onSuccess(file.getAbsolutePath());
                } finally {
                    response.close();
                }
            }
        });
    }
}
