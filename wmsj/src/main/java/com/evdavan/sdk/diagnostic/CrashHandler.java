/*
 * Catches every uncaught exception in the process once init has installed it as the default
 * handler. On a crash it logs the trace and shows a toast on a separate looper thread. It then
 * gathers package version data and all Build fields into one shared Properties map.
 * writeReportFile turns that map into key=value lines, starts an upload task with them, and saves
 * the same text under external storage. The handler then waits three seconds and kills the
 * process. init must run first, because the crash path reads the stored context.
 */
package com.evdavan.sdk.diagnostic;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;

import com.evdavan.sdk.util.LogUtil;
import com.evdavan.sdk.util.ToastUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.Properties;

/**
 * 崩溃日志记录
 *
 */
public final class CrashHandler implements Thread.UncaughtExceptionHandler {

    /**
     * Eagerly created singleton, so every caller shares the same properties map.
     */
    private static final CrashHandler instance = new CrashHandler();

    /**
     * 系统默认UncaughtException处理类
     */
    private Thread.UncaughtExceptionHandler defaultHandler;

    /**
     * Never cleared, so entries from earlier collection stay in it and are overwritten key by key.
     * Being a Hashtable, it gives the report lines in hash order, not insertion order.
     */
    private Properties properties = new Properties();
    Context context;

    private CrashHandler() {
    }

    public static CrashHandler getInstance() {
        return instance;
    }

    private static String stackTraceToString(Throwable e) {
        if (e == null) {
            return "No Exception";
        }
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        e.printStackTrace(pw);
        return sw.toString();
    }

    /**
     * output stack trace detail information to a file
     */
    private String writeReportFile(Throwable ex) {
        // The top-level trace comes first, followed by each throwable in the cause chain, walking
        // getCause until it returns null.
        StringWriter mStringWriter = new StringWriter();
        PrintWriter mPrintWriter = new PrintWriter(mStringWriter);
        ex.printStackTrace(mPrintWriter);
        Throwable mThrowable = ex.getCause();

        while (mThrowable != null) {
            mThrowable.printStackTrace(mPrintWriter);
            mThrowable = mThrowable.getCause();
        }

        String trace = mStringWriter.toString();
        mPrintWriter.close();

        // Hyphens instead of colons let this timestamp serve as the report file name below.
        String time = (new SimpleDateFormat("yyyy-MM-dd HH-mm-ss")).format(new Date());
        properties.put("CURRENT_TIME", time);
        properties.put("STACK_TRACE", trace);

        StringBuilder stringBuilder = new StringBuilder();
        for (Map.Entry<Object, Object> entry : properties.entrySet()) {
            stringBuilder.append(entry.getKey() + "=" + entry.getValue() + "\n");
        }

        DeviceInfoCollector collector = DeviceInfoCollector.getInstance(context);
        // The upload starts before the local write, so a failed file write does not stop it.
        collector.new ReportUploadTask(stringBuilder.toString()).startTask();

        String path = null;

        try {
            File f = Environment.getExternalStorageDirectory();
            StringBuilder fbuf = new StringBuilder();
            // Builds <external storage>/<package name>/<time>.txt, creating the package directory
            // when it is absent.
            fbuf.append(f)
                    .append("/")
                    .append(context.getPackageName())
                    .append("/")
                    .append(time)
                    .append(".txt");

            File reportFile = new File(fbuf.toString());

            if (!reportFile.getParentFile().exists()) {
                reportFile.getParentFile().mkdirs();
            }

            FileOutputStream out = new FileOutputStream(reportFile);
            try {
                out.write(stringBuilder.toString().getBytes());
            } finally {
                out.close();
            }

            path = reportFile.getPath();
        }
        catch (Exception e) {
            LogUtil.logException("CrashHandler", "an error occured while writing report file...", e);
        }

        // Null when any step of the file write threw, because path is only set after the write and
        // close succeed.
        return path;
    }

    public void init(Context context) {
        this.context = context;
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    public void uncaughtException(Thread thread, Throwable ex) {
        if (ex != null) {
            LogUtil.logError("CrashHandler", stackTraceToString(ex));
            // Toast needs a Looper on its thread, and the crashing thread may be the main one, so
            // a fresh thread prepares and runs its own loop.
            new Thread() {
                public void run() {
                    Looper.prepare();
                    ToastUtil.show(context, "对不起，程序出错了，请重试。");
                    Looper.loop();
                }
            }.start();

            LogUtil.logError("CrashHandler", stackTraceToString(ex));

            Context context = this.context;

            try {
                PackageManager pm = context.getPackageManager();
                PackageInfo pinfo = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES);

                if (pinfo != null) {
                    if (pinfo.versionName == null) {
                        pinfo.versionName = "not set";
                    }

                    properties.put("versionName", pinfo.versionName);
                    properties.put("versionCode", pinfo.versionCode);
                }
            }
            catch (PackageManager.NameNotFoundException e) {
                LogUtil.logException("CrashHandler", "Error while collect package info", e);
            }

            // Build's fields are static, so get(null) reads them. A field that cannot be read is
            // logged and skipped while the loop goes on.
            for (Field field : Build.class.getDeclaredFields()) {
                try {
                    field.setAccessible(true);
                    properties.put(field.getName(), field.get(null));
                    LogUtil.debug("CrashHandler", field.getName() + " : " + field.get(null));
                }
                catch (Exception e) {
                    LogUtil.logException("CrashHandler", "Error while collect crash info", e);
                }
            }

            this.properties.put("VERSION_CODES.BASE", 1);
            this.properties.put("SDK", Build.VERSION.SDK);
            this.properties.put("VERSION.RELEASE", Build.VERSION.RELEASE);
            String path = writeReportFile(ex);
            LogUtil.debug("CrashHandler", "lib project crashed, message saved to:" + path);
        }

        // Runs even when ex is null. The pause gives the toast and the upload task time to run
        // before the process is killed and exits with status 10.
        try {
            Thread.sleep(3000L);
        }
        catch (InterruptedException e) {
            LogUtil.logException("CrashHandler", "Error : ", e);
        }

        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(10);
    }
}
