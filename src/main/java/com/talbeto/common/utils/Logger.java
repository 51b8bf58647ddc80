/*
 * Writes app log lines to logcat and to a text file under external storage, filtered by a level
 * threshold, and packs that file for upload. init opens the file named after the runtime gtype and
 * moves it to a -bak copy once it reaches MAX_SIZE. error, warn and trace check the level, then
 * call appendLog, which formats and flushes one line and calls init again after the size limit is
 * crossed. The writer fields are static and shared by all callers, and init, destroy and appendLog
 * are synchronized on the class. compiressAndTarLog bundles the current and backup files into one
 * archive.
 */
package com.talbeto.common.utils;

import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.talbeto.common.AppApplication;

import java.io.BufferedInputStream;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public final class Logger {
    public static final String TAG = "Logger";
    /**
     * A message is emitted when the current level is at or below the method's own level, so a
     * lower value lets more through; KEYPATH (3) sits above ERROR and, as a setting, blocks error,
     * warn and trace alike.
     */
    public static final int LEVEL_TRACE = 0;//调试阶段随机打印log
    public static final int LEVEL_KEYPATH = 3;//调试阶段打印关键路径log
    public static final int LEVEL_WARNING = 1;//警告
    public static final int LEVEL_ERROR = 2;//错误
    public static final int LEVEL_NO_LOG = 4;//不打印log

    /**
     * 2 MiB, that is 2,097,152 bytes; checked when init opens an existing file and again after
     * each appended line.
     */
    public static final int MAX_SIZE = 2 * 1024 * 1024;

    private static final String LOG_UPLOAD_NAME = "upload";

    public static final String DATE_FORMAT = "MM-dd HH:mm:ss SSS";
    /**
     * SimpleDateFormat keeps mutable state; its one use is inside appendLog, whose class-level
     * lock serializes the formatting.
     */
    private static final SimpleDateFormat SDF = new SimpleDateFormat(DATE_FORMAT);

    /**
     * Shared writer state: mFile is kept for size checks, mBufferedWriter wraps mFileWriter, and
     * appendLog treats a null mBufferedWriter as not initialised.
     */
    private static FileWriter mFileWriter;
    private static BufferedWriter mBufferedWriter;
    private static File mFile;

    private static String mZipFileName;

    /**
     * Null until openLog or closeLog sets it; while null, the effective level follows the runtime
     * debug flag.
     */
    private static Integer logLevel;

    /**
     * Example: with no explicit level and debug off the result is WARNING (1), so error and warn
     * are written but trace is dropped.
     */
    public static int getLogLevel() {
        if (logLevel == null) {
            return AppApplication.runtimeConfig.getDebug() ? LEVEL_TRACE : LEVEL_WARNING;
        }
        return logLevel;
    }

    private static String getLogName() {
        return AppApplication.runtimeConfig.getGtype() + ".txt";
    }
    private static String getLogBakName() {
        return AppApplication.runtimeConfig.getGtype() + "-bak.txt";
    }

    /**
     * Yields "<storage>/Hdd_<gtype>/Log", or an empty string when no external storage path is
     * available, which makes init and compiressAndTarLog stop early.
     */
    private static String getLogPath() {
        String path = CommonUtils.getExternalStoragePath();
        if (TextUtils.isEmpty(path)) {
            Log.e(TAG, "storagePath is invalid!");
            return "";
        }
        path += File.separator + "Hdd_" + AppApplication.runtimeConfig.getGtype()+ File.separator + "Log";
        return path;
    }

    /**
     * Leaves mBufferedWriter null when the path is empty or file creation throws; appendLog then
     * retries init on its next call.
     */
    public static synchronized void init() {
        String path = getLogPath();
        if (TextUtils.isEmpty(path)) {
            Log.e(TAG, "init failed!");
            return;
        }
        CommonUtils.checkDirectory(path);
        String logFilePath = path + File.separator + getLogName();
        String logBakFilePath = path + File.separator + getLogBakName();

        // Closing the current writers first means a rotation started from appendLog does not leave
        // the earlier writers open.
        destroy();
        boolean needHeader = false;
        try {
            mFile = new File(logFilePath);
            if (!mFile.exists()) {
                mFile.createNewFile();
                needHeader = true;
            } else if (mFile.length() >= MAX_SIZE) {
                File logBakFile = new File(logBakFilePath);
                if (logBakFile.exists()) {
                    logBakFile.delete();
                }
                mFile.renameTo(logBakFile);
                mFile = new File(logFilePath);
                mFile.createNewFile();
                needHeader = true;
            }
            // Append mode keeps earlier lines when the existing file is still below the limit.
            mFileWriter = new FileWriter(mFile, true);
            mBufferedWriter = new BufferedWriter(mFileWriter);
            // The device header goes through trace, so it only reaches the file at level TRACE;
            // the nested appendLog re-enters the class lock already held here.
            if (needHeader) {
                trace(TAG, getHeaderInfo());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets the writer fields to null as it closes them; appendLog then reopens through init on its
     * next call.
     */
    public static synchronized void destroy() {
        try {
            mFile = null;

            if (mFileWriter != null) {
                mFileWriter.close();
                mFileWriter = null;
            }

            if (mBufferedWriter != null) {
                mBufferedWriter.close();
                mBufferedWriter = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the exception's toString followed by one stack frame per line; returns null for a
     * null exception.
     */
    public static String getExceptionStactTrace(Exception e) {
        if (e == null) {
            return null;
        }
        String stackTrace = e.toString();
        StackTraceElement[] elems = e.getStackTrace();
        if (elems == null) {
            return stackTrace;
        }
        for (int i = 0; i < elems.length; i++) {
            stackTrace += "\n" + elems[i].toString();
        }
        return stackTrace;
    }

    /**
     * Writes a separate error entry per frame, each with its own timestamp and the tag
     * "Exception", and nothing when the level is above ERROR.
     */
    public static void printExceptionStackTrace(Exception e) {
        if (e == null) {
            return;
        }
        error("Exception", "Exception: " + e.toString());
        StackTraceElement[] elems = e.getStackTrace();
        if (elems == null) {
            return;
        }
        for (int i = 0; i < elems.length; i++) {
            error("Exception", elems[i].toString());
        }
    }

    /**
     * Line layout is timestamp, level letter, process id, thread id, then the caller's tag and
     * text, all tab-separated and ending with CRLF.
     */
    private static synchronized void appendLog(String content, String level) {
        // Without a writer this call only attempts init and returns, so its content is not
        // written; lines reach the file once a later call finds a writer.
        if (mBufferedWriter == null) {
            Log.e(TAG, "mBufferedWriter is null");
            init();
            if (mBufferedWriter == null) {
                Log.e(TAG, "mBufferedWriter is null, init fail");
            }
            return;
        }
        StringBuffer buffer = new StringBuffer()
                .append(SDF.format(new Date())).append("\t ")
                .append(level).append("\t")
                .append(android.os.Process.myPid()).append("\t")
                .append(Thread.currentThread().getId()).append("\t")
                .append(content).append("\r\n");
        try {
            mBufferedWriter.write(buffer.toString());
            // Flushing every line keeps the file current at the cost of one write per message.
            mBufferedWriter.flush();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs even when the write failed; once the file reaches MAX_SIZE, init rotates it
            // before the next line.
            if (mFile != null && mFile.length() >= MAX_SIZE) {
                init();
            }
        }
    }

    public static void error(String tag, String text) {
        if (Logger.getLogLevel() > LEVEL_ERROR) {
            return;
        }
        Log.e(tag, Thread.currentThread().getId() + "  " + text);
        appendLog(tag + "\t" + text, "e");
    }

    public static void warn(String tag, String text) {
        if (Logger.getLogLevel() > LEVEL_WARNING) {
            return;
        }
        Log.w(tag, Thread.currentThread().getId() + "  " + text);
        appendLog(tag + "\t" + text, "w");
    }

    public static void trace(String tag, String text) {
        if (Logger.getLogLevel() > LEVEL_TRACE) {
            return;
        }
        Log.i(tag, Thread.currentThread().getId() + "  " + text);
        appendLog(tag + "\t" + text, "i");
    }

    /**
     * Same as the two-argument form when d is true; with d false nothing is logged at any level.
     */
    public static void trace(String tag, String text, boolean d) {
        if (d) {
            if (Logger.getLogLevel() > LEVEL_TRACE) {
                return;
            }
            Log.i(tag, Thread.currentThread().getId() + "  " + text);
            appendLog(tag + "\t" + text, "i");
        }
    }

    private static void setPriority(int logLevel) {
        Logger.logLevel = logLevel;
    }

    public static int getPriority() {
        return Logger.getLogLevel();
    }

    /**
     * Accepts 0 through 3 only and returns false without change otherwise, so NO_LOG (4) cannot be
     * set here.
     */
    public static boolean openLog(int logLevel) {
        if (logLevel >= LEVEL_NO_LOG || logLevel < LEVEL_TRACE) {
            return false;
        }

        Logger.setPriority(logLevel);
        return true;
    }

    /**
     * Sets ERROR, so only error calls still write; the file stays open.
     */
    public static void closeLog() {
        Logger.setPriority(LEVEL_ERROR);
    }

    private static String getHeaderInfo() {
        // Log for cellphone type and version
        return Build.MODEL + "-" + Build.VERSION.RELEASE + "-" + CommonUtils.getSoftwareVersionName(AppApplication.getInstance());
    }

    /**
     * Returns the .tgz path, or null when no storage path exists, neither log file exists, or any
     * step throws.
     */
    public static String compiressAndTarLog() {
        String logPath = getLogPath();
        if (TextUtils.isEmpty(logPath)) {
            return null;
        }
        try {
            String[] logs = new String[2];
            logs[0] = logPath + File.separator + getLogName();
            logs[1] = logPath + File.separator + getLogBakName();
            List<String> oriFile = new ArrayList<>();
            for (int i = 0; i < logs.length; i++) {
                String log = logs[i];
                File file = new File(log);
                if (file.exists()) {
                    oriFile.add(log);
                }
            }
            if (oriFile.size() <= 0) {
                return null;
            }
            // Both output names are deleted first so each call starts from fresh files.
            String zipName = logPath + File.separator + LOG_UPLOAD_NAME + ".gz";
            String tarName = logPath + File.separator + LOG_UPLOAD_NAME + ".tgz";
            File tarFile = new File(zipName);
            if (tarFile.exists()) {
                tarFile.delete();
            }

            File tgzFile = new File(tarName);
            if (tgzFile.exists()) {
                tgzFile.delete();
            }

            // The files go to CompressFileUtil.tarCompression with the .gz path as target, and
            // that intermediate file is then gzipped into the .tgz; the intermediate file is left
            // in place.
            CompressFileUtil.tarCompression(oriFile.toArray(new String[0]), zipName);

            try (InputStream inStream = new BufferedInputStream(new FileInputStream(zipName));
                 FileOutputStream outStream = new FileOutputStream(tarName)) {
                CompressFileUtil.gzipCompression(inStream, outStream);
                outStream.close();
                inStream.close();
            }
            return tarName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
