package cn.com.chinatelecom.account.lib.app.utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import cn.com.chinatelecom.account.crypto.DateParser;

public class StreamUtil {

    /** The check data that a page folder carries: each file's md5, sealed by the service. */
    public static final String MD5_INFO_FILE = "allTxtMD5.txt";

    public static String readString(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        copy(in, out);
        in.close();
        return out.toString("UTF-8");
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
    }

    public static String getFileMd5(File file) throws Exception {
        MessageDigest digest = MessageDigest.getInstance("MD5");
        try (InputStream in = new FileInputStream(file)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                digest.update(buffer, 0, n);
            }
        }
        return DateParser.toHex(digest.digest());
    }

    /**
     * Unpacks the zip into unzipDir; false when it can't be read or written.
     */
    public static boolean verifyFileMd5(String zipPath, String unzipDir) {
        try (ZipInputStream zip = new ZipInputStream(new FileInputStream(zipPath))) {
            ZipEntry entry;
            boolean any = false;
            while ((entry = zip.getNextEntry()) != null) {
                File out = new File(unzipDir, entry.getName());
                if (entry.isDirectory()) {
                    out.mkdirs();
                    continue;
                }
                out.getParentFile().mkdirs();
                try (OutputStream os = new FileOutputStream(out)) {
                    copy(zip, os);
                }
                any = true;
            }
            return any;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public static List<File> listFiles(File dir, List<File> files) {
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                if (child.isDirectory()) {
                    listFiles(child, files);
                } else {
                    files.add(child);
                }
            }
        }
        return files;
    }

    /**
     * Deletes a file, or a folder with all it holds.
     */
    public static boolean deleteFile(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFile(child);
            }
        }
        return file.delete();
    }

    public static boolean downloadFile(String url, File file) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(5000);
            if (conn.getResponseCode() != 200) {
                return false;
            }
            try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                copy(in, out);
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * Takes the check data out of a page folder, so that the folder then holds only the pages it
     * checks. "md5error" when the folder has none.
     */
    public static String readMd5Info(File dir) {
        File info = new File(dir, MD5_INFO_FILE);
        try {
            String text = readString(new FileInputStream(info));
            info.delete();
            return text.trim();
        } catch (Exception e) {
            return "md5error";
        }
    }

    /**
     * The check data of an unpacked package, taken out as readMd5Info does.
     */
    public static String buildMd5Info(File dir) {
        return readMd5Info(dir);
    }

    public static String getFileName(String path) {
        return new File(path).getName();
    }
}
