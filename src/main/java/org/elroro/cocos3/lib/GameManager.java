/*
 * Connects an activity to a native game library. onCreate builds an input-capable SurfaceView,
 * works out which library and entry function to load, and keeps the handle that loadNativeCode
 * returns. Lifecycle, surface, insets, input and text events are then forwarded to native code
 * with that handle. mDestroyed, set by onDestroy, blocks most later native calls, and
 * mCurSurfaceHolder records whether a surface is live so that teardown can report its loss first.
 * The nested InputEnabledSurfaceView supplies the GameTextInput connection through which the
 * keyboard reaches native code.
 */
package org.elroro.cocos3.lib;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.graphics.Insets;
import androidx.core.view.DisplayCutoutCompat;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.google.androidgamesdk.gametextinput.GameTextInput;
import com.google.androidgamesdk.gametextinput.InputConnection;
import com.google.androidgamesdk.gametextinput.Listener;
import com.google.androidgamesdk.gametextinput.Settings;
import com.google.androidgamesdk.gametextinput.State;

import dalvik.system.BaseDexClassLoader;

import java.io.File;

public class GameManager implements SurfaceHolder.Callback2, Listener, OnApplyWindowInsetsListener {

    /**
     * Manifest meta-data key that names the native entry function; when it is absent,
     * "GameActivity_onCreate" is used.
     */
    public static final String META_DATA_FUNC_NAME = "android.app.func_name";
    /**
     * Read both as an intent extra and as activity meta-data; meta-data wins when both are set,
     * and "main" is the fallback.
     */
    public static final String META_DATA_LIB_NAME = "android.app.lib_name";

    /**
     * Provide a hint to the user about the options for input to the {@code GameManager}.
     */
    private EditorInfo imeEditorInfo;

    /**
     * Our own SurfaceView instance.
     */
    protected InputEnabledSurfaceView mSurfaceView;

    private static final String LOG_TAG = "GameManager";

    // Key used in the Bundle that is passed to native code from onCreate.
    private static final String KEY_NATIVE_SAVED_STATE = "android:native_state";

    protected Activity mActivity;
    protected final int[] mLocation = new int[2];
    /**
     * Set only when onCreateSurfaceView builds its own layout; otherwise it stays 0.
     */
    protected int contentViewId;
    /**
     * Zero until loadNativeCode succeeds; onCreate throws rather than keep a zero handle.
     */
    private long mNativeHandle;
    /**
     * Non-null while native code holds a live surface; onDestroy checks it to decide whether to
     * send a final surface-destroyed event.
     */
    private SurfaceHolder mCurSurfaceHolder;
    /**
     * Set once by onDestroy and never cleared; afterwards surface, focus, trim and configuration
     * events no longer reach native code.
     */
    protected boolean mDestroyed;
    /**
     * Optional; finish prefers it over finishing the activity directly.
     */
    protected IOnGameManagerActivityCall mActivityCall;

    public GameManager(Activity activity, IOnGameManagerActivityCall call) {
        this.mActivity = activity;
        this.mActivityCall = call;
    }


    /**
     * Turns a missing directory, such as a null from getExternalFilesDir, into a null path for
     * native code.
     */
    private static String getAbsolutePath(@Nullable File file) {
        return (file != null) ? file.getAbsolutePath() : null;
    }

    /**
     * Native method to construct the app's state when the activity is created.
     *
     * @param activity              Activity instance.
     * @param nativeLibraryPath     Path of the native library in the APK.
     * @param nativeLibraryName     Name of the function in the library to lookup.
     * @param internalDataPath      Writable internal data directory.
     * @param obbDir                Path to the OBB directory.
     * @param externalDataPath      Writable external data directory.
     * @param assetManager          Java instance of the application's asset manager.
     * @param savedState            Saved state to restore.
     * @return Handle to the native instance, or 0 on failure.
     */
    protected native long loadNativeCode(Activity activity, String nativeLibraryPath,
                                         String nativeLibraryName,
                                         String internalDataPath, String obbDir,
                                         String externalDataPath, AssetManager assetManager,
                                         byte[] savedState);

    /**
     * Native method to unload the game.
     */
    protected native void unloadNativeCode(long handle);

    /**
     * Read only when loadNativeCode returns 0, to put the native loader's error text into the
     * thrown message.
     */
    protected native String getDlError();

    protected native void onConfigurationChangedNative(long handle);

    protected native void onSurfaceCreatedNative(long handle, Surface surface);

    protected native void onSurfaceChangedNative(long handle, Surface surface, int format,
                                                 int width, int height);

    protected native void onSurfaceRedrawNeededNative(long handle, Surface surface);

    protected native void onSurfaceDestroyedNative(long handle);

    protected native void onStartNative(long handle);

    protected native void onResumeNative(long handle);

    protected native byte[] onSaveInstanceStateNative(long handle);

    protected native void onPauseNative(long handle);

    protected native void onStopNative(long handle);

    protected native void onTrimMemoryNative(long handle, int level);

    protected native void onWindowFocusChangedNative(long handle, boolean focused);

    protected native void onWindowInsetsChangedNative(long handle);
    // Input
    protected native void onTextInputEventNative(long handle, State softKeyboardEvent);

    protected native boolean onTouchEventNative(long handle, MotionEvent motionEvent);

    protected native boolean onKeyDownNative(long handle, KeyEvent event);

    protected native boolean onKeyUpNative(long handle, KeyEvent event);

    protected native void setInputConnectionNative(long handle, InputConnection inputConnection);

    public long getGameActivityNativeHandle() {
        return mNativeHandle;
    }

    /**
     * Lazily builds a default that turns text input off (TYPE_NULL, no action, no enter action).
     * The surface view constructor reads it, so this default shapes the initial input Settings.
     */
    public EditorInfo getImeEditorInfo() {
        if (imeEditorInfo == null) {
            imeEditorInfo = new EditorInfo();
            imeEditorInfo.inputType = InputType.TYPE_NULL;
            imeEditorInfo.actionId = EditorInfo.IME_ACTION_NONE;
            imeEditorInfo.imeOptions = EditorInfo.IME_FLAG_NO_ENTER_ACTION;
        }
        return imeEditorInfo;
    }

    /**
     * Get the DisplayCutout's waterfall insets. These represent the areas along
     * the edges of the screen that aren't visible to the user in some cases.
     * For example:
     * Landscape mode on a device with curved edges
     * Devices with DisplayCutout where 'display cutout mode' is set to 'never'
     * Future hardware variants (no curved edge, cutout or returning insets in portrait).
     * This method should be called after {@code onApplyWindowInsets}.
     *
     * @return Insets that current window is inset by.
     * @see Insets
     * @see android.view.DisplayCutout
     **/
    @SuppressWarnings("unused")
    @Nullable
    public Insets getWaterfallInsets() {
        WindowInsetsCompat windowInsetsCompat = ViewCompat.getRootWindowInsets(
                mSurfaceView);
        DisplayCutoutCompat displayCutout = windowInsetsCompat.getDisplayCutout();
        // Null when the root insets carry no display cutout.
        return displayCutout != null ? displayCutout.getWaterfallInsets() : null;
    }

    /**
     * Returns the insets for the current window of a specified type. If a type isn't currently
     * available {@code null} is returned.
     *
     * @param type E.g {@link WindowInsetsCompat.Type#systemBars()}
     * @return insets of the current window
     * @see Insets
     **/
    @SuppressWarnings("unused")
    @Nullable
    public Insets getWindowInsets(@WindowInsetsCompat.Type.InsetsType int type) {
        WindowInsetsCompat windowInsetsCompat = ViewCompat.getRootWindowInsets(
                mSurfaceView);
        Insets insets = windowInsetsCompat.getInsets(type);
        // A result that is the Insets.NONE instance itself is reported as null, so callers can
        // treat null as no insets of that type.
        return insets == Insets.NONE ? null : insets;
    }

    /**
     * Ensures that we get further notification of insets changes beyond this point.
     *
     * @param view    the view to which the insets listener is attached to views.
     * @param insets  window insets
     * @return the same insets
     */
    @Override
    @NonNull
    public WindowInsetsCompat onApplyWindowInsets(@NonNull View view,
                                                  @NonNull WindowInsetsCompat insets) {
        // Native code is notified before the view applies the insets itself; returning the same
        // object leaves them unconsumed.
        onWindowInsetsChangedNative(mNativeHandle);
        view.onApplyWindowInsets(insets.toWindowInsets());
        return insets;
    }

    public void onConfigurationChanged(Configuration newConfig) {
        if(!mDestroyed) {
            onConfigurationChangedNative(mNativeHandle);
        }
    }

    /**
     * Creates the surface view and loads the native code.
     */
    protected void onCreate(Bundle savedInstanceState, boolean ownLayout, boolean ownBg) {
        // The surface view must exist before loading so its input connection can be handed to
        // native code at the end. ownLayout makes this class own the activity content view and the
        // window setup; CocosView passes false.
        onCreateSurfaceView(ownLayout, ownBg);
        if(ownLayout) {
            onSetUpWindow();
        }

        // Library choice, lowest to highest priority: "main", the intent extra, then activity
        // meta-data. CocosView sets the extra to "wtcocos", so "wtcocos" loads unless the manifest
        // also sets android.app.lib_name.
        String libName;
        if(mActivity.getIntent().getStringExtra(META_DATA_LIB_NAME) != null) {
            libName = mActivity.getIntent().getStringExtra(META_DATA_LIB_NAME);
        } else {
            libName = "main";
        }
        String funcName;

        try {

            // If the package manager cannot find the launching activity, the failure is rethrown
            // unchecked and onCreate stops.
            ActivityInfo ai = mActivity.getPackageManager().getActivityInfo(
                    mActivity.getIntent().getComponent(),
                    PackageManager.GET_META_DATA);
            if (ai.metaData != null) {
                String ln = ai.metaData.getString(META_DATA_LIB_NAME);
                if (ln != null) libName = ln;
                funcName = ai.metaData.getString(META_DATA_FUNC_NAME);
                if (funcName == null) funcName = "GameActivity_onCreate";
            } else funcName = "GameActivity_onCreate";
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException("Error getting activity info", e);
        }

        // findLibrary maps the bare name to an installed file path, e.g. "wtcocos" to a path
        // ending in libwtcocos.so; the cast requires the activity's class loader to be a
        // BaseDexClassLoader.
        BaseDexClassLoader classLoader = (BaseDexClassLoader) mActivity.getClassLoader();
        String path = classLoader.findLibrary(libName);

        if (path == null) {
            throw new IllegalArgumentException("Unable to find native library " + libName +
                    " using classloader: " + classLoader.toString());
        }

        // CocosView passes a null bundle, so that path starts native code without saved state;
        // otherwise the bytes stored by onSaveInstanceState are handed back.
        byte[] nativeSavedState =
                (savedInstanceState != null) ? savedInstanceState.getByteArray(
                        KEY_NATIVE_SAVED_STATE) : null;

        // Null directory paths are passed through as-is; the returned handle is used by every
        // later native call.
        mNativeHandle =
                loadNativeCode(mActivity, path, funcName,
                        getAbsolutePath(mActivity.getFilesDir()),
                        getAbsolutePath(mActivity.getObbDir()),
                        getAbsolutePath(mActivity.getExternalFilesDir(null)),
                        mActivity.getAssets(), nativeSavedState);

        // A zero handle means loading the library or finding its entry function failed.
        if (mNativeHandle == 0) {
            throw new UnsatisfiedLinkError(
                    "Unable to load native library \"" + path + "\": " + getDlError());
        }

        // Native code then drives the keyboard through the same connection the IME uses.
        if (mSurfaceView != null) {
            setInputConnectionNative(mNativeHandle, mSurfaceView.mInputConnection);
        }
    }

    protected void onCreateSurfaceView(boolean ownLayout, boolean ownBg) {
        // Its constructor reads getImeEditorInfo, so an EditorInfo set after this point does not
        // change the initial Settings.
        mSurfaceView = new InputEnabledSurfaceView(mActivity, this);
        if(ownLayout) {
            FrameLayout view = new FrameLayout(mActivity);
            contentViewId = ViewCompat.generateViewId();
            view.setId(contentViewId);
            view.addView(mSurfaceView);
            mActivity.setContentView(view);
            view.requestFocus();
        } else {
            // A media overlay sits above ordinary SurfaceViews in the same window, such as
            // CocosView's backdrop, and still below the window content.
            mSurfaceView.setZOrderMediaOverlay(true);
        }
        if(ownBg){
            // A translucent format with a transparent background lets whatever lies below show
            // through wherever the game draws transparent pixels.
            mSurfaceView.getHolder().setFormat(PixelFormat.TRANSLUCENT);
            mSurfaceView.setBackgroundColor(Color.TRANSPARENT);
        }
        // Receive surface lifecycle callbacks.
        mSurfaceView.getHolder().addCallback(this);

        // Ensure that we get further notification of insets changes beyond this point.
        ViewCompat.setOnApplyWindowInsetsListener(mSurfaceView, this);
    }

    /**
     * mDestroyed is set first so that surface callbacks during teardown skip native code. A live
     * surface is reported lost while the library is still loaded, and only then is it unloaded.
     */
    protected void onDestroy() {
        mDestroyed = true;
        if (mCurSurfaceHolder != null) {
            // The activity is being destroyed, send an update event to the native code
            // with no surface.
            onSurfaceDestroyedNative(mNativeHandle);
            mCurSurfaceHolder = null;
        }
        unloadNativeCode(mNativeHandle);
    }

    /**
     * Shares the native touch entry point; CocosView routes generic motion through onTouchEvent
     * instead.
     */
    public boolean onGenericMotionEvent(@NonNull MotionEvent event) {
        return onTouchEventNative(mNativeHandle, event);
    }

    /* Callbacks from the GameTextInput library. */
    @Override
    public void onImeInsetsChanged(@NonNull Insets insets) {
        Log.v(LOG_TAG, "onImeInsetsChanged from Text Listener");
    }

    /**
     * keyCode is not passed on, since the KeyEvent already carries it.
     */
    public boolean onKeyDown(int keyCode, @NonNull KeyEvent event) {
        return onKeyDownNative(mNativeHandle, event);
    }

    public boolean onKeyUp(int keyCode, @NonNull KeyEvent event) {
        return onKeyUpNative(mNativeHandle, event);
    }

    protected void onPause() {
        // Inform native code that the application was paused so that it can react
        // accordingly.
        onPauseNative(mNativeHandle);
    }

    protected void onResume() {
        onResumeNative(mNativeHandle);
    }

    /**
     * Retrieves the serialized state of the native activity (by calling
     * onSaveInstanceStateNative) and stores it in the given bundle.
     */
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        // If native code returns null, nothing is stored and a later onCreate sees no saved state.
        byte[] state = onSaveInstanceStateNative(mNativeHandle);
        if (state != null) outState.putByteArray(KEY_NATIVE_SAVED_STATE, state);
    }

    /**
     * Used only when this class owns the layout: a 16-bit RGB_565 window format, and the window
     * resizes for the soft keyboard.
     */
    protected void onSetUpWindow() {
        mActivity.getWindow().setFormat(PixelFormat.RGB_565);
        mActivity.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    protected void onStart() {
        onStartNative(mNativeHandle);
    }

    protected void onStop() {
        // Inform native code that the application was stopped so that it can react
        // accordingly.
        onStopNative(mNativeHandle);
    }

    public boolean onTouchEvent(@NonNull MotionEvent motionEvent) {
        return onTouchEventNative(mNativeHandle,motionEvent);
    }

    public void onTrimMemory(int level) {
        if(!mDestroyed) {
            onTrimMemoryNative(mNativeHandle, level);
        }
    }

    public void onWindowFocusChanged(boolean hasFocus) {
        if(!mDestroyed) {
            onWindowFocusChangedNative(mNativeHandle, hasFocus);
        }
    }

    public void setImeEditorInfo(EditorInfo info) {
        this.imeEditorInfo = info;
    }

    /**
     * Convenience function to set the fields in our IME {@code EditorInfo}.
     *
     * @param inputType The content type.
     * @param actionId  The action Id.
     * @param imeOptions Special options for the IME.
     */
    public void setImeEditorInfoFields(int inputType, int actionId, int imeOptions) {
        EditorInfo editorInfo = getImeEditorInfo();
        editorInfo.inputType = inputType;
        editorInfo.actionId = actionId;
        editorInfo.imeOptions = imeOptions;
    }

    /**
     * Pushes a text state into the IME connection; a missing connection only logs a warning.
     */
    public void setTextInputState(State state) {
        if (mSurfaceView != null) {
            InputConnection inputConnection = mSurfaceView.mInputConnection;
            if (inputConnection == null) {
                Log.w(LOG_TAG, "No input connection has been set yet");
            } else {
                inputConnection.setState(state);
            }
        }
    }

    /**
     * Sets the window flags of the activity.
     *
     * @param flags Flags as per {@link android.view.Window#setFlags}
     * @param mask Mask as per {@link android.view.Window#setFlags}
     */
    @SuppressWarnings("unused")
    void setWindowFlags(int flags, int mask) {
        mActivity.getWindow().setFlags(flags, mask);
    }

    /**
     * Sets the window format of the activity.
     *
     * @param format See {@link android.view.Window#setFormat}
     */
    @SuppressWarnings("unused")
    void setWindowFormat(int format) {
        mActivity.getWindow().setFormat(format);
    }

    /**
     * Uses the host callback when one was given, else finishes the activity, and does nothing if
     * both are null.
     */
    @SuppressWarnings("unused")
    void finish() {
        if(mActivityCall != null) {
            mActivityCall.onFinish();
        } else if (mActivity != null) {
            mActivity.finish();
        }

    }

    @Override
    public void stateChanged(State newState, boolean dismissed) {
        // The dismissed flag is not forwarded; native code receives only the new text state.
        onTextInputEventNative(mNativeHandle, newState);
    }

    /** Callbacks from SurfaceHolder.Callback2. **/
    @Override
    public void surfaceChanged(@NonNull SurfaceHolder holder, int format, int width, int height) {
        // Every callback that carries a surface records its holder so onDestroy knows one is live;
        // after destruction they are all ignored.
        if(!mDestroyed) {
            mCurSurfaceHolder = holder;
            onSurfaceChangedNative(mNativeHandle, holder.getSurface(), format, width, height);
        }
    }

    @Override
    public void surfaceCreated(@NonNull SurfaceHolder holder) {
        if(!mDestroyed) {
            mCurSurfaceHolder = holder;
            onSurfaceCreatedNative(mNativeHandle, holder.getSurface());
        }
    }

    @Override
    public void surfaceDestroyed(@NonNull SurfaceHolder holder) {
        // The holder is cleared even after destruction, but the native call is skipped because
        // onDestroy has already reported the loss and unloaded the library.
        mCurSurfaceHolder = null;
        if(!mDestroyed) {
            onSurfaceDestroyedNative(mNativeHandle);
        }
    }

    @Override
    public void surfaceRedrawNeeded(@NonNull SurfaceHolder holder) {
        if(!mDestroyed) {
            mCurSurfaceHolder = holder;
            onSurfaceRedrawNeededNative(mNativeHandle, holder.getSurface());
        }
    }

    /**
     * SurfaceView that provides an InputConnection for text input.
     */
    protected class InputEnabledSurfaceView extends SurfaceView {

        /**
         * One GameTextInput connection, handed to the IME by onCreateInputConnection and to native
         * code by setInputConnectionNative.
         */
        InputConnection mInputConnection;

        public InputEnabledSurfaceView(@NonNull Context context,
                                       @NonNull GameManager gameManager) {
            super(context);
            EditorInfo outAttrs = gameManager.getImeEditorInfo();
            // The boolean given to Settings is true exactly when the editor info's input type is
            // TYPE_NULL, as in the default from getImeEditorInfo.
            mInputConnection = new InputConnection(context, this,
                    new Settings(outAttrs, outAttrs.inputType == InputType.TYPE_NULL));
            // GameManager receives this connection's stateChanged and onImeInsetsChanged
            // callbacks.
            mInputConnection.setListener(gameManager);
        }

        public EditorInfo getEditorInfo() {
            return mInputConnection.getEditorInfo();
        }

        public void setEditorInfo(EditorInfo info) {
            mInputConnection.setEditorInfo(info);
        }

        @Nullable
        @Override
        public InputConnection onCreateInputConnection(@Nullable EditorInfo outAttrs) {
            // Copies the connection's current editor info into what the IME receives; a null
            // outAttrs skips the copy but still returns the connection.
            if (outAttrs != null) {
                GameTextInput.copyEditorInfo(mInputConnection.getEditorInfo(), outAttrs);
            }
            return mInputConnection;
        }
    }
}
