/*
 * Extracts a Spine zip into a target directory and always returns the target path, whether or not
 * extraction took place. SpineManager.unzipResource runs it inside its chain, and the returned
 * path goes on to UnzipCallback.
 */
package app.spine.loader;

import android.util.Log;

import app.spine.plugin.ZipUtils;

import java.io.File;
import java.io.IOException;

import rx.functions.Func1;

public final class UnzipAction implements Func1 {
   public final File sourceZip;
   public final File targetDir;

   public UnzipAction(File sourceZip, File targetDir) {
      this.sourceZip = sourceZip;
      this.targetDir = targetDir;
   }

   @Override
   public final Object call(Object value) {
      // Logs whether the zip exists, together with its absolute path, before any extraction.
      Log.i("Spine", "Java unzipResource file " + this.sourceZip.exists() + " " + this.sourceZip.getAbsolutePath());
      // A missing zip skips extraction without error, so the next step still gets the target path
      // and must check the directory contents itself.
      if (this.sourceZip.exists()) {
         try {
            ZipUtils.unzip(this.sourceZip.getAbsolutePath(), this.targetDir.getAbsolutePath());
         } catch (IOException e) {
            Log.i("Spine", "Java unzipResource error: " + e.getMessage());
         }
      }

      return this.targetDir.getAbsolutePath();
   }
}
