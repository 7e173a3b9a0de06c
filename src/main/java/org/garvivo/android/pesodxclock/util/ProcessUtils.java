/*
 * Decides which running app processes may be stopped, then stops them. getUserRunningProcesses
 * reads the running process list and filters it through isKillable. isKillable combines a fixed
 * name list (isProtectedProcess), a one-package-per-process check and a launcher lookup built by
 * getLauncherResolveInfos (isLauncherExempt). restartBackgroundPackages runs that chain and calls
 * ActivityManager.restartPackage for each remaining process that is not on the caller's own list.
 * All methods are static and keep no state between calls.
 */
package org.garvivo.android.pesodxclock.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * プロセス管理関連のユーティリティ
 */
public class ProcessUtils {
    /**
     * タスクキルから守るプロセス名
     */
    private static final String[] protectedProcessNames = new String[]{
            "system",
            "com.android.phone",
            "android.process.acore",
            "android.process.media",
            "com.android.bluetooth",
            "com.android.smspush",

    };

    /**
     * ランチャーから起動できるActivityをプロセス名で引けるMapにする
     * @param context Context
     * @return HashMap HashMap<ProcessName, ResolveInfo>
     */
    public static HashMap<String, ResolveInfo> getLauncherResolveInfos(Context context) {
        // Keyed by process name, not package name; if several launcher activities share a process,
        // the one later in the query result replaces the earlier one.
        HashMap<String, ResolveInfo> map = new HashMap<>();
        Intent launcherIntent = new Intent(Intent.ACTION_MAIN);
        launcherIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        PackageManager pm = context.getPackageManager();
        // Flags 0 adds no filter options, so every activity declaring both MAIN and LAUNCHER is
        // returned.
        List<ResolveInfo> resolveInfoList = pm.queryIntentActivities(launcherIntent, 0);
        int size = resolveInfoList.size();
        for(int i=0;i<size;i++) {
            ResolveInfo info = resolveInfoList.get(i);

            // Entries with missing data are skipped instead of failing, so such an app gets no map
            // entry and isLauncherExempt later treats its process as exempt.
            if(info == null) {
                continue;
            }
            ActivityInfo aInfo = info.activityInfo;
            if(aInfo == null) {
                continue;
            }
            if(aInfo.packageName == null) {
                continue;
            }

            map.put(aInfo.processName, info);
        }

        return map;
    }

    /**
     * キル可能な実行中プロセスを取得する
     * @param context
     * @param am
     * @return ArrayList&lt;RunningAppProcessInfo&gt;
     */
    public static List<ActivityManager.RunningAppProcessInfo> getUserRunningProcesses(Context context, ActivityManager am) {
        List<ActivityManager.RunningAppProcessInfo> list = am.getRunningAppProcesses();
        int size = list.size();
        // The launcher map is built once per call and shared by every isKillable check in the loop
        // below.
        HashMap<String, ResolveInfo> launcherMap = getLauncherResolveInfos(context);
        ArrayList<ActivityManager.RunningAppProcessInfo> users = new ArrayList<>();
        for(int i=0;i<size;i++) {
            ActivityManager.RunningAppProcessInfo info = list.get(i);
            if(!isKillable(info, launcherMap)) {
                continue;
            }
            // The result keeps the order of the running-process list.
            users.add(info);
        }

        return users;
    }

    /**
     * flags の FLAG_PERSISTENT のビットが立っているかを返す
     * @param flag FLAG
     * @return boolean
     */
    public static boolean isPersistentApp(int flag) {
    	// The masked value is compared with the full flag: flags 0x9 masked with FLAG_PERSISTENT
    	// (0x8) gives 0x8 and so true, while flags 0x1 gives 0 and so false.
    	return (flag & ApplicationInfo.FLAG_PERSISTENT) == ApplicationInfo.FLAG_PERSISTENT;
    }

    // FLAG_SYSTEM のビットが立っている(システムアプリの)ときに true になる
    public static boolean isSystemApp(int flag) {
        return (flag & ApplicationInfo.FLAG_SYSTEM) == ApplicationInfo.FLAG_SYSTEM;

    }

    /**
     * タスクキルの対象外とするかを返す
     * @param info RunningAppProcessInfo
     * @param map HashMap
     * @return boolean
     */
    public static boolean isLauncherExempt(ActivityManager.RunningAppProcessInfo info, HashMap<String, ResolveInfo> map) {

        // ResolveInfo→ActvityInfo→ApplicationInfo→FLAG
        ResolveInfo resolveInfo = map.get(info.processName);
        // A process with no launcher entry is exempt, so processes of apps without a launcher icon
        // are never chosen; the same holds when any later link of the chain is null.
        if(resolveInfo == null) {
            return true;
        }

        ActivityInfo activityInfo = resolveInfo.activityInfo;
        if(activityInfo == null) {
            return true;
        }

        ApplicationInfo appInfo = activityInfo.applicationInfo;
        if(appInfo == null) {
            return true;
        }

        // Only a launcher app that is neither system nor persistent is not exempt: flags 0 gives
        // false, and flags with FLAG_SYSTEM or FLAG_PERSISTENT set give true.
        if(!isSystemApp(appInfo.flags) && !isPersistentApp(appInfo.flags)) {
            return false;
        }

        return true;
    }

    /**
     * キルしてはいけないプロセスを特定する
     * @param info RunningAppProcessInfo
     * @return boolean
     */
    public static boolean isProtectedProcess(ActivityManager.RunningAppProcessInfo info) {
        String processName = info.processName;
        // A null name counts as not protected here, leaving the decision to the remaining checks
        // in isKillable.
        if(processName == null) {
            return false;
        }

        // 入力メソッドは除外
        if(processName.startsWith("com.android.inputmethod")) {
            // Prefix match, so any process whose name begins with this text is protected,
            // including names with a longer suffix.
            return true;
        }

        // 自分のプロセスは除外
        if(processName.startsWith("org.garvivo.android")) {
            // Prefix match covers every process of this app and of any package under the same
            // prefix.
            return true;
        }

        int length = protectedProcessNames.length;
        for(int i=0;i<length;i++) {
            String protectName = protectedProcessNames[i];
            // The fixed list is matched by whole name, ignoring case, so
            // "com.android.phone:remote" does not match "com.android.phone".
            if(protectName.equalsIgnoreCase(processName)) {
                return true;
            }
        }

        return false;
    }

    /**
     * プロセスのkill可否判定
     * 以下条件をすべて満たすときtrueを返す
     * 1. 特定のプロセスではない
     * 2. パッケージとプロセスが一対一
     * 3. タスクキルの対象外ではない
     * @param info RunningAppProcessInfo
     * @param map HashMap
     * @return boolean
     */
    public static boolean isKillable(ActivityManager.RunningAppProcessInfo info, HashMap<String, ResolveInfo> map) {

        // Each check alone can veto; true needs all of them to pass.
        if(ProcessUtils.isProtectedProcess(info)) {
            return false;
        }

        String[] pkgList = info.pkgList;
        if(pkgList == null) {
            return false;
        }

        int pkgListLength = pkgList.length;
        // Requires exactly one package whose name equals the process name. For example, pkgList
        // {"a.b"} with process "a.b:svc" fails, and so does a process shared by two packages. This
        // lets restartBackgroundPackages pass the process name where a package name is expected.
        if(pkgListLength != 1 || !info.processName.equals(pkgList[0])) {
            return false;
        }

        if(ProcessUtils.isLauncherExempt(info, map)) {
            return false;
        }

        return true;
    }

    public static int restartBackgroundPackages(Context context, List<String> protectedProcessNames) {
        // The parameter shadows the static list of the same name; its contains() matches exact,
        // case-sensitive names, unlike the case-insensitive static check.
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> infoList = ProcessUtils.getUserRunningProcesses(context, am);
        int retVal = 0;
        for(ActivityManager.RunningAppProcessInfo info : infoList) {
            if(protectedProcessNames.contains(info.processName)) {
                continue;
            }
            // restartPackage takes a package name; processName works here because isKillable
            // required it to equal the process's only package.
            am.restartPackage(info.processName);
            // Counts calls made, not processes confirmed stopped; an empty filtered list gives 0.
            retVal++;
        }

        return retVal;
    }


}
