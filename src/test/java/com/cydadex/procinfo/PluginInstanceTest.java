/*
 * Checks the static calls of PluginInstance under Robolectric. Before every test a fresh Activity
 * is built and handed to the plug-in. Each test then arranges shadow system services on that same
 * Activity: running processes, installed packages and app-op modes. It then compares what the
 * plug-in reports against the expected result.
 */
package com.cydadex.procinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AppOpsManager;
import android.content.pm.PackageInfo;
import android.os.Process;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class PluginInstanceTest {

    private Activity activity;

    @Before
    public void receiveActivity() {
        // A new Activity per test gives each test its own shadow services to arrange.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        PluginInstance.receiveUnityActivity(activity);
    }

    /**
     * Builds a minimal process entry with only the name and pid filled, since those are all the
     * current-process lookup is checked against.
     */
    private static ActivityManager.RunningAppProcessInfo process(String name, int pid) {
        ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo();
        info.processName = name;
        info.pid = pid;
        return info;
    }

    @Test
    public void currentProcessIsTheOneWithMyPid() {
        ActivityManager manager = activity.getSystemService(ActivityManager.class);
        // Our pid is listed second, behind a pid one higher, so a match must come from the pid and
        // not from list position.
        shadowOf(manager).setProcesses(Arrays.asList(
                process("other", Process.myPid() + 1), process("mine", Process.myPid())));
        assertEquals("mine", PluginInstance.getCurrentProcessInfo().processName);

        // With our pid absent from the list, the lookup is expected to give null rather than fall
        // back to another entry.
        shadowOf(manager).setProcesses(Arrays.asList(process("other", Process.myPid() + 1)));
        assertNull(PluginInstance.getCurrentProcessInfo());
    }

    /**
     * Registers a package that requests the overlay permission, marks that request granted or not,
     * and sets the package's overlay app-op mode for uid 0, so mode and grant can be varied per
     * package.
     */
    private void install(String name, int overlayMode, boolean granted) {
        PackageInfo info = new PackageInfo();
        info.packageName = name;
        info.requestedPermissions = new String[] {Manifest.permission.SYSTEM_ALERT_WINDOW};
        info.requestedPermissionsFlags = new int[] {granted ? PackageInfo.REQUESTED_PERMISSION_GRANTED : 0};
        shadowOf(activity.getPackageManager()).installPackage(info);
        shadowOf(activity.getSystemService(AppOpsManager.class))
                .setMode(AppOpsManager.OPSTR_SYSTEM_ALERT_WINDOW, 0, name, overlayMode);
    }

    @Test
    public void overlayAppsAreThoseEachAllowedToDrawOverlays() {
        // MODE_ALLOWED counts even without the grant, MODE_DEFAULT counts only with it, and
        // MODE_IGNORED excludes even a granted package; the Robolectric default package comes
        // first, then the rest in install order.
        install("com.example.one", AppOpsManager.MODE_ALLOWED, false);
        install("com.example.two", AppOpsManager.MODE_DEFAULT, true);
        install("com.example.three", AppOpsManager.MODE_DEFAULT, false);
        install("com.example.four", AppOpsManager.MODE_IGNORED, true);
        assertEquals("org.robolectric.default,com.example.one,com.example.two",
                PluginInstance.getOverlayAppsString());
    }

    @Test
    public void pathsContainingTheName() {
        assertEquals(activity.getFilesDir().getPath(), PluginInstance.getPathsString("files"));
        // A name matching no path gives an empty string, not null.
        assertEquals("", PluginInstance.getPathsString("no-such-name"));
    }

    @Test
    public void addAdds() {
        assertEquals(5, new PluginInstance().add(2, 3));
    }
}
