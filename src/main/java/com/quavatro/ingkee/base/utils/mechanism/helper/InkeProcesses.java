/*
 * Tells whether the running process is the app's main process or its ":pushservice" process by
 * comparing the current process name with the package name. Each answer comes from a static
 * supplier wrapped by memoize and then synchronizedSupplier, and the public methods only unwrap
 * it.
 */
package com.quavatro.ingkee.base.utils.mechanism.helper;

import com.quavatro.ingkee.base.utils.GlobalContext;
import java.util.Objects;
import com.quavatro.ingkee.base.utils.android.Processes;
import com.google.common.base.Supplier;
import com.google.common.base.Suppliers;

public class InkeProcesses {
    private static Supplier<Boolean> isMainProcessSupplier = Suppliers.synchronizedSupplier(Suppliers.memoize(new Supplier<Boolean>() {
        @Override
        public Boolean get() {
            // The main process is the one named exactly after the package, e.g. "pkg" but not
            // "pkg:pushservice".
            return Objects.equals(Processes.getProcessName(), GlobalContext.getPackageName());
        }
    }));
    private static Supplier<Boolean> isPushProcessSupplier = Suppliers.synchronizedSupplier(Suppliers.memoize(new Supplier<Boolean>() {
        @Override
        public Boolean get() {
            // Secondary process names are the package name plus a colon and a suffix, so this
            // matches only the push service process.
            return Objects.equals(Processes.getProcessName(), GlobalContext.getPackageName() + ":pushservice");
        }
    }));

    private InkeProcesses() {
    }

    public static boolean isMainProcess() {
        return isMainProcessSupplier.get();
    }

    public static boolean isPushProcess() {
        return isPushProcessSupplier.get();
    }
}
