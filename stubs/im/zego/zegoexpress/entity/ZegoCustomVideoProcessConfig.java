/*
 * Stand-in for the Zego Express engine's ZegoCustomVideoProcessConfig (not served).
 */
package im.zego.zegoexpress.entity;

import im.zego.zegoexpress.constants.ZegoVideoBufferType;

public class ZegoCustomVideoProcessConfig {
    public ZegoVideoBufferType bufferType;
}
