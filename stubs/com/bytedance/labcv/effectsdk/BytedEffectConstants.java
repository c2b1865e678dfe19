/*
 * Stand-in for the ByteDance effects SDK's BytedEffectConstants (not served).
 */
package com.bytedance.labcv.effectsdk;

public class BytedEffectConstants {
    public enum Rotation {
        CLOCKWISE_ROTATE_0
    }
}
