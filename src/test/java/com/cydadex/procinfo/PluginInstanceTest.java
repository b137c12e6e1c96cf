package com.cydadex.procinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.pm.PackageInfo;
import android.os.Process;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSettings;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class PluginInstanceTest {

    private Activity activity;

    @Before
    public void receiveActivity() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        PluginInstance.receiveUnityActivity(activity);
    }

    private static ActivityManager.RunningAppProcessInfo process(String name, int pid) {
        ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo();
        info.processName = name;
        info.pid = pid;
        return info;
    }

    @Test
    public void currentProcessIsTheOneWithMyPid() {
        ActivityManager manager = activity.getSystemService(ActivityManager.class);
        shadowOf(manager).setProcesses(Arrays.asList(
                process("other", Process.myPid() + 1), process("mine", Process.myPid())));
        assertEquals("mine", PluginInstance.getCurrentProcessInfo().processName);

        shadowOf(manager).setProcesses(Arrays.asList(process("other", Process.myPid() + 1)));
        assertNull(PluginInstance.getCurrentProcessInfo());
    }

    @Test
    public void overlayAppsAreListedOnlyWhenOverlaysAreAllowed() {
        for (String name : new String[] {"com.example.one", "com.example.two"}) {
            PackageInfo info = new PackageInfo();
            info.packageName = name;
            shadowOf(activity.getPackageManager()).installPackage(info);
        }
        ShadowSettings.setCanDrawOverlays(true);
        assertEquals("org.robolectric.default,com.example.one,com.example.two",
                PluginInstance.getOverlayAppsString());

        ShadowSettings.setCanDrawOverlays(false);
        assertEquals("", PluginInstance.getOverlayAppsString());
    }

    @Test
    public void pathsContainingTheName() {
        assertEquals(activity.getFilesDir().getPath(), PluginInstance.getPathsString("files"));
        assertEquals("", PluginInstance.getPathsString("no-such-name"));
    }

    @Test
    public void addAdds() {
        assertEquals(5, new PluginInstance().add(2, 3));
    }
}
