/*
 * Draws a texture over the whole viewport, its coordinates moved by a texture matrix: an external
 * OES texture (a SurfaceTexture's frame) or an RGB 2D texture. Each shader program is built on
 * first use, on the thread whose GL context is current; release deletes them.
 */
package com.zego.ve_gl;

import android.opengl.GLES11Ext;
import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public class GlRectDrawer {
    private static final String VERTEX_SHADER =
            "uniform mat4 texMatrix;\n"
            + "attribute vec4 in_pos;\n"
            + "attribute vec4 in_tc;\n"
            + "varying vec2 interp_tc;\n"
            + "void main() {\n"
            + "  gl_Position = in_pos;\n"
            + "  interp_tc = (texMatrix * in_tc).xy;\n"
            + "}\n";
    private static final String FRAGMENT_SHADER =
            "precision mediump float;\n"
            + "varying vec2 interp_tc;\n"
            + "uniform %s tex;\n"
            + "void main() {\n"
            + "  gl_FragColor = texture2D(tex, interp_tc);\n"
            + "}\n";
    /** Full viewport, as a triangle strip. */
    private static final FloatBuffer RECTANGLE = floatBuffer(-1f, -1f, 1f, -1f, -1f, 1f, 1f, 1f);
    private static final FloatBuffer TEXTURE_RECTANGLE = floatBuffer(0f, 0f, 1f, 0f, 0f, 1f, 1f, 1f);

    private int oesProgram;
    private int rgbProgram;

    public void drawOes(int oesTextureId, float[] texMatrix, int viewportX, int viewportY,
                        int viewportWidth, int viewportHeight, int frameWidth, int frameHeight) {
        if (oesProgram == 0) {
            oesProgram = createProgram("#extension GL_OES_EGL_image_external : require\n"
                    + String.format(FRAGMENT_SHADER, "samplerExternalOES"));
        }
        draw(oesProgram, GLES11Ext.GL_TEXTURE_EXTERNAL_OES, oesTextureId, texMatrix,
                viewportX, viewportY, viewportWidth, viewportHeight);
    }

    public void drawRgb(int textureId, float[] texMatrix, int frameWidth, int frameHeight,
                        int viewportX, int viewportY, int viewportWidth, int viewportHeight) {
        if (rgbProgram == 0) {
            rgbProgram = createProgram(String.format(FRAGMENT_SHADER, "sampler2D"));
        }
        draw(rgbProgram, GLES20.GL_TEXTURE_2D, textureId, texMatrix,
                viewportX, viewportY, viewportWidth, viewportHeight);
    }

    public void release() {
        GLES20.glDeleteProgram(oesProgram);
        GLES20.glDeleteProgram(rgbProgram);
        oesProgram = 0;
        rgbProgram = 0;
    }

    private static void draw(int program, int target, int textureId, float[] texMatrix, int x, int y, int width, int height) {
        GLES20.glUseProgram(program);
        attribute(program, "in_pos", RECTANGLE);
        attribute(program, "in_tc", TEXTURE_RECTANGLE);
        GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(program, "texMatrix"), 1, false, texMatrix, 0);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(target, textureId);
        GLES20.glViewport(x, y, width, height);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GLES20.glBindTexture(target, 0);
    }

    private static void attribute(int program, String name, FloatBuffer values) {
        int location = GLES20.glGetAttribLocation(program, name);
        GLES20.glEnableVertexAttribArray(location);
        GLES20.glVertexAttribPointer(location, 2, GLES20.GL_FLOAT, false, 0, values);
    }

    private static int createProgram(String fragmentShader) {
        int program = GLES20.glCreateProgram();
        int vertex = compileShader(GLES20.GL_VERTEX_SHADER, VERTEX_SHADER);
        int fragment = compileShader(GLES20.GL_FRAGMENT_SHADER, fragmentShader);
        GLES20.glAttachShader(program, vertex);
        GLES20.glAttachShader(program, fragment);
        GLES20.glLinkProgram(program);
        GLES20.glDeleteShader(vertex);
        GLES20.glDeleteShader(fragment);
        int[] status = new int[1];
        GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, status, 0);
        if (status[0] != GLES20.GL_TRUE) {
            throw new RuntimeException("GL program link: " + GLES20.glGetProgramInfoLog(program));
        }
        return program;
    }

    private static int compileShader(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        int[] status = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, status, 0);
        if (status[0] != GLES20.GL_TRUE) {
            throw new RuntimeException("GL shader compile: " + GLES20.glGetShaderInfoLog(shader));
        }
        return shader;
    }

    private static FloatBuffer floatBuffer(float... values) {
        FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        buffer.put(values).position(0);
        return buffer;
    }
}
