/*
 * Applies an effect pipeline to frames the Express engine hands over through a SurfaceTexture.
 * Each frame is drawn into a 2D texture, run through EffectManager, and drawn onto the engine's
 * output surface. All GL work runs on one HandlerThread created in onStart.
 * getCustomVideoProcessInputSurfaceTexture blocks until that thread has built the output EGL
 * surface and initialised EffectManager, then returns the input SurfaceTexture, whose frame
 * callbacks do the rendering. onStop blocks until the thread has freed GL objects and surfaces,
 * and then quits it. The effect setters call EffectManager directly on the caller's thread.
 */
package com.zego;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.graphics.SurfaceTexture;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;
import android.view.Surface;

import com.bytedance.labcv.core.effect.EffectManager;
import com.bytedance.labcv.core.effect.EffectResourceHelper;
import com.bytedance.labcv.core.license.EffectLicenseHelper;
import com.bytedance.labcv.core.util.ImageUtil;
import com.bytedance.labcv.core.util.LogUtils;
import com.bytedance.labcv.effectsdk.BytedEffectConstants;
import com.zego.ve_gl.EglBase;
import com.zego.ve_gl.EglBase14;
import com.zego.ve_gl.GlRectDrawer;
import com.zego.ve_gl.GlUtil;

import im.zego.zegoexpress.ZegoExpressEngine;
import im.zego.zegoexpress.callback.IZegoCustomVideoProcessHandler;
import im.zego.zegoexpress.constants.ZegoPublishChannel;

import java.util.List;
import java.util.concurrent.CountDownLatch;

public class ZegoBytedEffectsVideoProcess extends IZegoCustomVideoProcessHandler implements EffectManager.OnEffectListener, SurfaceTexture.OnFrameAvailableListener {
    private static final String TAG = "ZegoBytedEffectsVideoProcess";
    /**
     * This is a constant true, so onFrameAvailable always sends frames through
     * EffectManager.process.
     */
    private final boolean isBytedEffectsResourceReady = true;
    /**
     * An RGBA texture of the output size that receives each input frame. It is created lazily in
     * onFrameAvailable and deleted when the output surface changes or on release; 0 means none
     * exists.
     */
    private int m2dTextureId;
    /**
     * The framebuffer that has m2dTextureId attached, used to render the external input frame into
     * it.
     */
    private int mParse2dFrameBufferId;
    private final float[] IDENTIFY_MATRIX = {1.0f, 0.0f, 0.0f, 0.0f, 0.0f, 1.0f, 0.0f, 0.0f, 0.0f, 0.0f, 1.0f, 0.0f,
            0.0f, 0.0f, 0.0f, 1.0f};
    /**
     * Refilled from the input SurfaceTexture on each frame, then multiplied by mFlipMatrix in
     * place.
     */
    private final float[] mInputSurfaceTextureMatrix = new float[16];
    private final float[] mIdentityMatrix = new float[16];
    /**
     * A vertical flip of texture coordinates about their centre, built in initMatrix.
     */
    private final float[] mFlipMatrix = new float[16];
    private final ImageUtil mImageUtil;
    private final EffectManager mEffectManager ;
    private final Context mContext ;
    private EglBase mProcessEglContext;
    private GlRectDrawer mProcessDrawer;
    private Handler mProcessHandler;
    private HandlerThread mProcessThread;

    private boolean mIsEgl14;
    /**
     * The external OES texture the input SurfaceTexture is attached to; 0 means it is not attached
     * yet.
     */
    private int mInputTextureId;
    private SurfaceTexture mProcessInputSurfaceTexture;
    private Surface mProcessOutputSurface;
    /**
     * Set by setOutputSurface and reset to 0 on release; every texture allocation and draw uses
     * this size.
     */
    private int mOutputWidth;
    private int mOutputHeight;
    /**
     * volatile because onStop's thread writes it while the process thread reads it in
     * onFrameAvailable.
     */
    private volatile boolean mStopFlag;


    public ZegoBytedEffectsVideoProcess(Context mContext) {
        this.m2dTextureId = 0;
        this.mParse2dFrameBufferId = 0;
        this.mOutputWidth = 0;
        this.mOutputHeight = 0;
        this.mStopFlag = false;


        this.mContext = mContext;

        // Only constructed here; its init waits until initEffectsHelper runs, when an EGL surface
        // is current on the process thread.
        mEffectManager = new EffectManager(mContext, new EffectResourceHelper(mContext), EffectLicenseHelper.getInstance(mContext));
        mEffectManager.setOnEffectListener(this);
        mImageUtil = new ImageUtil();


        initMatrix();
    }

    /**
     * 初始化处理
     */
    @SuppressLint("LongLogTag")
    private void init() {
        Log.i(TAG, "init ZegoByted");

        // Logically, all processing should be in this thread
        mProcessThread = new HandlerThread("byted-effect-process");
        mProcessThread.start();
        mProcessHandler = new Handler(mProcessThread.getLooper());

        mProcessHandler.post(() -> {
            // The context starts without a surface; setOutputSurface later adds one for the
            // engine's output texture.
            mProcessEglContext = EglBase.create(null, EglBase.CONFIG_RECORDABLE);

            // Texture name 0 is only a placeholder. onFrameAvailable attaches a real OES texture
            // on the first frame.
            mProcessInputSurfaceTexture = new SurfaceTexture(0);
            // The SurfaceTexture is created on the process thread, which has a looper, so frame
            // callbacks arrive on that same thread.
            mProcessInputSurfaceTexture.setOnFrameAvailableListener(ZegoBytedEffectsVideoProcess.this);
            // During switching, it may attach abnormally, so detachFromGLContext will be performed here, and attachToGLContext appropriately during rendering
            mProcessInputSurfaceTexture.detachFromGLContext();

            mIsEgl14 = EglBase14.isEGL14Supported();
        });

        // Cleared on the calling thread, which may happen before the posted setup has run.
        mStopFlag = false;
    }

    /**
     * 释放处理
     */
    @SuppressLint("LongLogTag")
    private void dispose() {
        Log.i(TAG, "dispose");
        // Set first, so frames that arrive before release runs return early instead of drawing.
        mStopFlag = true;

        // Waits for release to finish on the process thread. If the wait is interrupted, the
        // thread is still quit afterwards.
        CountDownLatch countDownLatch = new CountDownLatch(1);
        mProcessHandler.post(() -> {
            release();
            countDownLatch.countDown();
        });
        try {
            countDownLatch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        mProcessHandler = null;
        mProcessThread.quit();
        mProcessThread = null;
    }

    /**
     * 释放所有资源
     */
    @SuppressLint("LongLogTag")
    private void release() {
        Log.i(TAG, "release");
        // GL objects and EffectManager are only freed when an output surface exists, since that
        // needs a current context. Without a surface, only the EGL context and the surfaces are
        // released.
        if (mProcessEglContext.hasSurface()) {
            mProcessEglContext.makeCurrent();

            if (mProcessDrawer != null) {
                mProcessDrawer.release();
                mProcessDrawer = null;
            }
            if (m2dTextureId != 0) {
                GLES20.glDeleteTextures(1, new int[]{m2dTextureId}, 0);
                m2dTextureId = 0;
            }
            if (mParse2dFrameBufferId != 0) {
                GLES20.glDeleteFramebuffers(1, new int[]{mParse2dFrameBufferId}, 0);
                mParse2dFrameBufferId = 0;
            }
            if (mInputTextureId != 0) {
                // The SurfaceTexture must be detached before its texture is deleted, so it can be
                // attached again to a new texture.
                mProcessInputSurfaceTexture.detachFromGLContext();
                GLES20.glDeleteTextures(1, new int[]{mInputTextureId}, 0);
                mInputTextureId = 0;
            }
            mImageUtil.release();
            mEffectManager.destroy();
        }

        mProcessEglContext.release();
        mProcessEglContext = null;


        mOutputWidth = 0;
        mOutputHeight = 0;

        if (mProcessOutputSurface != null) {
            mProcessOutputSurface.release();
            mProcessOutputSurface = null;
        }

        if (mProcessInputSurfaceTexture != null) {
            mProcessInputSurfaceTexture.setOnFrameAvailableListener(null);
            mProcessInputSurfaceTexture.release();
            mProcessInputSurfaceTexture = null;
        }
    }

    /**
     * 美颜效果初始化完成回调
     */
    @Override
    public void onEffectInitialized() {
    }



    /**
     * 初始化 matrix
     */
    private void initMatrix() {
        // mIdentityMatrix is used for the final RGB draw, because the 2D texture is already
        // upright.
        Matrix.setIdentityM(mIdentityMatrix, 0);

        Matrix.setIdentityM(mFlipMatrix, 0);
        // Translate, rotate 180° about X, and translate back, which maps t to 1 − t around the
        // centre. For example, t = 0.2 becomes 0.8, and s is unchanged.
        Matrix.translateM(mFlipMatrix, 0, 0.5f, 0.5f, 0.0f);
        float[] flip180 = new float[16];
        Matrix.setRotateEulerM(flip180, 0, 180, 0, 0);
        Matrix.multiplyMM(mFlipMatrix, 0, mFlipMatrix, 0, flip180, 0);
        Matrix.translateM(mFlipMatrix, 0, -0.5f, -0.5f, 0.0f);
    }


    public void bytedanceUpdateComposerNodeIntensity(String node, String tag, double value) {
        // The intensity is narrowed from double to float. node and tag are passed on unchanged.
        mEffectManager.updateComposerNodeIntensity(1, node, tag, (float) value);
    }


    public void bytedanceSetFilter(String path) {
        mEffectManager.setFilter(path);
    }

    @Override
    public SurfaceTexture getCustomVideoProcessInputSurfaceTexture(int width, int height, ZegoPublishChannel channel) {
        // Blocks the engine's calling thread until the output surface and EffectManager are set up
        // on the process thread.
        CountDownLatch countDownLatch = new CountDownLatch(1);
        mProcessHandler.post(() -> {
            // Asks the engine for an output texture of the same size as the input.
            SurfaceTexture outputSurfaceTexture = ZegoExpressEngine.getEngine().getCustomVideoProcessOutputSurfaceTexture(width, height);
            setOutputSurface(outputSurfaceTexture, width, height);
            countDownLatch.countDown();
        });
        try {
            countDownLatch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // Posts run in order, so the SurfaceTexture created by init's post already exists here.
        return mProcessInputSurfaceTexture;
    }

    @SuppressLint("LongLogTag")
    private void setOutputSurface(SurfaceTexture outputSurfaceTexture, int width, int height) {

        Log.e(TAG, "setOutputSurface:执行到了 " );
        // A surface already exists when the engine asks again, for example after a size change.
        // Everything tied to the old surface is then torn down before the new one is built.
        if (mProcessEglContext.hasSurface()) {
            mProcessEglContext.makeCurrent();


            //绘制
            if (mProcessDrawer != null) {
                mProcessDrawer.release();
                mProcessDrawer = null;
            }
            if (mParse2dFrameBufferId != 0) {
                GLES20.glDeleteFramebuffers(1, new int[] {mParse2dFrameBufferId}, 0);
                mParse2dFrameBufferId = 0;
            }
            if (m2dTextureId != 0) {
                GLES20.glDeleteTextures(1, new int[] {m2dTextureId}, 0);
                m2dTextureId = 0;
            }
            if (mInputTextureId != 0) {
                mProcessInputSurfaceTexture.detachFromGLContext();
                GLES20.glDeleteTextures(1, new int[] {mInputTextureId}, 0);
                mInputTextureId = 0;
            }
            // EffectManager is destroyed here and initialised again in initEffectsHelper, with the
            // new surface current.
            mEffectManager.destroy();
            mImageUtil.release();

            mProcessEglContext.releaseSurface();
            mProcessEglContext.detachCurrent();
        }

        if (mProcessOutputSurface != null) {
            mProcessOutputSurface.release();
            mProcessOutputSurface = null;
        }

        // Sets the output buffer to the requested size so the final draw fills it exactly.
        outputSurfaceTexture.setDefaultBufferSize(width, height);
        mOutputWidth = width;
        mOutputHeight = height;

        mProcessOutputSurface = new Surface(outputSurfaceTexture);
        // Only used to log the GL ES version the device reports.
        ActivityManager am = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        ConfigurationInfo info = am.getDeviceConfigurationInfo();
        LogUtils.e("Effect SDK opengl renderapi =" + info.reqGlEsVersion);
        // Making the new surface current lets the GL calls in initEffectsHelper and
        // onFrameAvailable target it.
        mProcessEglContext.createSurface(mProcessOutputSurface);
        mProcessEglContext.makeCurrent();

        initEffectsHelper();
    }

    /**
     * 初始化 EffectsHelper
     */
    @SuppressLint("LongLogTag")
    private void initEffectsHelper() {
        Log.i(TAG, "initEffectsHelper");
        mEffectManager.init();
        mEffectManager.recoverStatus();
    }

    @Override
    public void onCapturedUnprocessedTextureData(int textureID, int width, int height, long referenceTimeMillisecond, ZegoPublishChannel channel) {
    }

    /**
     * 纹理数据可用回调
     */
    @Override
    public void onFrameAvailable(SurfaceTexture surfaceTexture) {
        // Once onStop has begun, late frames are ignored rather than drawn into resources being
        // released.
        if (mStopFlag) {
            return;
        }

        // This runs on the first frame after start, and again after a surface change has deleted
        // the texture.
        if (mInputTextureId == 0) {
            mInputTextureId = GlUtil.generateTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES);
            surfaceTexture.attachToGLContext(mInputTextureId);
        }
        // Latches the newest frame. The timestamp and transform read next describe this frame, so
        // they must follow this call.
        surfaceTexture.updateTexImage();

        long timestamp = surfaceTexture.getTimestamp();
        surfaceTexture.getTransformMatrix(mInputSurfaceTextureMatrix);
        if (mProcessDrawer == null) {
            mProcessDrawer = new GlRectDrawer();
        }

        // On first use, creates the RGBA texture and its framebuffer at the output size. Otherwise
        // it binds the existing framebuffer, so the draw below renders into m2dTextureId.
        if (m2dTextureId == 0) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            m2dTextureId = GlUtil.generateTexture(GLES20.GL_TEXTURE_2D);
            GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, mOutputWidth, mOutputHeight, 0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
            mParse2dFrameBufferId = GlUtil.generateFrameBuffer(m2dTextureId);
        } else {
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, mParse2dFrameBufferId);
        }
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        // The product is transform × flip, so the flip is applied to the coordinates first. For
        // example, t = 0.2 is flipped to 0.8 and then passed through the frame's own transform.
        Matrix.multiplyMM(mInputSurfaceTextureMatrix, 0, mInputSurfaceTextureMatrix, 0, mFlipMatrix, 0);
        mProcessDrawer.drawOes(mInputTextureId, mInputSurfaceTextureMatrix, 0,0, mOutputWidth, mOutputHeight, mOutputWidth, mOutputHeight);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        // Supplies a texture of output size that EffectManager writes its result into.
        int processedTextureId = mImageUtil.prepareTexture(mOutputWidth, mOutputHeight);
        if (isBytedEffectsResourceReady) {
            // The frame is passed with no rotation. The SurfaceTexture timestamp goes along with
            // it.
            mEffectManager.process(m2dTextureId, processedTextureId, mOutputWidth, mOutputHeight, BytedEffectConstants.Rotation.CLOCKWISE_ROTATE_0, timestamp);
        } else {
            processedTextureId = m2dTextureId;
        }

        // Framebuffer 0 is the EGL window surface over the engine's output texture, so this draw
        // sends the result to the engine.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER,0);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        mProcessDrawer.drawRgb(processedTextureId, mIdentityMatrix, mOutputWidth, mOutputHeight, 0, 0, mOutputWidth, mOutputHeight);

        // The EGL14 path passes the frame's timestamp with the swap; the other path swaps without
        // one.
        if (mIsEgl14) {
            ((EglBase14)mProcessEglContext).swapBuffers(timestamp);
        } else {
            mProcessEglContext.swapBuffers();
        }
    }

    @Override
    public void onStart(ZegoPublishChannel channel) {
        // The engine calls this before requesting the input surface, so the thread and EGL context
        // exist in time.
        init();
    }

    @Override
    public void onStop(ZegoPublishChannel channel) {
        dispose();
    }

    /**
     * 更新滤镜强度
     */
    public void bytedanceUpdateFilterIntensity(double intensity) {
        mEffectManager.updateFilterIntensity((float) intensity);
    }

    /**
     * 设置贴纸路径
     */
    public void bytedanceSetSticker(String path) {
        mEffectManager.setSticker(path);
    }

    /**
     * 设置模式（美颜、美妆）
     */
    public void bytedanceSetComposeNodes(List<String> nodes, List<String> tags) {
        // Both lists are converted to arrays of equal order; entries at the same index are passed
        // together.
        mEffectManager.setComposeNodes(nodes.toArray(new String[0]), tags.toArray(new String[0]));
    }
}
