/*
 * Takes a directory path and plays every Spine bundle found directly inside it, reporting error
 * code 1 when nothing plays. SpineManager.downloadAndPlay uses it as the last step after a cache
 * hit, an unzip or a download, so there the path is the md5-named cache directory.
 */
package app.spine.loader;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;

import rx.functions.Action1;

public final class PlayAction implements Action1 {
   public final SpineManager manager;
   public final String senderAvatar;
   public final String receiverAvatar;

   public PlayAction(SpineManager manager, String senderAvatar, String receiverAvatar) {
      this.manager = manager;
      this.senderAvatar = senderAvatar;
      this.receiverAvatar = receiverAvatar;
   }

   @Override
   public final void call(Object value) {
      String dirPath = (String)value;
      Log.i("Spine", "JAVA start play. url=" + dirPath);
      // An empty or null path skips the scan and counts as not played.
      boolean played = false;
      if (!TextUtils.isEmpty(dirPath)) {
         File dir = new File(dirPath);
         // A missing path, or a path that is a plain file, also counts as not played.
         if (dir.exists() && dir.isDirectory()) {
            File[] children = dir.listFiles();
            int count = children.length;
            boolean found = false;

            // play every "*bundle" directory that holds more than two entries
            for(int index = 0; index < count; ++index) {
               // A child counts only when it is a directory, its name ends with "bundle" and it
               // lists more than two entries. For example, "x.bundle" with three entries plays,
               // while one with two does not. Each match queues its own playFromDir, so two
               // matching bundles play one after the other.
               File child = children[index];
               if (child.isDirectory() && child.getName().endsWith("bundle") && child.list().length > 2) {
                  this.manager.playFromDir(child.getPath(), this.senderAvatar, this.receiverAvatar);
                  found = true;
               }
            }

            played = found;
         }
      }

      Log.i("Spine", "JAVA start play res. " + played);
      // When nothing played, SpineManager.notifyError(1) runs on the main thread one second later.
      // That completes the player with path "err1", so Dart still receives animationDidComplete
      // and the queue moves on.
      if (!played) {
         Log.i("Spine", "notifyEnd code:1");
         (new Handler(Looper.getMainLooper())).postDelayed(new Runnable() {
            public final void run() {
               PlayAction.this.manager.notifyError(1);
            }
         }, 1000L);
      }

   }
}
