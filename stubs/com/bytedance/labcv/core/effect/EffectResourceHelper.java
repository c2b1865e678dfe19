/*
 * Stand-in for the ByteDance effects SDK's EffectResourceHelper (not served): where the effect
 * resources would lie; the stand-in EffectManager renders none.
 */
package com.bytedance.labcv.core.effect;

import android.content.Context;

public class EffectResourceHelper {
    public EffectResourceHelper(Context context) {
    }
}
