package com.velnevik.icolleague2.emmmine.nac;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 读取正在运行的应用进程（/proc 下各进程的命令行即进程名，应用进程名以包名开头）
 */
public class ProgressUtil {

    /**
     * 一个运行中的应用进程
     */
    public static class Process {
        private final String name;

        Process(String name) {
            this.name = name;
        }


        /** 进程名去掉 ":子进程" 后缀即为包名 */
        public String getPackageName() {
            int index = name.indexOf(':');
            return index > 0 ? name.substring(0, index) : name;
        }

        public PackageInfo getPackageInfo(Context context, int flags) throws PackageManager.NameNotFoundException {
            return context.getPackageManager().getPackageInfo(getPackageName(), flags);
        }
    }

    /**
     * @return 进程名形如包名的运行中进程
     */
    public static List<Process> getRunningApps() {
        List<Process> processes = new ArrayList<>();
        File[] files = new File("/proc").listFiles();
        if (files == null) {
            return processes;
        }
        for (File file : files) {
            if (!file.isDirectory()) {
                continue;
            }
            int pid;
            try {
                pid = Integer.parseInt(file.getName());
            } catch (NumberFormatException e) {
                continue;
            }
            String name = readCmdline(pid);
            // 应用进程名是包名（含“.”），排除 /system/bin 等系统进程
            if (name != null && name.contains(".") && !name.startsWith("/")) {
                processes.add(new Process(name));
            }
        }
        return processes;
    }

    private static String readCmdline(int pid) {
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader("/proc/" + pid + "/cmdline"));
            String line = reader.readLine();
            if (line == null) {
                return null;
            }
            return line.replace('\0', ' ').trim();
        } catch (IOException e) {
            return null;
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
