/*
 * Answers which process the code runs in, by finding this pid among the app's running processes.
 */
package com.quavatro.ingkee.base.utils.android;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Process;

import com.quavatro.ingkee.base.utils.GlobalContext;

import java.util.List;

public class Processes {
    private Processes() {
    }

    /** This process's name, e.g. "pkg" or "pkg:pushservice"; null when it is not listed. */
    public static String getProcessName() {
        ActivityManager am = (ActivityManager) GlobalContext.getAppContext().getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> infos = am.getRunningAppProcesses();
        if (infos != null) {
            int pid = Process.myPid();
            for (ActivityManager.RunningAppProcessInfo info : infos) {
                if (info.pid == pid) {
                    return info.processName;
                }
            }
        }
        return null;
    }
}
