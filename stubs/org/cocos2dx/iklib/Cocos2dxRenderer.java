/*
 * Stand-in for the Cocos2d-x Spine engine's Cocos2dxRenderer (org.cocos2dx.iklib, not served):
 * each drawn frame advances the engine's current animation by one frame. GL does no real drawing
 * here.
 */
package org.cocos2dx.iklib;

import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class Cocos2dxRenderer implements GLSurfaceView.Renderer {

    private int screenWidth;
    private int screenHeight;

    public void setScreenWidthAndHeight(int width, int height) {
        screenWidth = width;
        screenHeight = height;
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        screenWidth = width;
        screenHeight = height;
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        String finished = SpineEventManager.ins().advanceFrame();
        if (finished != null) {
            Cocos2dxHelper.animComplete(finished);
        }
    }
}
