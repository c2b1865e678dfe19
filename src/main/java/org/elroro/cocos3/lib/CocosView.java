/*
 * Hosts a Cocos game inside a FrameLayout embedded in a host activity, and hands the engine work
 * to a GameManager that owns the native handle and the rendering SurfaceView. Construction builds
 * the GameManager, records the native library name on the activity intent, initialises native
 * state and loads the native code. Lifecycle callbacks then drive GameManager start, resume,
 * pause, stop and destroy, and onCreate adds the game surface plus a colored loading backdrop
 * surface. Input, configuration, trim and focus events are forwarded to the GameManager, most only
 * while it is not destroyed. The backdrop goes away when onGameInit runs, unless a translucent
 * background was requested.
 */
package org.elroro.cocos3.lib;

import android.app.Activity;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

import java.lang.reflect.Field;

public class CocosView extends FrameLayout implements DefaultLifecycleObserver, ComponentCallbacks2 {

    private static final String _TAG = "CocosView";

    /**
     * Created in onCreate; onResume, onPause and disposeByHandIfOk use it without a null check,
     * so they rely on onCreate having run first.
     */
    private CocosSensorHandler mSensorHandler;
    private GameManager mGameManager;
    private CocosVideoHelper mVideoHelper = null;
    /**
     * Stays null unless the activity requested a sensor-driven orientation when onCreate ran;
     * every use checks for null.
     */
    private CocosOrientationHelper mOrientationHelper = null;
    /**
     * Set by onGameInit and cleared by disposeByHandIfOk; nothing in this class reads it, so it is
     * package-visible state for callers.
     */
    boolean gameHasInit = false;
    private CocosViewConfig mConfig;
    private Activity mActivity;
    /**
     * Backdrop surface filled with the loading color; non-null from onCreate until onGameInit
     * removes it in opaque mode, or until disposeByHandIfOk.
     */
    SurfaceView svBg;

    /**
     * Plain holder of the values a CocosView needs at construction; its public fields are read
     * directly.
     */
    public static class CocosViewConfig {
        public LifecycleProvider lifecycleProvider;
        public IOnGameManagerActivityCall call;
        // loading闪屏   背景色
        public boolean translucentBg;
        /**
         * Hex color without the leading '#', such as "336699" or "80FF0000"; it is prefixed with
         * '#' and parsed whenever the backdrop surface changes.
         */
        public String loadingBgColor;
        public CocosViewConfig(LifecycleProvider lifecycleProvider,
                               IOnGameManagerActivityCall call,
                               boolean translucentBg,
                               String loadingBgColor) {
            this.lifecycleProvider = lifecycleProvider;
            this.call = call;
            this.translucentBg = translucentBg;
            this.loadingBgColor = loadingBgColor;
        }
    }
    /**
     * All engine setup happens eagerly here, so the wtcocos native library must already be loaded
     * (see onLoadNativeLibraries) before the native calls in init run.
     */
    public CocosView(Activity activity, CocosViewConfig config) {
        super(activity);
        mActivity = activity;
        mConfig = config;
        init();
    }

    @Override
    public void onLowMemory() {
    }

    /**
     * Order matters: the library name goes on the intent before GameManager.onCreate reads it.
     * GameManager.onCreate gets no saved state and ownLayout false, so it leaves the activity
     * content view and window alone, and the translucent flag becomes its ownBg choice.
     */
    private void init() {
        mGameManager = new GameManager(mActivity, mConfig.call);
        // GameManager.onCreate prefers this extra over its "main" default, though activity
        // meta-data under the same key still overrides it.
        mActivity.getIntent().putExtra(GameManager.META_DATA_LIB_NAME, "wtcocos");
        onCreateNative(mActivity.getApplicationContext());
        mGameManager.onCreate(null, false, mConfig.translucentBg);
        // 声明周期回调
        mConfig.lifecycleProvider.getLifecycle().addObserver(this);
        // Delivers configuration and trim-memory callbacks, which are passed on to GameManager
        // only while it is not destroyed.
        mActivity.registerComponentCallbacks(this);
    }

    /**
     * With both z-order flags false this surface sits in the ordinary SurfaceView layer, while the
     * game surface is a media overlay, so the game draws above the backdrop.
     */
    private void initSvBg(){
        // 加一层bg
        svBg = new SurfaceView(mActivity);
        svBg.setZOrderOnTop(false);
        svBg.setZOrderMediaOverlay(false);
        svBg.setBackgroundColor(Color.TRANSPARENT);
        svBg.getHolder().setFormat(PixelFormat.TRANSLUCENT);
        svBg.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(@NonNull SurfaceHolder holder) {

            }

            @Override
            public void surfaceChanged(@NonNull SurfaceHolder holder, int format, int width, int height) {
                // The whole surface is painted with the configured color once per size or format
                // change; nothing else draws to it.
                Canvas canvas = holder.lockCanvas();
                // For "80FF0000" this yields alpha 0x80, red 0xFF, green 0 and blue 0; a string
                // Color.parseColor cannot read makes it throw IllegalArgumentException.
                int color = Color.parseColor("#" + mConfig.loadingBgColor);
                try {
                    canvas.drawARGB(Color.alpha(color),Color.red(color),Color.green(color),Color.blue(color));
                } finally {
                    // Posting in finally keeps the canvas from staying locked if drawing throws.
                    holder.unlockCanvasAndPost(canvas);
                }
            }

            @Override
            public void surfaceDestroyed(@NonNull SurfaceHolder holder) {

            }
        });
        addView(svBg);
    }

    /**
     * Static so it can run before any CocosView exists, since the native methods here and in
     * GameManager need the library. Only Exception is caught, so an UnsatisfiedLinkError from
     * System.loadLibrary still propagates.
     */
    public static void onLoadNativeLibraries() {
        try {
            String libName = "wtcocos";
            if(TextUtils.isEmpty(libName)) {
                Log.e(_TAG,"can not find library, please config android.app.lib_name at AndroidManifest.xml");
            }
            System.loadLibrary(libName);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setImmersiveMode() {

        WindowManager.LayoutParams lp = mActivity.getWindow().getAttributes();

        try {

            Field WindowManager_LayoutParams_layoutInDisplayCutoutMode =
                    lp.getClass().getField("layoutInDisplayCutoutMode");

            Field alwaysValue = lp.getClass().getDeclaredField(
                    "LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES");

            WindowManager_LayoutParams_layoutInDisplayCutoutMode
                    .setInt(lp, alwaysValue.getInt(null));

            int flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN;

            Field View_SYSTEM_UI_FLAG_IMMERSIVE_STICKY =
                    View.class.getDeclaredField(
                            "SYSTEM_UI_FLAG_IMMERSIVE_STICKY");

            flags |= View_SYSTEM_UI_FLAG_IMMERSIVE_STICKY.getInt(null);

            View decorView = mActivity.getWindow().getDecorView();

            decorView.setSystemUiVisibility(flags);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * Tears the view down outside the lifecycle callbacks. It pauses the sensor and orientation
     * listeners as onPause does, repeats the onStop and onDestroy work, releases the backdrop and
     * clears gameHasInit. Afterwards GameManager is marked destroyed and the component callbacks
     * are unregistered, so forwarding of trim, focus and configuration events stops.
     */
    protected void disposeByHandIfOk() {
        if (svBg != null) {
            svBg.setVisibility(View.INVISIBLE);
            removeView(svBg);
            svBg = null;
        }
        // The observer is removed below, so onPause will not come to pause these.
        mSensorHandler.onPause();
        if(mOrientationHelper != null) {
            mOrientationHelper.onPause();
        }
        // Stop runs before destroy, so native code sees the same stop-then-destroy order as the
        // lifecycle path.
        mGameManager.onStop();
        mGameManager.mSurfaceView.setVisibility(View.INVISIBLE);
        mGameManager.onDestroy();
        CocosHelper.unregisterBatteryLevelReceiver(mActivity);
        CocosAudioFocusManager.unregisterAudioFocusListener(mActivity);
        CanvasRenderingContext2DImpl.destroy();
        mConfig.lifecycleProvider.getLifecycle().removeObserver(this);
        mActivity.unregisterComponentCallbacks(this);
        gameHasInit = false;
    }

    public SurfaceView getSurfaceView() {
        return mGameManager.mSurfaceView;
    }

    /**
     * Called from onCreate, so the game surface is added before initSvBg adds the backdrop; the
     * video helper is created only once.
     */
    protected void initView() {
        addView(mGameManager.mSurfaceView);
        // Focus lets this view receive the key events that onKeyDown and onKeyUp pass to native
        // code.
        requestFocus();
        if (mVideoHelper == null) {
            mVideoHelper = new CocosVideoHelper(mActivity, this);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Changes that arrive after GameManager.onDestroy are dropped, so no native call is made
        // once the code is unloaded.
        if(!mGameManager.mDestroyed) {
            mGameManager.onConfigurationChanged(newConfig);
        }
    }

    /**
     * Implemented in the wtcocos native library; it receives the application context, not the
     * activity.
     */
    @SuppressWarnings("unused")
    private native void onCreateNative(Context context);

    // ------------------------ START -----------------------

    @Override
    public void onCreate(@NonNull LifecycleOwner owner) {
        // Process-wide setup comes first: global activity, battery and audio-focus receivers, 2D
        // canvas support, the music volume stream, and a soft input mode that leaves the layout
        // untouched when a keyboard shows.
        Log.i(_TAG, "onCreate");
        GlobalObject.setActivity(mActivity);
        CocosHelper.registerBatteryLevelReceiver(mActivity);
        CocosHelper.init(mActivity);
        CocosAudioFocusManager.registerAudioFocusListener(mActivity);
        CanvasRenderingContext2DImpl.init(mActivity);
        mActivity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
        mActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);

        initView();
        initSvBg();

        mSensorHandler = new CocosSensorHandler(mActivity);

        // Only sensor-based requested orientations get a helper; a fixed one such as
        // SCREEN_ORIENTATION_LANDSCAPE leaves mOrientationHelper null.
        int orientation = mActivity.getRequestedOrientation();
        if (orientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR
                || orientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
                || orientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT) {
            mOrientationHelper = new CocosOrientationHelper(mActivity);
        }
    }

    @Override
    public void onStart(@NonNull LifecycleOwner owner) {
        Log.i(_TAG, "onStart");
        // The surface is shown after native start, and onStop hides it; hiding a SurfaceView
        // destroys its surface, and showing it again creates a new one.
        mGameManager.onStart();
        mGameManager.mSurfaceView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onResume(@NonNull LifecycleOwner owner) {
        Log.i(_TAG, "onResume");
        mGameManager.onResume();
        mSensorHandler.onResume();
        if(mOrientationHelper != null) {
            mOrientationHelper.onResume();
        }
        // If audio focus was lost while in the background, the listener is registered again on
        // resume.
        if(CocosAudioFocusManager.isAudioFocusLoss()) {
            CocosAudioFocusManager.registerAudioFocusListener(mActivity);
        }
    }

    @Override
    public void onPause(@NonNull LifecycleOwner owner) {
        Log.i(_TAG, "onPause");
        mGameManager.onPause();
        mSensorHandler.onPause();
        if(mOrientationHelper != null) {
            mOrientationHelper.onPause();
        }
    }

    @Override
    public void onStop(@NonNull LifecycleOwner owner) {
        Log.i(_TAG, "onStop");
        mGameManager.onStop();
        mGameManager.mSurfaceView.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onDestroy(@NonNull LifecycleOwner owner) {
        // Releases the receivers and canvas support that onCreate set up, and the component
        // callbacks init registered; after this GameManager ignores surface, focus and trim events.
        Log.i(_TAG, "onDestroy");
        mGameManager.onDestroy();
        CocosHelper.unregisterBatteryLevelReceiver(mActivity);
        CocosAudioFocusManager.unregisterAudioFocusListener(mActivity);
        CanvasRenderingContext2DImpl.destroy();
        owner.getLifecycle().removeObserver(this);
        mActivity.unregisterComponentCallbacks(this);
    }

    // ------------------------ END -----------------------


    protected void onGameInit() {
        // The flag is set on the calling thread, while view removal goes through runOnUiThread
        // because views may only be changed on the UI thread.
        gameHasInit = true;
        mActivity.runOnUiThread(() -> {
            // In translucent mode the backdrop is kept behind the game. The null checks make a
            // repeat call, or a call after disposal, do nothing.
            if (svBg != null && mConfig != null && !mConfig.translucentBg) {
                svBg.setVisibility(INVISIBLE);
                removeView(svBg);
                svBg = null;
            }
        });

    }

    @Override
    public boolean onGenericMotionEvent(MotionEvent event) {
        // Generic motion such as mouse or joystick input takes the same native path as touches.
        return mGameManager.onTouchEvent(event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return mGameManager.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return mGameManager.onKeyUp(keyCode, event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return mGameManager.onTouchEvent(event);
    }

    @Override
    public void onTrimMemory(int level) {
        // Levels are ComponentCallbacks2 constants, such as TRIM_MEMORY_RUNNING_LOW, passed
        // through unchanged.
        if(!mGameManager.mDestroyed) {
            mGameManager.onTrimMemory(level);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Regaining window focus is, besides onResume, the other point where lost audio focus is
        // requested again.
        if(hasFocus) {
            if(CocosAudioFocusManager.isAudioFocusLoss()) {
                CocosAudioFocusManager.registerAudioFocusListener(mActivity);
            }
        }
        if(!mGameManager.mDestroyed) {
            mGameManager.onWindowFocusChanged(hasFocus);
        }
    }
}
