/*
 * Stand-in for the ByteDance effects SDK's EffectManager (not served). It renders no effects: init
 * asks the licence helper, which refuses here, so the effects stay off and process hands each
 * frame on unchanged. The setters keep what was asked, for recoverStatus to apply again.
 */
package com.bytedance.labcv.core.effect;

import android.content.Context;
import android.opengl.GLES20;
import android.util.Log;

import com.bytedance.labcv.core.license.EffectLicenseHelper;
import com.bytedance.labcv.effectsdk.BytedEffectConstants;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

public class EffectManager {
    private static final String TAG = "EffectManager";
    /** What init answers when no licence was had. */
    private static final int ERROR_LICENSE = -1;

    public interface OnEffectListener {
        void onEffectInitialized();
    }

    private final EffectLicenseHelper mLicenseHelper;
    private OnEffectListener mListener;
    private String mFilter;
    private float mFilterIntensity;
    private String mSticker;
    private String[] mNodes = new String[0];
    private String[] mTags = new String[0];
    private final Map<String, Float> mNodeIntensities = new LinkedHashMap<>();

    /**
     * The context and resource helper are ignored in this stub, while the SDK's EffectManager
     * keeps them to find its effect resources.
     */
    public EffectManager(Context context, EffectResourceHelper resourceHelper, EffectLicenseHelper licenseHelper) {
        mLicenseHelper = licenseHelper;
    }

    public void setOnEffectListener(OnEffectListener listener) {
        mListener = listener;
    }

    public int init() {
        if (mLicenseHelper.getLicensePath() == null) {
            Log.e(TAG, "init: no licence, effects stay off");
            return ERROR_LICENSE;
        }
        if (mListener != null) {
            mListener.onEffectInitialized();
        }
        return 0;
    }

    /**
     * This stub only logs the stored filter, sticker and node settings, while the SDK's
     * EffectManager sets them on its renderer again.
     */
    public void recoverStatus() {
        Log.i(TAG, "recoverStatus: filter " + mFilter + " " + mFilterIntensity + ", sticker " + mSticker
                + ", nodes " + Arrays.toString(mNodes) + " " + Arrays.toString(mTags) + " " + mNodeIntensities);
    }

    /**
     * Empty in this stub, while the SDK's destroy releases its renderer.
     */
    public void destroy() {
    }

    /** Copies the source texture into the destination texture: the frame goes on unchanged. */
    public boolean process(int srcTexture, int dstTexture, int width, int height, BytedEffectConstants.Rotation rotation, long timestamp) {
        int[] frameBuffer = new int[1];
        GLES20.glGenFramebuffers(1, frameBuffer, 0);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBuffer[0]);
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, srcTexture, 0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, dstTexture);
        GLES20.glCopyTexSubImage2D(GLES20.GL_TEXTURE_2D, 0, 0, 0, 0, 0, width, height);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        GLES20.glDeleteFramebuffers(1, frameBuffer, 0);
        Log.v(TAG, "process: frame " + timestamp + " handed on unchanged");
        return false;
    }

    public void setFilter(String path) {
        mFilter = path;
        Log.i(TAG, "setFilter " + path);
    }

    public void updateFilterIntensity(float intensity) {
        mFilterIntensity = intensity;
        Log.i(TAG, "updateFilterIntensity " + intensity);
    }

    public void setSticker(String path) {
        mSticker = path;
        Log.i(TAG, "setSticker " + path);
    }

    public void setComposeNodes(String[] nodes, String[] tags) {
        mNodes = nodes;
        mTags = tags;
        Log.i(TAG, "setComposeNodes " + Arrays.toString(nodes) + " " + Arrays.toString(tags));
    }

    public void updateComposerNodeIntensity(int type, String node, String tag, float intensity) {
        mNodeIntensities.put(node + ":" + tag, intensity);
        Log.i(TAG, "updateComposerNodeIntensity " + type + " " + node + " " + tag + " " + intensity);
    }
}
