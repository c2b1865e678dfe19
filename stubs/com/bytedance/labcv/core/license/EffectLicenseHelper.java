/*
 * Stand-in for the ByteDance effects SDK's EffectLicenseHelper (not served). The licence service
 * is not here, so it always refuses: no licence path.
 */
package com.bytedance.labcv.core.license;

import android.content.Context;

public class EffectLicenseHelper {
    private static final EffectLicenseHelper instance = new EffectLicenseHelper();

    public static EffectLicenseHelper getInstance(Context context) {
        return instance;
    }

    public String getLicensePath() {
        return null;
    }
}
