/*
 * Asks the system for music audio focus for the game and remembers whether it has been lost since,
 * so that the game view can ask again when it comes back.
 */
package org.elroro.cocos3.lib;

import android.content.Context;
import android.media.AudioManager;

public class CocosAudioFocusManager {

    private static boolean sIsAudioFocusLoss = false;

    // Negative changes are the losses (for good, for a while, or ducked); a gain clears the flag.
    private static final AudioManager.OnAudioFocusChangeListener sAfChangeListener =
            focusChange -> sIsAudioFocusLoss = focusChange < 0;

    public static void registerAudioFocusListener(Context context) {
        AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        int result = am.requestAudioFocus(sAfChangeListener, AudioManager.STREAM_MUSIC,
                AudioManager.AUDIOFOCUS_GAIN);
        if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            sIsAudioFocusLoss = false;
        }
    }

    public static void unregisterAudioFocusListener(Context context) {
        AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        am.abandonAudioFocus(sAfChangeListener);
    }

    public static boolean isAudioFocusLoss() {
        return sIsAudioFocusLoss;
    }
}
