/*
 * Keeps a weak reference to the Unity activity and offers static helpers that use it: finding this
 * process's running-process entry by pid, listing installed packages allowed to draw overlays, and
 * checking the app's files directory path for a substring. The list results can also be had as
 * comma-joined strings. receiveUnityActivity must be called before any other helper, since each
 * reads the stored activity.
 */
package com.cydadex.procinfo;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class PluginInstance {

    /**
     * Threshold for getDotCount: counting stops once the count passes it, so that method never
     * returns more than 4.
     */
    private static final int APP_PACKAGE_DOT_COUNT = 3;
    private static final char DOT = '.';
    private static final String DUAL_APP_ID_999 = "muonline";

    /**
     * Held weakly so the activity can still be collected; after that, get() yields null.
     */
    private static WeakReference<Activity> unityActivityRef;

    public static void receiveUnityActivity(final Activity unityActivity){
        unityActivityRef = new WeakReference<>(unityActivity);
    }

    /**
     * Throws NullPointerException if receiveUnityActivity was never called, because the field is
     * still null.
     */
    public static Activity getUnityActivity(){
        return unityActivityRef.get();
    }

    /**
     * Scans the running processes for the one whose pid equals this process's pid; returns null
     * when there is no activity or no entry matches.
     */
    public static ActivityManager.RunningAppProcessInfo getCurrentProcessInfo() {
        final Activity activity = getUnityActivity();
        if (activity != null) {
            final int pid = android.os.Process.myPid();
            final ActivityManager manager = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
            for (ActivityManager.RunningAppProcessInfo info : manager.getRunningAppProcesses()) {
                if (info.pid == pid) {
                    return info;
                }
            }
        }
        return null;
    }

    public static String getOverlayAppsString() {
        return TextUtils.join(",", getAppsUsingOverlayPermission());
    }

    public static List<String> getAppsUsingOverlayPermission() {

        final Activity activity = PluginInstance.getUnityActivity();
        List<String> out = new ArrayList<>();
        PackageManager packageManager = activity.getPackageManager();
        List<ApplicationInfo> applications = packageManager.getInstalledApplications(PackageManager.GET_META_DATA);
        AppOpsManager appOps = (AppOpsManager) activity.getSystemService(Context.APP_OPS_SERVICE);

        for (ApplicationInfo info : applications) {
            // Each app's own overlay app-op; its default mode leaves it to the app's permission.
            int mode = appOps.checkOpNoThrow(AppOpsManager.OPSTR_SYSTEM_ALERT_WINDOW, info.uid, info.packageName);
            // Because && binds tighter than ||, MODE_ALLOWED alone is enough, while MODE_DEFAULT
            // counts only if the package's overlay permission is also granted.
            if (mode == AppOpsManager.MODE_ALLOWED || mode == AppOpsManager.MODE_DEFAULT
                    && packageManager.checkPermission(Manifest.permission.SYSTEM_ALERT_WINDOW, info.packageName) == PackageManager.PERMISSION_GRANTED) {
                out.add(info.packageName);
            }
        }
        return out;
    }

    public static String getPathsString(String name) {
        return TextUtils.join(",", listPaths(name));
    }


    /**
     * Returns zero or one entry. For example, name "procinfo" matches
     * "/data/user/0/com.cydadex.procinfo/files" as a plain substring, so that path is returned.
     */
    public static List<String> listPaths(String name) {
        List<String> output = new ArrayList<>();
        final Activity activity = PluginInstance.getUnityActivity();
        String filesPath = activity.getFilesDir().getPath();

        if (filesPath.contains(name)) {
            getDotCount(filesPath);
            output.add(filesPath);
        }

        return output;
    }

    // Counts dots in the string, stopping once more than APP_PACKAGE_DOT_COUNT are found.
    private static int getDotCount(String s) {
        int count = 0;
        // For "a.b.c.d.e.f", the count reaches 4 at the fourth dot, the loop condition fails, and
        // 4 is returned.
        for (int i = 0; i < s.length() && count <= APP_PACKAGE_DOT_COUNT; ++i) {
            if (s.charAt(i) == DOT) {
                count++;
            }
        }
        return count;
    }

    private static void killProcess() {
    }

    public int add(int i, int j)
    {
        return i + j;
    }
}
