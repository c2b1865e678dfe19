/*
 * Forwards the extracted directory path from UnzipAction to the wrapped callback; when that
 * callback is null it only logs.
 */
package app.spine.loader;

import android.util.Log;

import rx.functions.Action1;

public final class UnzipCallback implements Action1 {
   public final Action1 callback;

   public UnzipCallback(Action1 callback) {
      this.callback = callback;
   }

   @Override
   public final void call(Object value) {
      String path = (String)value;
      Log.i("Spine", "Java unzipResource callBack .");
      if (this.callback != null) {
         this.callback.call(path);
      }

   }
}
