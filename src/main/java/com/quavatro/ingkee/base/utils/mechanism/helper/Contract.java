/*
 * Design-by-contract checks for preconditions, invariants and postconditions that fail with
 * AssertionError, plus a check that only logs a warning. Every check is gated by one flag read
 * from the debug setting when the class loads, so in non-debug builds they all do nothing, though
 * callers still evaluate the arguments they pass.
 */
package com.quavatro.ingkee.base.utils.mechanism.helper;

import android.util.Log;

import com.quavatro.ingkee.base.utils.GlobalContext;

public class Contract {
    /**
     * Read once at class initialisation; a later change to the debug setting does not affect these
     * checks.
     */
    public static final boolean ENABLE_CONTRACT = GlobalContext.isDebug();

    private Contract() {
    }

    public static void require(boolean expression, String errorMessageFormat, Object... errorMessageArgs) {
        if (ENABLE_CONTRACT && !expression) {
            // String.format runs only when a check fails, so format arguments cost nothing on
            // success.
            throw new AssertionError(String.format(errorMessageFormat, errorMessageArgs));
        }
    }

    public static void invariant(boolean expression, String errorMessageFormat, Object... errorMessageArgs) {
        if (ENABLE_CONTRACT && !expression) {
            throw new AssertionError(String.format(errorMessageFormat, errorMessageArgs));
        }
    }

    public static void ensure(boolean expression, String errorMessageFormat, Object... errorMessageArgs) {
        if (ENABLE_CONTRACT && !expression) {
            throw new AssertionError(String.format(errorMessageFormat, errorMessageArgs));
        }
    }

    public static void warnIf(boolean expression, String errorMessageFormat, Object... errorMessageArgs) {
        // Unlike the other checks, this fires when the expression is true, and only writes a
        // warning under the tag VALIDATE-CONTRACT.
        if (ENABLE_CONTRACT && expression) {
            Log.w("VALIDATE-CONTRACT", String.format(errorMessageFormat, errorMessageArgs));
        }
    }

    public static void require(boolean expression) {
        if (ENABLE_CONTRACT && !expression) {
            throw new AssertionError();
        }
    }

    public static void invariant(boolean expression) {
        if (ENABLE_CONTRACT && !expression) {
            throw new AssertionError();
        }
    }

    public static void ensure(boolean expression) {
        if (ENABLE_CONTRACT && !expression) {
            throw new AssertionError();
        }
    }

    public static <T> T ensureNotNull(T obj) {
        // With checks disabled, a null passes straight through and is returned to the caller.
        ensure(obj != null);
        return obj;
    }
}
