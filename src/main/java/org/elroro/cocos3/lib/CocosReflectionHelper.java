/*
 * Reads static constants and calls instance methods by name. A failure is printed and answered
 * with null.
 */
package org.elroro.cocos3.lib;

import java.lang.reflect.Method;

public class CocosReflectionHelper {

    public static Object getConstantValue(Class<?> aClass, String constantName) {
        try {
            return aClass.getDeclaredField(constantName).get(null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static Object invokeInstanceMethod(Object instance, String methodName,
                                              Class<?>[] parameterTypes, Object[] parameters) {
        try {
            Method method = instance.getClass().getMethod(methodName, parameterTypes);
            return method.invoke(instance, parameters);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
