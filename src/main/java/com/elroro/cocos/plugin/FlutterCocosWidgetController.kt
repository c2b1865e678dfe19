/*
 * Hosts the single Cocos game view inside a Flutter platform view and relays messages between the
 * game and Dart. Construction registers this object on a per-id method channel. It also hooks the
 * TypeScript bridge and the JS exception callback so their payloads go out through
 * FlutterCocosPlugin.channel, and applies the options. Last, it fetches or creates the view kept
 * by CocosViewHolder. dispose tears that holder down, so a later controller builds a fresh view.
 */
package com.elroro.cocos.plugin

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.content.pm.ActivityInfo
import android.util.Log
import android.view.View
import android.view.ViewGroup
import com.elroro.cocos.plugin.utils.SystemUtils
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.platform.PlatformView
import java.util.HashMap
import org.elroro.cocos3.lib.CocosHelper
import org.elroro.cocos3.lib.CocosView
import org.elroro.cocos3.lib.CocosViewHolder
import org.elroro.cocos3.lib.GlobalObject
import org.elroro.cocos3.lib.IOnGameManagerActivityCall
import org.elroro.cocos3.lib.LifecycleProvider
import org.elroro.cocos3.lib.Utils
import org.elroro.cocos3.lib.bridge.CocosTsBridge

/**
 * Platform view that shows the Cocos game view in Flutter and handles its method channel.
 */
class FlutterCocosWidgetController(
    private val id: Int,
    private val context: Context,
    private val appContext: Context,
    binaryMessenger: BinaryMessenger,
    private var options: FlutterCocosWidgetOptions,
    private var lifecycleProvider: LifecycleProvider
) : PlatformView, MethodChannel.MethodCallHandler {
    private val LOG_TAG = "FlutterCocos"

    /**
     * The channel name carries the view id, so each instance has its own channel; for example, id
     * 3 listens on flutter_cocos_plugin3.
     */
    private val methodChannel = MethodChannel(binaryMessenger, "flutter_cocos_plugin$id")
    /**
     * Makes dispose run its cleanup only once.
     */
    private var disposed = false
    private var cocosView: View? = null
    private var methodChannelResult: MethodChannel.Result? = null
    /**
     * Holds the last value passed to changeOrientation; -1, 1, 2 and 3 map to the orientations in
     * setOrientation.
     */
    var mAppOrientation = -1 // 旋转方向
    /**
     * Read by afterPlayerCreate and destroyCocosViewIfNecessary. The init block overwrites it from
     * options before the view is created.
     */
    var mAutoImmersive = true
    /**
     * 获得可视区域的显示设备，可点击、监听事件
     */
    override fun getView(): View? {
        return cocosView
    }

    /**
     * Walks down ContextWrapper base contexts until it finds an Activity, or returns null. Callers
     * that apply !! require the platform view's context to lead to an Activity.
     */
    private fun getActivity(context: Context): Activity? {
        if (context is ContextWrapper) {
            if (context is Activity) {
                return context
            }
            return getActivity(context.baseContext)
        }
        return null
    }

    init {
        methodChannel.setMethodCallHandler(this)

        // The bridge callback forwards a TypeScript message to Flutter only when the plugin
        // channel, id and data are all present; otherwise it only logs.
        CocosTsBridge.getInstance().init(getActivity(context)!!,
            object: CocosTsBridge.CocosTsBridgeCallBack{
                override fun onGameInit() {
                    Log.i("CocosTsBridge", "onGameInit")
                }

                override fun onOtherTsMsg(id: String?, data: MutableMap<String, Any>?) {
                    if (FlutterCocosPlugin.channel == null
                        || id == null || data == null) {
                        Log.e("CocosTsBridge", "Ts命令未注册 flutter_channel未注册")
                    } else {
                        sendMsgToFlutter(id, data)
                    }
                }
            })

        // Sends the JS exception text as {msg: info} under the ON_JS_EXCEPTION channel id.
        CocosHelper.setJsExceptionCallBack { info ->
            if (FlutterCocosPlugin.channel != null
                && info != null) {
                val data: MutableMap<String, Any> = HashMap()
                data["msg"] = info
                sendMsgToFlutter("ON_JS_EXCEPTION", data)
            }
        }

        // 设置TsKey
        GlobalObject.setTsKey(options.tsKey)

        // 是否设置沉浸模式
        mAutoImmersive = options.autoImmersive

        // Must follow the mAutoImmersive assignment, because creating the view runs
        // afterPlayerCreate, which reads it.
        cocosView = getCocosView()
    }

    /**
     * Reuses the view in CocosViewHolder when one exists. Otherwise it builds one from the
     * lifecycle provider and the translucent and loading-background options, keeps it in
     * cocosView for afterPlayerCreate, then runs afterPlayerCreate once.
     */
    private fun getCocosView(): View? {
        val cocosViewHolder = CocosViewHolder.getInstance()

        if (cocosViewHolder.getCocosView() == null) {
            CocosView.onLoadNativeLibraries()
            cocosView = cocosViewHolder.generateCocosView(getActivity(context)!!, CocosView.CocosViewConfig(
                lifecycleProvider, object : IOnGameManagerActivityCall {
                    override fun onFinish() {
                        Log.i(LOG_TAG, "IOnGameManagerActivityCall_onFinish")
                    }
                }, options.translucentBg, options.androidLoadingBg
            ))
            afterPlayerCreate()
            Log.i(LOG_TAG, "afterPlayerCreate")
        }

        // Detaches the view from any earlier parent, since an Android view can have only one
        // parent and the platform view host must add it again.
        if (cocosViewHolder.getCocosView()?.parent != null &&
            (cocosViewHolder.getCocosView()?.parent) is ViewGroup) {
            val viewGroup = cocosViewHolder.getCocosView()?.parent as ViewGroup
            viewGroup.removeView(cocosViewHolder.getCocosView())
        }
        return cocosViewHolder.getCocosView()
    }

    /**
     * 创建 Cocos 视图之后的操作：沉浸模式、屏幕常亮、多点触控、虚拟按键
     */
    private fun afterPlayerCreate() {
        // Virtual buttons are hidden only in immersive mode; destroyCocosViewIfNecessary restores
        // them under the same flag.
        if (mAutoImmersive) {
            Utils.hideVirtualButton();
        }
        setKeepScreenOn(true)
        openMutilTouch()
        Utils.stableFlutterVirtualButton()
    }

    private fun destroyCocosViewIfNecessary() {
        val cocosViewHolder = CocosViewHolder.getInstance()
        // Disposing the shared holder means the next getCocosView call builds a new view.
        cocosViewHolder.dispose()
        cocosView = null

        if (mAutoImmersive) {
            Utils.resetVirtualButton();
        }
    }

    private fun setOrientation(appOrientation: Int): Int {
        println("FlutterCocosWidgetController--- 调用成功：------------>$appOrientation")
        val activity: Activity = getActivity(context)!!
        // Values other than -1, 1, 2 and 3 leave the orientation unchanged, and the method always
        // returns 0.
        when (appOrientation) {
            -1 -> activity.requestedOrientation =
                ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
            1 -> activity.requestedOrientation =
                ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            2 -> activity.requestedOrientation =
                ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
            3 -> activity.requestedOrientation =
                ActivityInfo.SCREEN_ORIENTATION_USER
        }
        return 0;
    }

    fun changeOrientation(appOrientation: Int) {
        mAppOrientation = appOrientation
        // Stores the value first, then applies it on the UI thread; if no Activity is found, only
        // the field changes.
        getActivity(context)?.runOnUiThread {
            setOrientation(appOrientation)
        }
    }

    override fun dispose() {
        if (disposed) {
            return
        }
        disposed = true
        // Unregisters the handler before destroying the view, so no further Dart calls reach this
        // controller.
        methodChannel.setMethodCallHandler(null)
        destroyCocosViewIfNecessary()
    }

    // Part of MethodChannel.MethodCallHandler. Receives calls from Flutter side.
    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        // Only cocos#log is handled: it stores the result and answers success(null) at once. Every
        // other method gets notImplemented.
        if (call.method == "cocos#log") {
            Log.i("FlutterCocos", "hello flutter cocos")
            methodChannelResult = result
            result.success(null)
        } else {
            result.notImplemented()
        }
    }

    fun sendMsgToFlutter(cid: String, info: MutableMap<String, Any>) {
        // Wraps the payload as {channelId: cid, data: info} and invokes receivedCocosMessage on
        // the UI thread, as Flutter channel calls must run on the platform thread.
        val data: MutableMap<String, Any> = HashMap()
        data["channelId"] = cid
        data["data"] = info
        getActivity(context)!!.runOnUiThread {
            FlutterCocosPlugin.channel.invokeMethod("receivedCocosMessage", data) }
    }

    fun setKeepScreenOn(enable: Boolean) {
        println(">>>>>>>>>>>>>>>setKeepScreenOn——$enable<<<<<<<<<<<")
        // The half-second sleep and focus request happen only on Xiaomi devices with a view
        // present, and they block the calling thread. Any exception is only printed.
        if (enable) {
            try {
                if (cocosView != null &&
                    SystemUtils.isDeviceXiaomi()) {
                    Thread.sleep(500)
                    cocosView!!.requestFocus()
                }
            } catch (e: java.lang.Exception) {
                println(">>>>>>>>>>>>>>>setKeepScreenOn—Thread.sleep—$e<<<<<<<<<<<")
            }
        }
        // The flag itself is set on the UI thread, and a null view is skipped.
        getActivity(context)!!.runOnUiThread {
            cocosView?.keepScreenOn = enable
        }
    }

    fun openMutilTouch() {
    }
}
