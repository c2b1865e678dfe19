/*
 * Bridges a Flutter texture to the Cocos2d-x renderer. The constructor registers this object as
 * the helper listener and builds a GlTextureView over the texture entry, driven by a
 * Cocos2dxRenderer. Pause, resume and runOnGLThread forward to that view, and they do nothing once
 * exitView has cleared it. Helper callbacks such as animComplete and log reach the main thread
 * through handler.
 */
package app.spine.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import io.flutter.view.TextureRegistry;

import java.util.List;

import rx.functions.Action1;

import org.cocos2dx.iklib.Cocos2dxHelper;
import org.cocos2dx.iklib.Cocos2dxRenderer;
import org.cocos2dx.iklib.SpineEventManager;

public class SpineView implements Cocos2dxHelper.Cocos2dxHelperListener {
   // assigned in the static block, so reading it runs the class initializer
   public static final int NONE;
   /**
    * Receives the finished animation's name on the main thread; it may be null, in which case
    * completions are ignored.
    */
   private Action1<String> animCallback;

   protected Context context;
   private GlTextureView glView = null;
   /**
    * Bound to the main looper, so posted callbacks run on the UI thread whichever thread calls in.
    */
   public Handler handler = new Handler(Looper.getMainLooper());
   private TextureRegistry.SurfaceTextureEntry surfaceEntry = null;

   static {
      NONE = 0;
      try {
         // Runs once, when the class is first initialized, before any constructor can run.
         System.loadLibrary("c0c02x");
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   public SpineView(Context context, TextureRegistry.SurfaceTextureEntry surfaceEntry) {
      this.context = context;
      this.surfaceEntry = surfaceEntry;
      Log.i("SpineView", "Cocos2dxHelperForSpine init ");
      // This registration happens before glView is assigned; the callbacks below check glView for
      // null.
      Cocos2dxHelper.init(context, this);
      // The render size is fixed at 720x1080 whatever the texture's size, and the render thread
      // passes it to the renderer.
      GlTextureView glView = new GlTextureView(this.surfaceEntry, 720, 1080);
      // The render thread reads this renderer when it creates its surface and again for every
      // frame.
      glView.setRenderer(new Cocos2dxRenderer());
      this.glView = glView;
   }

   public void exitView() {
      Log.i("SpineView", "Cocos2dxView doExitView ");
      GlTextureView glView = this.glView;
      if (glView != null) {
         // release stops the render thread and schedules the texture entry to be released.
         glView.release();
      }

      // After this, glView is null, so later pause, resume and runOnGLThread calls do nothing.
      Cocos2dxHelper.uninit(this);
      if (this.glView != null) {
         this.glView = null;
      }

      this.context = null;
   }

   @Override
   public void animComplete(String name) {
      Log.i("SpineView", "Cocos2dxView animComplete " + name);
      Log.i("SpineView", "Cocos2dxView pause ");
      GlTextureView glTextureView  = this.glView;
      if (glTextureView != null) {
         // Rendering stops on every animation completion and continues only after resumeView or
         // resumeWithEvent.
         glTextureView.pauseRendering();
      }

      // The callback is read when the posted task runs, so a callback set later still applies to
      // pending completions.
      this.handler.post( () -> {
         Action1<String> callback = this.animCallback;
         if(callback != null) {
            callback.call(name);
         }
      });
   }

   public void resumeWithEvent(String finalUrl, List params) {
      Log.i("SpineView", "Cocos2dxView resume ");
      GlTextureView glTextureView = this.glView;
      if (glTextureView != null) {
         glTextureView.resumeRendering();
      }

      // Rendering resumes before event 1 is posted with the URL and parameters.
      SpineEventManager.ins().postEvent(1, finalUrl, params);
   }

   protected void pauseView() {
      Log.i("SpineView", "Cocos2dxView pause ");
      GlTextureView glTextureView = this.glView;
      if (glTextureView != null) {
         glTextureView.pauseRendering();
      }

   }

   public void resumeView()  {
      Log.i("SpineView", "Cocos2dxView resume ");
      GlTextureView glTextureView = this.glView;
      if (glTextureView != null) {
         glTextureView.resumeRendering();
      }

   }

   public void setAnimCallback(Action1<String> callback)  {
      this.animCallback = callback;
   }

   @Override
   public void log(String message) {
      Log.i("SpineView", "Cocos2dxView log " + message);
      // The message is logged once here and again on the main thread through LogTask.
      this.handler.post(new LogTask(message));
   }

   @TargetApi(3)
   @Override
   public void runOnGLThread(Runnable runnable) {
      Log.i("SpineView", "Cocos2dxView runOnGLThread " + (this.glView != null));
      GlTextureView glTextureView = this.glView;
      // The runnable is dropped without notice when glView is null, for example after exitView.
      if (glTextureView != null) {
         glTextureView.queueEvent(runnable);
      }

   }

   @Override
   public void showDialog(String title, String message) {
      // Only logs the title and message; no dialog is shown.
      Log.i("SpineView", "Cocos2dxView showDialog " + title + " " + message);
   }
}
