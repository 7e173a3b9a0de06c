/*
 * Checks which running processes ProcessUtils treats as killable. run builds the fake process list
 * and, for launcher apps, a MAIN/LAUNCHER resolve entry with the given flags. The list then goes
 * to the shadow ActivityManager. Of nine processes only two pass, in list order, and
 * restartBackgroundPackages then acts on one of them.
 */
package org.garvivo.android.pesodxclock.util;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ProcessUtilsTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final List<ActivityManager.RunningAppProcessInfo> processes = new ArrayList<>();

    private void run(String name, boolean launcher, int flags, String... packages) {
        // Pids count up from 1 in the order of adding; with no packages given, the process holds
        // just its own name as package.
        processes.add(new ActivityManager.RunningAppProcessInfo(name, processes.size() + 1, packages.length == 0 ? new String[] {name} : packages));
        if (launcher) {
            ResolveInfo info = new ResolveInfo();
            info.activityInfo = new ActivityInfo();
            info.activityInfo.packageName = name;
            info.activityInfo.processName = name;
            info.activityInfo.applicationInfo = new ApplicationInfo();
            info.activityInfo.applicationInfo.flags = flags;
            shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                    new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), info);
        }
    }

    @Test
    public void onlyPlainLauncherAppsOutsideTheProtectedListAreKilled() {
        // The app's own process, phone and the latin input method have the same flags as
        // com.example.game, so only their names keep them out.
        run("org.garvivo.android.pesodxclock", true, ApplicationInfo.FLAG_HAS_CODE);
        run("com.android.phone", true, ApplicationInfo.FLAG_HAS_CODE);
        run("com.android.inputmethod.latin", true, ApplicationInfo.FLAG_HAS_CODE);
        // The next four each differ from com.example.game by two packages, no launcher entry,
        // FLAG_SYSTEM or FLAG_PERSISTENT, and none of them passes.
        run("com.example.shared", true, ApplicationInfo.FLAG_HAS_CODE, "com.example.shared", "com.example.other");
        run("com.example.service", false, 0);
        run("com.example.system", true, ApplicationInfo.FLAG_SYSTEM | ApplicationInfo.FLAG_HAS_CODE);
        run("com.example.persistent", true, ApplicationInfo.FLAG_PERSISTENT | ApplicationInfo.FLAG_HAS_CODE);
        run("com.example.game", true, ApplicationInfo.FLAG_HAS_CODE);
        // Passes even with flags 0, without FLAG_HAS_CODE.
        run("com.example.plain", true, 0);
        ActivityManager activityManager = app.getSystemService(ActivityManager.class);
        shadowOf(activityManager).setProcesses(processes);

        List<String> killable = new ArrayList<>();
        for (ActivityManager.RunningAppProcessInfo info : ProcessUtils.getUserRunningProcesses(app, activityManager)) {
            killable.add(info.processName);
        }
        assertEquals(List.of("com.example.game", "com.example.plain"), killable);

        // With com.example.plain passed in, one package is handled, and the shadow records
        // com.example.game as the package passed to killBackgroundProcesses.
        assertEquals(1, ProcessUtils.restartBackgroundPackages(app, Collections.singletonList("com.example.plain")));
        assertEquals("com.example.game", shadowOf(activityManager).getBackgroundPackage());
    }
}
