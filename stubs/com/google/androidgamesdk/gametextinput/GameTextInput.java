/*
 * Stand-in for GameTextInput of the Android Games SDK (not served): copies the editor settings
 * that an input method receives.
 */
package com.google.androidgamesdk.gametextinput;

import android.view.inputmethod.EditorInfo;

public final class GameTextInput {
    public static void copyEditorInfo(EditorInfo from, EditorInfo to) {
        to.inputType = from.inputType;
        to.imeOptions = from.imeOptions;
        to.actionId = from.actionId;
        to.actionLabel = from.actionLabel;
        to.hintText = from.hintText;
        to.label = from.label;
        to.privateImeOptions = from.privateImeOptions;
        to.initialSelStart = from.initialSelStart;
        to.initialSelEnd = from.initialSelEnd;
    }
}
