/*
 * Receives the download outcome for a Spine zip. On both success and failure it asks SpineManager
 * to unzip that zip into the target directory, passing the play step as callback.
 */
package app.spine.loader;

import android.util.Log;

import com.quavatro.ingkee.base.utils.io.DownloadManager;

import java.io.File;

import rx.functions.Action1;

class DownloadCallback implements DownloadManager.DownloadFileCallBack {

    final SpineManager manager;
    final File zipFile;
    final File targetDir;
    final Action1 callback;

    DownloadCallback(SpineManager manager, File zipFile, File targetDir, Action1 callback) {
        this.manager = manager;
        this.zipFile = zipFile;
        this.targetDir = targetDir;
        this.callback = callback;
    }

    @Override
    public void onFailure(String error) {
        Log.i("Spine", "Java download zip onFailure.. error: " + error);
        // A failed download still goes through unzip. UnzipAction skips a missing zip and returns
        // the directory path, so PlayAction finds no bundle and reports error code 1.
        manager.unzipResource(zipFile, targetDir, callback);
    }

    @Override
    public void onSuccess(String path) {
        Log.i("Spine", "Java download zip onSuccess..");
        // 下载完成，解压zipFile到targetDir
        manager.unzipResource(zipFile, targetDir, callback);
    }
}
