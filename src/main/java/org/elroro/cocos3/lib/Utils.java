/*
 * Static helpers that decide whether a navigation bar is present and showing, measure its height
 * and switch system UI visibility on the activity's decor view. All of them reach the window
 * through GlobalObject.getActivity(), so they assume an activity has been set.
 * isNavigationBarShowing builds on checkDeviceHasNavigationBar, and getNavigationBarHeight only
 * returns a height when that chain says the bar is showing. The flag-based methods read View
 * constants reflectively through CocosReflectionHelper and call setSystemUiVisibility on the decor
 * view.
 */
package org.elroro.cocos3.lib;

import android.content.res.Resources;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;
import android.view.View;

import java.lang.reflect.Method;

public class Utils
{
    /**
     * Starts from the platform's config_showNavigationBar resource, then lets the qemu.hw.mainkeys
     * system property override it: "1" forces false, "0" forces true, and any other value keeps
     * the resource result.
     */
    public static boolean checkDeviceHasNavigationBar() {
        boolean hasNavigationBar = false;
        Resources rs = GlobalObject.getActivity().getResources();
        int id = rs.getIdentifier("config_showNavigationBar", "bool", "android");
        if(id > 0)
        {
            hasNavigationBar = rs.getBoolean(id);
        }

        // SystemProperties is not public API, so it is reached by reflection; any failure is
        // swallowed and the resource-based answer stands.
        try {
            Class<?> systemPropertiesClass = Class.forName("android.os.SystemProperties");
            Method m = systemPropertiesClass.getMethod("get", String.class);
            String navBarOverride = (String)m.invoke(systemPropertiesClass, "qemu.hw.mainkeys");
            // if navBarOverride is not null, Override it with the actual value.
            if ("1".equals(navBarOverride))
            {
                hasNavigationBar = false;
            }
            else if ("0".equals(navBarOverride))
            {
                hasNavigationBar = true;
            }
        } catch (Exception e) {
        }

        return hasNavigationBar;
    }

    /**
     * Returns 0 when the dimension resource is missing or the bar is judged hidden, so callers can
     * add the result to layout offsets without extra checks.
     */
    public static int getNavigationBarHeight() {
        int result = 0;
        Resources rs = GlobalObject.getActivity().getResources();
        int id = rs.getIdentifier("navigation_bar_height", "dimen", "android");
        if(id > 0 && isNavigationBarShowing())
        {
            result = rs.getDimensionPixelSize(id);
        }
        Log.i("dbw", "Navi height:" + result);
        return result;
    }

    /**
     * Skipped silently when no activity is set; otherwise hides the bars and lays content out
     * beneath them.
     */
    public static void hideVirtualButton() {
        if (GlobalObject.getActivity() != null) {
            int flag_layout_hide_navigation = (int) CocosReflectionHelper.getConstantValue(View.class, "SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION");
            int flag_layout_fullscreen = (int) CocosReflectionHelper.getConstantValue(View.class, "SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN");
            int flag_hide_navigation = (int) CocosReflectionHelper.getConstantValue(View.class, "SYSTEM_UI_FLAG_HIDE_NAVIGATION");
            int flag_fullscreen = (int) CocosReflectionHelper.getConstantValue(View.class, "SYSTEM_UI_FLAG_FULLSCREEN");
            int flag_immersive_sticky = (int) CocosReflectionHelper.getConstantValue(View.class, "SYSTEM_UI_FLAG_IMMERSIVE_STICKY");

            int flag_layout_stable = (int) CocosReflectionHelper.getConstantValue(View.class, "SYSTEM_UI_FLAG_LAYOUT_STABLE");

            // Immersive sticky is combined with the hide flags so the bars slide back after a
            // swipe and hide again on their own.
            final int newUiOptions = flag_layout_stable | flag_layout_hide_navigation | flag_layout_fullscreen | flag_hide_navigation | flag_fullscreen | flag_immersive_sticky;
            CocosReflectionHelper.invokeInstanceMethod(GlobalObject.getActivity().getWindow().getDecorView(),
                    "setSystemUiVisibility",
                    new Class[]{int.class},
                    new Object[]{newUiOptions});

        }
    }

    /**
     * A device that lacks a bar at all is reported as not showing without reading any setting.
     */
    public static boolean isNavigationBarShowing(){
        boolean show = false;
        String mDeviceInfo = "";
        boolean haveNavigationBar = checkDeviceHasNavigationBar();
        Log.i("dbw", "haveNavigationBar:" + haveNavigationBar);
        // The setting key depends on the device brand, with a default key for unknown brands.
        if (haveNavigationBar) {
            if (android.os.Build.BRAND.equalsIgnoreCase("HUAWEI")) {
                mDeviceInfo = "navigationbar_is_min";
            } else if (android.os.Build.BRAND.equalsIgnoreCase("XIAOMI")){
                mDeviceInfo = "force_fsg_nav_bar";
            } else if (android.os.Build.BRAND.equalsIgnoreCase("VIVO") || android.os.Build.BRAND.equalsIgnoreCase("OPPO")){
                mDeviceInfo = "navigation_gesture_on";
            } else {
                mDeviceInfo = "navigationbar_is_min";
            }
            Log.i("dbw", "mDeviceInfo:" + mDeviceInfo);
            // A missing setting reads as 0, which counts as showing; any nonzero value means the
            // bar is minimised or gesture navigation is on.
            int navigationBarIsMin = Settings.Global.getInt(GlobalObject.getActivity().getContentResolver(), mDeviceInfo, 0);
            if (navigationBarIsMin == 0) {
                show = true;
            } else {
                show = false;
            }
        }

        return show;
    }

    /**
     * Clears the hide flags while keeping the stable, full-screen layout flags, so the bars
     * reappear but content still extends beneath them.
     */
    public static void resetVirtualButton() {
        if (GlobalObject.getActivity() != null) {
            int flag_visible = (int) CocosReflectionHelper.getConstantValue(View.class, "SYSTEM_UI_FLAG_VISIBLE");

            int flag_layout_fullscreen = (int) CocosReflectionHelper.getConstantValue(View.class, "SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN");
            int flag_layout_stable = (int) CocosReflectionHelper.getConstantValue(View.class, "SYSTEM_UI_FLAG_LAYOUT_STABLE");
            int flag_layout_hide_navigation = (int) CocosReflectionHelper.getConstantValue(View.class, "SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION");
            final int newUiOptions = flag_visible | flag_layout_fullscreen | flag_layout_stable | flag_layout_hide_navigation;
            CocosReflectionHelper.invokeInstanceMethod(GlobalObject.getActivity().getWindow().getDecorView(),
                    "setSystemUiVisibility",
                    new Class[]{int.class},
                    new Object[]{newUiOptions});
        }
    }

    /**
     * Takes two paths by API level: up to 29 it sets a fixed visibility value on the decor view;
     * from API R it turns decor fitting on, but only when a navigation bar is showing.
     */
    public static void stableFlutterVirtualButton(){
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q){
            if (GlobalObject.getActivity() != null) {
                final int newUiOptions = 1280;
                CocosReflectionHelper.invokeInstanceMethod(GlobalObject.getActivity().getWindow().getDecorView(),
                        "setSystemUiVisibility",
                        new Class[]{int.class},
                        new Object[]{newUiOptions});
            }
        } else {
            // The inner R check is what makes setDecorFitsSystemWindows legal to call here.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R){
               View decorView = GlobalObject.getActivity().getWindow().getDecorView();
                if (isNavigationBarShowing()) {
                    getNavigationBarHeight();
                    Log.i("dbw", "decorView.getPaddingBottom():" + decorView.getPaddingBottom());
                    GlobalObject.getActivity().getWindow().setDecorFitsSystemWindows(true);
                }
            }

        }

    }
}
