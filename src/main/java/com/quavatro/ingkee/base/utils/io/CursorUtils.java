/*
 * Cursor helpers.
 */
package com.quavatro.ingkee.base.utils.io;

import android.database.Cursor;

public class CursorUtils {
    private CursorUtils() {
    }

    /** Closes the cursor if there is one, ignoring any error from close. */
    public static void closeQuietly(Cursor cursor) {
        if (cursor != null) {
            try {
                cursor.close();
            } catch (Exception ignored) {
            }
        }
    }
}
