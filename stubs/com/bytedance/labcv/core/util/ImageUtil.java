/*
 * Stand-in for the ByteDance effects SDK's ImageUtil (not served): one RGBA texture of the asked
 * size, made again when the size changes.
 */
package com.bytedance.labcv.core.util;

import android.opengl.GLES20;

public class ImageUtil {
    private int mTextureId;
    private int mWidth;
    private int mHeight;

    public int prepareTexture(int width, int height) {
        if (mTextureId == 0 || width != mWidth || height != mHeight) {
            release();
            int[] textures = new int[1];
            GLES20.glGenTextures(1, textures, 0);
            mTextureId = textures[0];
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTextureId);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
            mWidth = width;
            mHeight = height;
        }
        return mTextureId;
    }

    public void release() {
        if (mTextureId != 0) {
            GLES20.glDeleteTextures(1, new int[]{mTextureId}, 0);
            mTextureId = 0;
        }
    }
}
