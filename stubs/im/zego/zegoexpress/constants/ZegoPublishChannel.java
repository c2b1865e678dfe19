/*
 * Stand-in for the Zego Express engine's ZegoPublishChannel (not served).
 */
package im.zego.zegoexpress.constants;

public enum ZegoPublishChannel {
    MAIN
}
