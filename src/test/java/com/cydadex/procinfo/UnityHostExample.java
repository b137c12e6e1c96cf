/*
 * Runs the plug-in as a host would, driven by system properties. Packages listed in apps are
 * installed, and the plug-in is handed the Activity. The result of each call is then printed, with
 * name choosing the paths to report.
 */
package com.cydadex.procinfo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Stands in for the Unity game, which is the host and is not rebuilt here: it hands the plug-in
 * an Activity and prints what its calls return. It asserts nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {

    @Test
    public void playTheGamesPart() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Splitting an unset or empty property gives a single empty entry, which the isEmpty check
        // skips.
        for (String name : System.getProperty("apps", "").split(",")) {
            if (!name.isEmpty()) {
                PackageInfo info = new PackageInfo();
                info.packageName = name;
                shadowOf(activity.getPackageManager()).installPackage(info);
            }
        }

        PluginInstance.receiveUnityActivity(activity);
        System.out.println(PluginInstance.getCurrentProcessInfo().processName);
        System.out.println(PluginInstance.getOverlayAppsString());
        System.out.println(PluginInstance.getPathsString(System.getProperty("name", "")));
        System.out.println(new PluginInstance().add(2, 3));
    }
}
