/*
 * Checks the static Utils calls against a Robolectric FlutterActivity that each test builds and
 * hands to GlobalObject. One test covers whether a navigation bar exists, whether it shows and how
 * tall it reads, as the qemu.hw.mainkeys property, the brand and two Settings.Global values
 * change. The other covers which system UI flags and which decorFitsSystemWindows value the
 * virtual-button calls leave on the window.
 */
package org.elroro.cocos3.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.provider.Settings;
import android.view.View;
import android.view.Window;

import io.flutter.embedding.android.FlutterActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowSystemProperties;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {
    private FlutterActivity activity;

    @Before
    public void setActivity() {
        activity = Robolectric.buildActivity(FlutterActivity.class).setup().get();
        GlobalObject.setActivity(activity);
    }

    @Test
    public void theNavigationBarIsAsTheDeviceAndItsSettingSay() {
        // With no property override there is no bar, so it is not showing and its height reads 0.
        assertFalse(Utils.checkDeviceHasNavigationBar());
        assertFalse(Utils.isNavigationBarShowing());
        assertEquals(0, Utils.getNavigationBarHeight());

        ShadowSystemProperties.override("qemu.hw.mainkeys", "0");
        assertTrue(Utils.checkDeviceHasNavigationBar());
        assertTrue(Utils.isNavigationBarShowing());
        assertEquals(48, Utils.getNavigationBarHeight());

        // Hiding the bar through this setting also takes its height to 0, though the device has a
        // bar.
        Settings.Global.putInt(activity.getContentResolver(), "navigationbar_is_min", 1);
        assertFalse(Utils.isNavigationBarShowing());
        assertEquals(0, Utils.getNavigationBarHeight());
        // A Xiaomi reads its own setting.
        ShadowBuild.setBrand("Xiaomi");
        // Once the brand is Xiaomi, navigationbar_is_min no longer hides the bar; only
        // force_fsg_nav_bar does.
        assertTrue(Utils.isNavigationBarShowing());
        Settings.Global.putInt(activity.getContentResolver(), "force_fsg_nav_bar", 1);
        assertFalse(Utils.isNavigationBarShowing());
    }

    @Test
    public void theVirtualButtonsSetTheDecorView() {
        View decor = activity.getWindow().getDecorView();
        Utils.hideVirtualButton();
        assertEquals(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY,
                decor.getSystemUiVisibility());
        Utils.resetVirtualButton();
        // Reset drops HIDE_NAVIGATION, FULLSCREEN and IMMERSIVE_STICKY and keeps the three layout
        // flags.
        assertEquals(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN, decor.getSystemUiVisibility());

        Window window = activity.getWindow();
        window.setDecorFitsSystemWindows(false);
        Utils.stableFlutterVirtualButton();
        // Without a navigation bar the call leaves decorFitsSystemWindows false; with one it sets
        // it to true.
        assertFalse(window.decorFitsSystemWindows());
        ShadowSystemProperties.override("qemu.hw.mainkeys", "0");
        Utils.stableFlutterVirtualButton();
        assertTrue(window.decorFitsSystemWindows());
    }
}
