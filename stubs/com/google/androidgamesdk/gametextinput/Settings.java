/*
 * Stand-in for GameTextInput's Settings (Android Games SDK, not served): the editor settings of an
 * input connection, and whether it forwards key events instead of editing text.
 */
package com.google.androidgamesdk.gametextinput;

import android.view.inputmethod.EditorInfo;

public final class Settings {
    final EditorInfo editorInfo;
    final boolean forwardKeyEvents;

    public Settings(EditorInfo editorInfo, boolean forwardKeyEvents) {
        this.editorInfo = editorInfo;
        this.forwardKeyEvents = forwardKeyEvents;
    }
}
