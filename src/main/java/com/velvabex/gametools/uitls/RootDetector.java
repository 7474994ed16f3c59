/*
 * Looks for signs that the device is rooted: known superuser apps, su binaries and Magisk paths,
 * the output of su and getenforce, and the build tags. isDeviceRooted joins them with
 * short-circuit OR in this order, so it stops at the first positive check and reaches the
 * process-based checks only when the file and package checks found nothing.
 */
package com.velvabex.gametools.uitls;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.concurrent.TimeUnit;

public class RootDetector {

    public static boolean checkRootManagementApps(Context context) {
        // getPackageInfo throws NameNotFoundException for an absent package, so any listed package
        // that is found makes this true.
        return checkPackageExists(context, "com.noshufou.android.su") ||
                checkPackageExists(context, "com.thirdparty.superuser") ||
                checkPackageExists(context, "eu.chainfire.supersu") ||
                checkPackageExists(context, "com.koushikdutta.superuser") ||
                checkPackageExists(context, "com.zachspong.temprootremovejb") ||
                checkPackageExists(context, "com.ramdroid.appquarantine");
    }

    /**
     * Only existence is tested, not whether the file can be executed.
     */
    public static boolean checkRootFiles() {
        return checkFile("/system/app/Superuser.apk") ||
                checkFile("/sbin/su") ||
                checkFile("/system/bin/su") ||
                checkFile("/system/xbin/su") ||
                checkFile("/data/local/xbin/su") ||
                checkFile("/data/local/bin/su") ||
                checkFile("/system/sd/xbin/su") ||
                checkFile("/system/bin/failsafe/su") ||
                checkFile("/data/local/su") ||
                checkFile("/su/bin/su");
    }

    public static boolean checkRootAccess() {
        Process process = null;
        try {
            // Without a su binary exec throws IOException, which gives false.
            process = Runtime.getRuntime().exec("su -c id");
            // A superuser prompt left unanswered counts as no root access.
            if (!process.waitFor(3, TimeUnit.SECONDS)) return false;
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            // Only the first output line is read; a root shell's id output begins with
            // "uid=0(root)".
            String line = bufferedReader.readLine();
            // 检查是否返回 uid=0 (root 权限)
            return (line != null && line.contains("uid=0"));
        } catch (IOException | InterruptedException e) {
            return false;
        } finally {
            if (process != null) process.destroy();
        }
    }

    public static boolean checkBuildTags() {
        String buildTags = Build.TAGS;
        // Build.TAGS holds "test-keys" on builds signed with test keys instead of release keys.
        return (buildTags != null && buildTags.contains("test-keys"));
    }

    public static boolean checkForMagisk() {
        // 检查 Magisk 相关目录
        return checkFile("/data/adb/magisk") ||
                checkFile("/sbin/.magisk");
    }

    public static boolean isSELinuxDisabled() {
        Process process = null;
        try {
            // getenforce prints one word such as "Enforcing", "Permissive" or "Disabled"; no
            // output gives a null line, which matches neither and returns false.
            process = Runtime.getRuntime().exec("getenforce");
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line = bufferedReader.readLine();
            return ("Permissive".equalsIgnoreCase(line) || "Disabled".equalsIgnoreCase(line));
        } catch (IOException e) {
            return false;
        } finally {
            if (process != null) process.destroy();
        }
    }

    private static boolean checkFile(String path) {
        return new File(path).exists();
    }

    private static boolean checkPackageExists(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean isDeviceRooted(Context context) {
        // Can block the calling thread for up to three seconds inside checkRootAccess, plus
        // whatever time getenforce takes.
        return checkRootManagementApps(context) ||
                checkRootFiles() ||
                checkRootAccess() ||
                checkBuildTags() ||
                checkForMagisk() ||
                isSELinuxDisabled();
    }

}
