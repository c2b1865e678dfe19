/*
 * Drives OpenGL ES rendering into a Flutter SurfaceTexture on its own thread. setRenderer
 * starts a RenderThread that sets up EGL against the texture and then loops: it runs one queued
 * event if any, waits on its lock while paused, and otherwise draws a frame through the renderer
 * and swaps buffers. pauseRendering, resumeRendering, queueEvent and release only change the
 * thread's volatile flags or its queue, then wake it through its lock. The thread starts paused,
 * so nothing is drawn until resumeRendering.
 */
package app.spine.view;

import android.graphics.SurfaceTexture;
import android.opengl.GLSurfaceView;
import android.opengl.GLUtils;
import android.util.Log;

import io.flutter.view.TextureRegistry;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;
import javax.microedition.khronos.opengles.GL;
import javax.microedition.khronos.opengles.GL10;

import org.cocos2dx.iklib.Cocos2dxRenderer;
import org.cocos2dx.iklib.SpineEventManager;

public class GlTextureView {
   private static final String TAG = "GLTextureViewForSpine";
   /**
    * Every render thread holds this lock for its whole life, so another view's thread cannot start
    * its EGL setup until the current one exits.
    */
   private static final Object LOCK = new Object();
   private GLSurfaceView.Renderer renderer;
   /**
    * The thread keeps only this weak reference, so each use of the view on the thread checks get()
    * for null.
    */
   private final WeakReference<GlTextureView> selfRef = new WeakReference<>(this);
   private TextureRegistry.SurfaceTextureEntry surfaceEntry;
    private SurfaceTexture surfaceTexture = null;
    private  RenderThread renderThread = null;

   public GlTextureView(TextureRegistry.SurfaceTextureEntry surfaceEntry, int width, int height) {
      this.surfaceEntry = surfaceEntry;
      this.surfaceTexture = surfaceEntry.surfaceTexture();
      // The thread starts in setRenderer, as it reads renderer in initEgl.
      this.renderThread = new RenderThread(this.selfRef, width, height);
   }

   public boolean release() {
      // requestExit only sets a flag and wakes the thread; EGL teardown happens on the thread's
      // next pass, and this method does not join the thread.
      this.renderThread.requestExit();
      // With renderThread null, later pause, resume and queueEvent calls do nothing.
      this.renderThread = null;
      // The texture entry is released by a task scheduled 100 ms later, not after the thread is
      // known to have finished.
      rx.android.schedulers.AndroidSchedulers.mainThread().createWorker().schedule( () -> {
         if (this.surfaceEntry != null) {
            this.surfaceEntry.release();
            this.surfaceEntry = null;
         }

      }, 100L, TimeUnit.MILLISECONDS);
      // Always returns false.
      return false;
   }

   public void pauseRendering() {
      RenderThread thread = this.renderThread;
      if (thread != null) {
         thread.setPaused(true);
      }

   }

   public void queueEvent(Runnable r) {
      RenderThread thread = this.renderThread;
      if (thread != null) {
         thread.queueEvent(r);
      }

   }

   public void resumeRendering() {
      RenderThread thread = this.renderThread;
      if (thread != null) {
         thread.setPaused(false);
      }

   }

   public void setRenderer(GLSurfaceView.Renderer renderer) {
      this.renderer = renderer;
      this.renderThread.start();
   }

    private static class RenderThread extends Thread {
        private EGL10 egl;
        private EGLConfig eglConfig;
        private EGLContext eglContext;
        private EGLDisplay eglDisplay;
        private EGLSurface eglSurface;
        private GL gl;
        private int width;
        private int height;
        private volatile boolean finished;
        /**
         * Other threads add to the list while the render thread removes from it. Only the render
         * thread runs the isEmpty and remove pair, so no second remover can empty the list in
         * between.
         */
        private List<Runnable> eventQueue = Collections.synchronizedList(new ArrayList<>());
        /**
         * Used only to wait and notify; the flags it guards are volatile.
         */
        private final Object lock = new Object();
        private WeakReference<GlTextureView> viewRef;
        /**
         * Starts true, so after setup the thread waits until resumeRendering.
         */
        private volatile boolean paused = true;

        RenderThread(WeakReference<GlTextureView> viewRef,int width,int height) {
            this.viewRef = viewRef;
            this.width = width;
            this.height = height;
        }

        private void checkEglError() {
            int error = this.egl.eglGetError();
            // Any code other than EGL_SUCCESS is logged, not thrown.
            if (error != EGL10.EGL_SUCCESS) {
                Log.e("PanTextureView", "EGL error = 0x" + Integer.toHexString(error));
            }
        }

        private void destroySurface() {
            EGLSurface surface = this.eglSurface;
            // The surface is unbound from the context before it is destroyed. Nothing happens when
            // no surface exists.
            if (surface != null && surface != EGL10.EGL_NO_SURFACE) {
                this.egl.eglMakeCurrent(this.eglDisplay, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
                this.egl.eglDestroySurface(this.eglDisplay, this.eglSurface);
                this.eglSurface = null;
            }
        }

        // Sets up EGL on this thread, then runs queued events and draws frames until exit is requested.
        private void initEgl() {
            // Returns before any EGL work if exit was requested before the thread got here.
            if (this.finished) {
                return;
            }
            this.egl = (EGL10) EGLContext.getEGL();
            this.eglDisplay = this.egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
            if (this.eglDisplay == EGL10.EGL_NO_DISPLAY) {
                throw new RuntimeException("eglGetDisplay failed " + GLUtils.getEGLErrorString(this.egl.eglGetError()));
            }
            // Receives the EGL major and minor version.
            int[] tmp = new int[2];
            if (!this.egl.eglInitialize(this.eglDisplay, tmp)) {
                throw new RuntimeException("eglInitialize failed " + GLUtils.getEGLErrorString(this.egl.eglGetError()));
            }
            int[] numConfigs = new int[1];
            EGLConfig[] configs = new EGLConfig[1];
             // Renderable type 4 is EGL_OPENGL_ES2_BIT; the config asks for 8-bit RGBA with no
             // depth or stencil buffer.
             int[] surfaceAttributes = new int[]{
                    EGL10.EGL_RENDERABLE_TYPE, 4,
                    EGL10.EGL_RED_SIZE, 8,
                    EGL10.EGL_GREEN_SIZE, 8,
                    EGL10.EGL_BLUE_SIZE, 8,
                    EGL10.EGL_ALPHA_SIZE, 8,
                    EGL10.EGL_DEPTH_SIZE, 0,
                    EGL10.EGL_STENCIL_SIZE, 0,
                    EGL10.EGL_NONE
            };
            if (!this.egl.eglChooseConfig(this.eglDisplay, surfaceAttributes, configs, 1, numConfigs)) {
                throw new IllegalArgumentException("eglChooseConfig failed " + GLUtils.getEGLErrorString(this.egl.eglGetError()));
            }
            // Only the first matching config is used; when none matches the config stays null and
            // the next check throws.
            this.eglConfig = numConfigs[0] > 0 ? configs[0] : null;
            if (this.eglConfig == null) {
                throw new RuntimeException("eglConfig not initialized");
            }
            // 12440 is EGL_CONTEXT_CLIENT_VERSION (0x3098), and the value 2 after it requests an
            // OpenGL ES 2 context.
            int EGL_CONTEXT_CLIENT_VERSION = 12440;
            this.eglContext = this.egl.eglCreateContext(this.eglDisplay, this.eglConfig, EGL10.EGL_NO_CONTEXT, new int[]{EGL_CONTEXT_CLIENT_VERSION, 2, EGL10.EGL_NONE});
            if (this.egl == null) {
                throw new RuntimeException("egl not initialized");
            }
            if (this.eglDisplay == null) {
                throw new RuntimeException("eglDisplay not initialized");
            }
            if (this.eglConfig == null) {
                throw new RuntimeException("eglConfig not initialized");
            }
            // Drops any earlier surface before the window surface is created.
            destroySurface();
            GlTextureView view = this.viewRef.get();
            boolean surfaceCreationFailed = false;
            try {
                // When the view has been collected, no window surface is created and eglSurface
                // stays null.
                if (view != null) {
                    this.eglSurface = this.egl.eglCreateWindowSurface(this.eglDisplay, this.eglConfig, view.surfaceTexture, null);
                }
            } catch (IllegalArgumentException e) {
                Log.e(TAG, "eglCreateWindowSurface", e);
                surfaceCreationFailed = true;
            }
            if (!surfaceCreationFailed) {
                EGLSurface surface = this.eglSurface;
                if (surface == null || surface == EGL10.EGL_NO_SURFACE) {
                    if (this.egl.eglGetError() == EGL10.EGL_BAD_NATIVE_WINDOW) {
                        Log.e(TAG, "createWindowSurface returned EGL_BAD_NATIVE_WINDOW.");
                    }
                } else if (!this.egl.eglMakeCurrent(this.eglDisplay, surface, surface, this.eglContext)) {
                    Log.e(TAG, "eglMakeCurrent failed " + GLUtils.getEGLErrorString(this.egl.eglGetError()));
                }
            }
            // This make-current decides whether rendering starts. On failure it throws, and run()
            // catches and logs the exception.
            if (this.egl.eglMakeCurrent(this.eglDisplay, this.eglSurface, this.eglSurface, this.eglContext)) {
                this.gl = this.eglContext.getGL();
                GL10 gl = (GL10) this.gl;
                GlTextureView createdView = this.viewRef.get();
                if (createdView != null) {
                    ((Cocos2dxRenderer) createdView.renderer).setScreenWidthAndHeight(this.width, this.height);
                    createdView.renderer.onSurfaceCreated(gl, this.eglConfig);
                }

                while (true) {
                    Runnable r = null;
                    // Exit is checked at the top of each pass, so a running event or frame
                    // finishes before teardown. Events still queued at that point are never run.
                    if (this.finished) {
                        destroySurface();
                        this.egl.eglDestroyContext(this.eglDisplay, this.eglContext);
                        this.eglContext = null;
                        this.egl.eglTerminate(this.eglDisplay);
                        this.eglDisplay = null;
                        return;
                    } else if (!this.eglContext.equals(this.egl.eglGetCurrentContext()) || !this.eglSurface.equals(this.egl.eglGetCurrentSurface(EGL10.EGL_DRAW))) {
                        checkEglError();
                        if (!this.egl.eglMakeCurrent(this.eglDisplay, this.eglSurface, this.eglSurface, this.eglContext)) {
                            throw new RuntimeException("eglMakeCurrent failed " + GLUtils.getEGLErrorString(this.egl.eglGetError()));
                        }
                        checkEglError();
                    }
                    // At most one event runs per pass. Events come before both the paused wait and
                    // drawing, so queued events still run while paused.
                    if (!this.eventQueue.isEmpty()) {
                        r = this.eventQueue.remove(0);
                    }
                    if (r != null) {
                        r.run();
                    } else if (this.paused) {
                        synchronized (this.lock) {
                            try {
                                // Read again under the lock, so a resume, exit or event that came
                                // after the read above is not waited through.
                                if (this.paused && !this.finished && this.eventQueue.isEmpty()) {
                                    this.lock.wait();
                                }
                            } catch (InterruptedException e) {
                                Log.e(TAG, "wait: Exception", e);
                            }
                        }
                    } else {
                        // If the view has been collected, buffers are still swapped without
                        // drawing.
                        GlTextureView drawView = this.viewRef.get();
                        if (drawView != null) {
                            drawView.renderer.onDrawFrame(gl);
                        }
                        this.egl.eglSwapBuffers(this.eglDisplay, this.eglSurface);
                    }
                }
            } else {
                throw new RuntimeException("eglMakeCurrent failed " + GLUtils.getEGLErrorString(this.egl.eglGetError()));
            }
        }

        void requestExit() {
            // The volatile write is seen by the loop's next check, and the notify wakes the loop
            // if it is waiting while paused.
            this.finished = true;
            synchronized (this.lock) {
                this.lock.notifyAll();
            }
        }

        void setPaused(boolean paused) {
            // The notify wakes a paused wait so the loop reads the new flag at once.
            this.paused = paused;
            synchronized (this.lock) {
                this.lock.notifyAll();
            }
        }

        public void queueEvent(Runnable r) {
            if (r != null) {
                // The add happens outside the lock because the list synchronizes itself; the lock
                // is taken only to notify.
                this.eventQueue.add(r);
                synchronized (this.lock) {
                    this.lock.notifyAll();
                }
                return;
            }
            throw new IllegalArgumentException("r must not be null");
        }

        @Override
        public void run() {
            // Holding the shared class lock makes render threads of different views run their EGL
            // work one at a time.
            synchronized (LOCK) {
                try {
                    try {
                        // initEgl returns only on exit. An Exception thrown during setup or the
                        // loop is logged and swallowed here.
                        initEgl();
                    } catch (Exception e) {
                        Log.e(TAG, "run: Exception", e);
                    }
                } catch (Throwable th) {
                    // Event 2 is posted however the thread ends: a normal return, a logged
                    // Exception, or an Error that is rethrown after posting.
                    SpineEventManager.ins().postEvent(2);
                    throw th;
                }
                SpineEventManager.ins().postEvent(2);
            }
        }
    }

}
