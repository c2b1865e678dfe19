/*
 * Stand-in for GameTextInput's Listener (Android Games SDK, not served): hears each change of the
 * edited text and of the input method's insets.
 */
package com.google.androidgamesdk.gametextinput;

import androidx.core.graphics.Insets;

public interface Listener {
    void stateChanged(State newState, boolean dismissed);

    void onImeInsetsChanged(Insets insets);
}
