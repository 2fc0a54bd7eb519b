/*
 * Keeps a single log file, apa_ol.das, under the app's files directory in eAccount/Log, holding
 * one string that is overwritten whole on each save. saveLog looks the file up and creates it only
 * when absent, then replaces its content; readLog returns the content with line breaks removed.
 * Saving an empty string truncates the file, which is how callers clear it. Failures are printed
 * and turned into a no-op, a null file or an empty string rather than thrown.
 */
package cn.com.chinatelecom.account.report;

import android.content.Context;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.InputStreamReader;

public class LogFileStore {


    /**
     * 向指定的文件中写入内容
     *
     * @param file    文件
     * @param content 文件内容
     */
    private static void writeFile(File file, String content) {

        // Does nothing when the file is null or missing, so callers must create it first; the
        // writer opens with append set to false, so the old content is always replaced.
        if (file == null || !file.exists()) {
            return;
        }
        BufferedWriter bufferedWriter = null;
        FileWriter fileWriter = null;
        try {
            fileWriter = new FileWriter(file, false);
            bufferedWriter = new BufferedWriter(fileWriter);

            // Null content is written as an empty string, leaving an empty file.
            if (TextUtils.isEmpty(content)) {
                bufferedWriter.write("");
            } else {
                bufferedWriter.write(content);
            }

            bufferedWriter.flush();

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (bufferedWriter != null) {
                try {
                    bufferedWriter.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (fileWriter != null) {
                try {
                    fileWriter.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }


    /**
     * 删除旧的日志文件并新建一个
     *
     * @return 返回结果可能为null
     */
    private static File getOrCreateLogFile(Context context) {
        // Returns null when context is null, since f keeps its initial value, or when any step
        // throws. An existing file is deleted before createNewFile, so a non-null result is a
        // fresh empty file.
        File f = null;
        if (context != null) {
            try {
                String logFilePath = context.getFilesDir() + "/eAccount/Log/";
                File logFileDir = new File(logFilePath);
                if (!logFileDir.exists()) {
                    // Missing parent directories are made first, since createNewFile below needs
                    // them.
                    logFileDir.mkdirs();
                }
                f = new File(logFileDir, "apa_ol.das");
                if (f.exists()) {
                    f.delete();
                }
                f.createNewFile();
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
        return f;
    }


    /**
     * Looks the file up without creating anything: returns null when the context is null, the
     * directory or file is missing, or the lookup throws.
     */
    private static File getExistingLogFile(Context context) {
        File f = null;
        if (context != null) {
            try {
                String logFilePath = context.getFilesDir() + "/eAccount/Log/";
                File logFileDir = new File(logFilePath);
                if (!logFileDir.exists()) {
                    return null;
                }
                f = new File(logFileDir, "apa_ol.das");
                if (!f.exists()) {
                    return null;
                }
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
        return f;
    }


    public static void saveLog(Context context, String value) {

        // The existing file is reused; only when it is absent does getOrCreateLogFile make a new
        // one, and if that also fails writeFile receives null and writes nothing.
        File file = getExistingLogFile(context);
        if (file != null && file.exists()) {
            writeFile(file, value);

        } else {
            file = getOrCreateLogFile(context);
            writeFile(file, value);
        }
    }

    /**
     * 从文件中读取上次没有及时上传的日志记录
     *
     * @return 日志json内容的加密串
     */
    public static String readLog(Context context) {
        File file = getExistingLogFile(context);
        StringBuilder content = new StringBuilder();
        if (file != null && file.exists()) {

            BufferedReader bufferedReader = null;
            InputStreamReader inputStreamReader = null;
            FileInputStream inputStream = null;
            try {
                inputStream = new FileInputStream(file);
                inputStreamReader = new InputStreamReader(inputStream);
                bufferedReader = new BufferedReader(inputStreamReader);
                String line = "";
                // Lines are appended without separators, so a file holding two lines comes back as
                // one joined string; a missing file gives an empty string.
                while ((line = bufferedReader.readLine()) != null)
                    content.append(line);

            } catch (Throwable e) {
                e.printStackTrace();
            } finally {

                try {
                    if (bufferedReader != null) {
                        bufferedReader.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    if (inputStreamReader != null) {
                        inputStreamReader.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    if (inputStream != null) {
                        inputStream.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return content.toString();
    }

}
