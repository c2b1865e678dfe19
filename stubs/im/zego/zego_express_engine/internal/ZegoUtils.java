/*
 * Stand-in for the Zego Express Flutter plugin's ZegoUtils (not served): reads a number that came
 * over the method channel, whatever its boxed type.
 */
package im.zego.zego_express_engine.internal;

public class ZegoUtils {
    public static int intValue(Number number) {
        return number.intValue();
    }

    public static double doubleValue(Number number) {
        return number.doubleValue();
    }
}
