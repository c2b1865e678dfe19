/*
 * Adds a home-screen shortcut for an activity by broadcasting the launcher install intent, after
 * first asking the launcher's favorites content provider whether a shortcut with the same title
 * exists. The lookup is best-effort: any failure counts as not installed, and the broadcast is
 * then sent.
 */
package com.quavatro.ingkee.base.utils.mechanism.helper;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import com.quavatro.ingkee.base.utils.io.CursorUtils;

public class ShortcutUtils {
    private ShortcutUtils() {
    }


    public static void createShortcut(Context context, Class<?> cls, String name, int iconId) {
        // Presence is judged by title only, so a different activity under an existing shortcut
        // name is never added.
        if (!isShortcutInstalled(context, name)) {
            Intent shortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
            Intent shortcutIntent = new Intent(context, cls);
            Intent.ShortcutIconResource shortcutIconRes = Intent.ShortcutIconResource.fromContext(context, iconId);
            shortcut.putExtra("android.intent.extra.shortcut.NAME", name);
            shortcut.putExtra("android.intent.extra.shortcut.ICON_RESOURCE", shortcutIconRes);
            shortcut.putExtra("android.intent.extra.shortcut.INTENT", shortcutIntent);
            // Extra asking the launcher not to add a second copy if it already holds one.
            shortcut.putExtra("duplicate", false);
            context.sendBroadcast(shortcut);
        }
    }

    private static boolean isShortcutInstalled(Context context, String name) {
        // Targets only the launcher2 settings provider; on launchers that expose another authority
        // the query fails or finds nothing, and this method reports false.
        String CONTENT_URI = "content://" + "com.android.launcher2.settings" + "/favorites?notify=true";
        if (context == null) {
            return false;
        }

        Cursor cursor = null;
        boolean isInstalled = false;

        try {
            ContentResolver contentResolver = context.getContentResolver();
            cursor = contentResolver.query(Uri.parse(CONTENT_URI),
                    new String[]{"title", "iconResource"}, "title=?",
                    new String[]{name}, null);
            // One or more rows with the given title count as installed; a null cursor means the
            // provider could not be queried.
            if (cursor != null && cursor.getCount() > 0) {
                isInstalled = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs on every path, including when the query threw, so the cursor is not left open.
            CursorUtils.closeQuietly(cursor);
        }

        return isInstalled;
    }
}
