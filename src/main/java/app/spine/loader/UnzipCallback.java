/*
 * Forwards the extracted directory path from UnzipAction to the wrapped callback; when that
 * callback is null it only logs.
 */
package app.spine.loader;

import android.util.Log;

import o.m.b;

public final class UnzipCallback implements b {
   public final b callback;

   public UnzipCallback(b callback) {
      this.callback = callback;
   }

   @Override
   public final void call(Object value) {
      b target = this.callback;
      String path = (String)value;
      Log.i("Spine", "Java unzipResource callBack .");
      if (target != null) {
         target.call(path);
      }

   }
}
