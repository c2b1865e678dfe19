/*
 * Checks that createShortcut queries the launcher's content provider for an existing shortcut with
 * the title and broadcasts an install intent only when none is found. When the query cannot be
 * answered at all, the install is broadcast anyway. The install intent carries the title, the icon
 * resource and a launch intent aimed at the given class.
 */
package com.quavatro.ingkee.base.utils.mechanism.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import app.MainApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.BaseCursor;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ShortcutUtilsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private void create(String name) {
        ShortcutUtils.createShortcut(app, MainApplication.class, name, android.R.drawable.sym_def_app_icon);
    }

    @Test
    public void createShortcutBroadcastsTheInstallOnlyForANewTitle() {
        // The launcher's favorites hold one shortcut, titled "Home".
        shadowOf(app.getContentResolver()).setCursor(new BaseCursor() {
            String title;

            @Override
            public void setQuery(Uri uri, String[] projection, String selection, String[] args, String order) {
                title = args[0];
            }

            @Override
            public int getCount() {
                return "Home".equals(title) ? 1 : 0;
            }
        });
        create("Home");
        // The title already exists, so nothing is broadcast.
        assertTrue(shadowOf(app).getBroadcastIntents().isEmpty());

        create("Play");
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // Exactly one install for the new title.
        assertEquals(1, sent.size());
        Intent install = sent.get(0);
        assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", install.getAction());
        assertEquals("Play", install.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
        Intent.ShortcutIconResource icon = install.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE);
        // The icon travels as a resource name of the form package:type/entry.
        assertEquals("android:drawable/sym_def_app_icon", icon.resourceName);
        Intent target = install.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        assertEquals(MainApplication.class.getName(), target.getComponent().getClassName());
    }

    @Test
    public void createShortcutBroadcastsWhenTheLauncherCannotBeAsked() {
        // With no cursor set the query has no answer, and the install is still broadcast once.
        create("Home");
        assertEquals(1, shadowOf(app).getBroadcastIntents().size());
    }
}
