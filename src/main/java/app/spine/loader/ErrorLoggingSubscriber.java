/*
 * Terminal subscriber for SpineManager's chains that ignores completion and values and only logs
 * failures. Wrapping the cause in LoggedException puts the tag, such as "Spine download", at the
 * head of the stack trace logged under "IKSpine".
 */
package app.spine.loader;

import android.util.Log;

import rx.Subscriber;

class ErrorLoggingSubscriber<T> extends Subscriber<T> {
   private String tag = "";

   public ErrorLoggingSubscriber(String tag) {
      this.tag = tag;
   }

   @Override
   public void onCompleted() {
   }

   @Override
   public void onError(Throwable error) {
      Log.e("IKSpine", Log.getStackTraceString(new ErrorLoggingSubscriber.LoggedException(this.tag, error)));
   }

   @Override
   public void onNext(T value) {
   }

   static class LoggedException extends RuntimeException {
      LoggedException(String message, Throwable cause) {
         super(message, cause);
      }
   }
}
