/*
 * Checks Contract's debug-only checks. When the app is debuggable, require, invariant and ensure
 * throw AssertionError on false with a formatted message, and warnIf logs under VALIDATE-CONTRACT;
 * when it is not, all of them do nothing. Because Contract reads the flag as its class loads, the
 * debuggable case sets the flag and loads a second copy of the class in a fresh loader.
 */
package com.quavatro.ingkee.base.utils.mechanism.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.pm.ApplicationInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.InvocationTargetException;

@RunWith(RobolectricTestRunner.class)
public class ContractTest {
    /** Contract reads the flag as its class loads, so a debuggable app's copy is loaded afresh. */
    private static Class<?> contractOfADebuggableApp() throws Exception {
        // The flag must be set before the copy below is defined, since forName with true runs its
        // static setup at once.
        RuntimeEnvironment.getApplication().getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        String name = Contract.class.getName();
        ClassLoader parent = Contract.class.getClassLoader();
        // Reads the class file bytes through the normal loader; the child loader defines only
        // Contract from them and leaves every other class to the parent.
        byte[] bytes = parent.getResourceAsStream(name.replace('.', '/') + ".class").readAllBytes();
        return Class.forName(name, true, new ClassLoader(parent) {
            @Override
            protected Class<?> loadClass(String n, boolean resolve) throws ClassNotFoundException {
                return n.equals(name) ? defineClass(n, bytes, 0, bytes.length) : super.loadClass(n, resolve);
            }
        });
    }

    private static void call(Class<?> contract, String check, Object... args) throws Throwable {
        // One argument picks the condition-only overload; otherwise the boolean, String, Object[]
        // overload, since reflection sees varargs as a plain array.
        Class<?>[] types = args.length == 1 ? new Class<?>[]{boolean.class}
                : new Class<?>[]{boolean.class, String.class, Object[].class};
        try {
            contract.getMethod(check, types).invoke(null, args);
        } catch (InvocationTargetException e) {
            // Unwraps the reflection wrapper so assertThrows sees the AssertionError itself.
            throw e.getCause();
        }
    }

    @Test
    public void checksThrowWhenTheAppIsDebuggable() throws Throwable {
        Class<?> contract = contractOfADebuggableApp();
        for (String check : new String[]{"require", "invariant", "ensure"}) {
            assertThrows(AssertionError.class, () -> call(contract, check, false));
            Object[] args = {1};
            // The Object[] is passed as the varargs array, so "bad %s" with 1 formats to "bad 1".
            assertEquals("bad 1", assertThrows(AssertionError.class, () -> call(contract, check, false, "bad %s", args)).getMessage());
            // A true condition must pass without throwing.
            call(contract, check, true);
        }
        call(contract, "warnIf", true, "warn %s", new Object[]{2});
        assertEquals("warn 2", ShadowLog.getLogsForTag("VALIDATE-CONTRACT").get(0).msg);
    }

    @Test
    public void checksDoNothingWhenTheAppIsNotDebuggable() {
        // The app as it starts here is not debuggable.
        Contract.require(false);
        Contract.invariant(false, "bad %s", 1);
        Contract.ensure(false);
        // ensureNotNull hands null back instead of throwing.
        assertNull(Contract.ensureNotNull(null));
        Contract.warnIf(true, "warn");
        assertTrue(ShadowLog.getLogsForTag("VALIDATE-CONTRACT").isEmpty());
    }
}
