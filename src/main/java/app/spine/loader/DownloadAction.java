/*
 * Fetches a Spine zip from a URL into its cache directory. SpineManager.downloadAndPlay runs it
 * with the PlayAction as callback. DownloadCallback then unzips on either outcome, and the
 * extracted path reaches that callback.
 */
package app.spine.loader;

import com.quavatro.ingkee.base.utils.io.DownloadManager;

import java.io.File;

import rx.functions.Action1;

public final class DownloadAction implements Action1 {
   public final SpineManager manager;
   public final File zipDir;
   public final String url;
   public final File zipFile;
   public final Action1 callback;

   public DownloadAction(SpineManager manager, File zipDir, String url, File zipFile, Action1 callback) {
      this.manager = manager;
      this.zipDir = zipDir;
      this.url = url;
      this.zipFile = zipFile;
      this.callback = callback;
   }

   @Override
   public final void call(Object value) {
      // The cache directory is created first because the download writes zipFile inside it.
      if (!this.zipDir.exists()) {
         this.zipDir.mkdirs();
      }

      // Completion is handled by DownloadCallback, which carries the manager, the zip, the
      // directory and the next step.
      DownloadManager.download(this.url, this.zipFile, new DownloadCallback(this.manager, this.zipFile, this.zipDir, this.callback));
   }
}
