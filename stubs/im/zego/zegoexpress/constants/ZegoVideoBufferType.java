/*
 * Stand-in for the Zego Express engine's ZegoVideoBufferType (not served).
 */
package im.zego.zegoexpress.constants;

public enum ZegoVideoBufferType {
    SURFACE_TEXTURE
}
