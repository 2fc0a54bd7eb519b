/*
 * Manages downloaded H5 resource bundles for three resource types, "0", "1" and "2", each with its
 * own zip directory, unzip directory and stored configuration. Per-type configuration is read as
 * JSON from SpUtils by loadConfig and feeds getVersionCode, getUnzipPath and getAllTxtMd5.
 * Integrity checks decrypt expected MD5 values with an RSA public key from Helper and compare them
 * with MD5s computed over the zip or the unpacked files. Asset-copy helpers seed local directories
 * from bundled assets. getSwitchFlag and isVisitExpired read other SpUtils values that callers use
 * to decide whether to proceed or retry.
 */
package cn.com.chinatelecom.account.lib.app.utils;

import android.content.Context;
import android.content.res.AssetManager;
import android.text.TextUtils;

import cn.com.chinatelecom.account.crypto.RsaUtil;
import cn.com.chinatelecom.account.lib.base.utils.Helper;
import cn.com.chinatelecom.account.resource.SpUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.interfaces.RSAPublicKey;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>Description: 文件工具类 <br>
 *
 */
public class H5ResourceUtils {

    /**
     * Expects a JSON object that maps each relative file path to its encrypted MD5. It returns
     * true only when the decrypted map and the MD5s computed under dirPath agree exactly, with the
     * same key count and equal values per key. Any parse or decryption exception yields false.
     */
    public static boolean verifyInfo(String allTxtMD5Str, String dirPath) {

        try {
            JSONObject json = new JSONObject(allTxtMD5Str);
            Map<String, String> dataMap = decryptJsonValues(json, loadPublicKey());
            Map<String, String> fileMap = listFileMd5s(dirPath);
            return isSameMd5Map(dataMap, fileMap);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 判断重试时间是否过期
     *
     * @param context
     * @return
     */
    public static boolean isVisitExpired(Context context) {
        long starttime = SpUtils.getLong(context, "key_u_visit_time_370", 0L);
        long timeInterval = SpUtils.getLong(context, "key_u_interval_370", 0L);
        long endtime = System.currentTimeMillis();
        // A missing start time or interval counts as expired, so the first visit always proceeds.
        if (starttime == 0 || timeInterval == 0) {
            return true;
        }
        // Expired once start + interval is earlier than now. With start=1000, interval=500 and
        // now=1600, 1500 >= 1600 is false, so the method returns true. At now=1500 it is still not
        // expired.
        return !((starttime + timeInterval) >= endtime);
    }

    /**
     * 创建资源文件压缩包
     *
     * @param fileName
     * @return
     */
    public static File createZipFile(Context context, String fileName, String resourceType) {
        File zipFile = null;
        if (context != null && !TextUtils.isEmpty(fileName)) {
            try {
                // The ".zip" suffix is added here, so callers pass the bare name. An unknown
                // resourceType gives an empty directory path, and the method returns null.
                fileName = fileName + ".zip";
                String dirPath = getZipDir(context, resourceType);
                if (TextUtils.isEmpty(dirPath)) {
                    return zipFile;
                }
                File dir = new File(dirPath);
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                zipFile = new File(dir, fileName);
                // Any earlier archive with the same name is removed, so the caller always gets a
                // new empty file to write into.
                if (zipFile.exists()) {
                    zipFile.delete();
                }
                zipFile.createNewFile();
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
        return zipFile;
    }

    /**
     * 获得解压后路径
     *
     * @param context
     * @return
     */
    public static String getH5Path(Context context, String versionCode, String resourceType) {
        String unZipH5Path = "";
        if (context != null) {
            try {
                if (!TextUtils.isEmpty(versionCode)) {
                    // For example, versionCode "12" with type "1" gives
                    // <filesDir>/eAccount/h5_f/12/. An unknown type or an empty versionCode leaves
                    // the result as "", not null.
                    if ("0".equals(resourceType)) {
                        unZipH5Path = context.getFilesDir().getPath() + "/eAccount/h5/" + versionCode + "/";
                    } else if ("1".equals(resourceType)) {
                        unZipH5Path = context.getFilesDir().getPath() + "/eAccount/h5_f/" + versionCode + "/";
                    } else if ("2".equals(resourceType)) {
                        unZipH5Path = context.getFilesDir().getPath() + "/eAccount/h5_fa/" + versionCode + "/";
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return unZipH5Path;
    }

    /**
     * 读取配置文件
     *
     * @return
     */
    private static JSONObject loadConfig(Context context, String resourceType) {
        // Each resource type keeps its configuration JSON under a separate key. Returns null for
        // an unknown type, an empty value or malformed JSON, and every getter that uses it then
        // returns "".
        String strConfig = "";
        if ("0".equals(resourceType)) {
            strConfig = SpUtils.getString(context, "key_u_ctres_info_370", "");
        } else if ("1".equals(resourceType)) {
            strConfig = SpUtils.getString(context, "key_u_ctres_f_info_370", "");
        } else if ("2".equals(resourceType)) {
            strConfig = SpUtils.getString(context, "key_u_ctres_fa_info_370", "");
        }
        try {
            if (!TextUtils.isEmpty(strConfig)) {
                return new JSONObject(strConfig);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * 获得压缩包存放路径
     *
     * @param context
     * @return
     */
    public static String getZipDir(Context context, String resourceType) {
        // Builds the path from getFilesDir() with the File's toString(). An unknown type returns
        // "", which createZipFile treats as failure.
        String zipPath = "";
        if ("0".equals(resourceType)) {
            zipPath = context.getFilesDir() + "/eAccount/zip/";
        } else if ("1".equals(resourceType)) {
            zipPath = context.getFilesDir() + "/eAccount/zip_f/";
        } else if ("2".equals(resourceType)) {
            zipPath = context.getFilesDir() + "/eAccount/zip_fa/";
        }
        return zipPath;
    }


    /**
     * 校验文件Md5
     *
     * @param md5     文件的Md5值
     * @param zipFile 压缩包
     * @return
     */
    public static Boolean checkFileMd5(String md5, File zipFile) {
        try {
            // The expected MD5 arrives RSA-encrypted and Base64-encoded, and it is recovered with
            // the public key before comparison. If decryption fails or the public key is null, the
            // caught exception makes the method return false.
            String md5Str = RsaUtil.decryptFromBase64(md5, loadPublicKey());
            if (StreamUtil.getFileMd5(zipFile).equals(md5Str)) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 获取版本号
     *
     * @return
     */
    public static String getVersionCode(Context context, String resourceType) {
        JSONObject conf = loadConfig(context, resourceType);
        // "versionCode_new_370" is one of three fields read from the same per-type configuration
        // object, along with "unZipPath_370" and "allTxtMD5Str_370".
        return conf != null ? conf.optString("versionCode_new_370", "") : "";
    }

    /**
     * 将assets文件拷贝到本地
     *
     * @param context
     * @param fileName
     * @param savePath
     * @return 拷贝失败时返回true，成功返回false
     */
    public static boolean copyAssetFile(Context context, String fileName, String savePath) {
        InputStream in = null;
        OutputStream out = null;
        // The return value is inverted: it starts at true (failure) and becomes false only after
        // every byte is copied and flushed. A failure to close either stream sets it back to true.
        boolean result = true;
        try {
            AssetManager assetManager = context.getAssets();
            in = assetManager.open(fileName);
            File outFile = new File(savePath);
            out = new FileOutputStream(outFile);
            byte[] bt = new byte[1024];
            int byteCount = 0;
            // Copies in 1024-byte chunks and writes only the byteCount bytes actually read, so the
            // last partial chunk is not padded.
            while ((byteCount = in.read(bt)) != -1) {
                out.write(bt, 0, byteCount);
            }
            out.flush();
            result = false;
        }catch (Exception e) {
            result = true;
        } finally {
            if (in != null) {
                try {
                    in.close();
                }catch(Exception ex){
                    ex.printStackTrace();
                    result = true;
                }
            }
            if (out != null) {
                try {
                    out.close();
                }catch(Exception ex){
                    ex.printStackTrace();
                    result = true;
                }
            }
        }
        return result;
    }

    /**
     * 校验文件Md5
     *
     * @param zipFile  压缩包
     * @param unzipDir 解压目录
     * @return
     */
    public static Boolean verifyFileMd5(File zipFile, String unzipDir) {
        // The zip is passed to StreamUtil by absolute path, together with the target directory.
        return StreamUtil.verifyFileMd5(zipFile.getAbsolutePath(), unzipDir);
    }

    /**
     * 获取解压H5包路径
     *
     * @return
     */
    public static String getUnzipPath(Context context, String resourceType) {
        JSONObject conf = loadConfig(context, resourceType);
        return conf != null ? conf.optString("unZipPath_370", "") : "";
    }

    /**
     * 计算文件列表的MD5
     *
     * @param path
     * @return
     */

    public static Map<String, String> listFileMd5s(String path) {
        Map<String, String> md5Map = new HashMap<>();
        try {
            File f = new File(path);
            List<File> fileList = new ArrayList<>();
            fileList = StreamUtil.listFiles(f, fileList);
            for (int i = 0; i < fileList.size(); i++) {
                String key = fileList.get(i).toString();
                // The key is the file path with the leading `path` prefix removed. For example,
                // path "/d/h5/" and file "/d/h5/js/a.js" give "js/a.js". If `path` lacks the
                // trailing separator, every key starts with "/" and will not match keys without
                // it.
                md5Map.put(key.substring(path.length(), key.length()), StreamUtil.getFileMd5(new File(fileList.get(i).toString())));
            }
        } catch (Exception e) {
            // An exception here returns whatever entries were collected so far, and a partial map
            // then fails the size check in isSameMd5Map.
            e.printStackTrace();
        }
        return md5Map;
    }


    /**
     * 比较两个列表是否一致
     *
     * @param map1
     * @param map2
     * @return
     */
    public static Boolean isSameMd5Map(Map<String, String> map1, Map<String, String> map2) {
        if (map1 == null || map2 == null) {
            return false;
        }
        // Equal sizes plus a match for every key of map1 imply both maps hold the same keys. A key
        // missing from map2 reads as "" and fails unless map1's value is also null or "".
        if (map1 != null && map2 != null && map1.size() != map2.size()) {
            return false;
        }
        Iterator<Map.Entry<String, String>> it = map1.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, String> entry = it.next();
            String value1 = entry.getValue() == null ? "" : entry.getValue();
            String value2 = map2.get(entry.getKey()) == null ? "" : map2.get(entry.getKey());
            if (!value1.equals(value2)) {
                return false;
            }
        }
        return true;
    }

    /**
     * 解密json中的所有值
     *
     * @param jsonObject
     * @return
     */
    public static Map<String, String> decryptJsonValues(JSONObject jsonObject, RSAPublicKey key) {
        Map<String, String> result = new HashMap<>();
        try {
            Iterator<String> keys = jsonObject.keys();
            while (keys.hasNext()) {
                String k = keys.next();
                // Each value is converted to a string and Base64-decoded, then RSA-decrypted with
                // the given public key. The first failure stops the loop and returns the entries
                // decrypted up to that point.
                String encryptedValue = jsonObject.get(k).toString();
                String decryptedValue = RsaUtil.decryptFromBase64(encryptedValue, key);
                result.put(k, decryptedValue);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public static String getSwitchFlag(Context context) {
        // Defaults to "2". Only a stored value of exactly "v3.7.0:0" or "v3.7.0:1" changes the
        // result. CtAuth refuses to open its screens when the result is "1".
        String flag = "2";
        try {
            String status = SpUtils.getString(context, "k_s_t", "");
            if (!TextUtils.isEmpty(status)) {
                String[] data = status.split(":");
                // A value with more or fewer than one colon, or with another version prefix, keeps
                // the default.
                if (data != null && data.length == 2) {
                    String version = data[0];
                    String value = data[1];
                    if (!TextUtils.isEmpty(version) && version.equals("v3.7.0")
                            && !TextUtils.isEmpty(value)) {
                        if (value.equals("0")) {
                            flag = "0";
                        } else if (value.equals("1")) {
                            flag = "1";
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return flag;
    }

    /**
     * 递归复制整个文件夹中的内容
     **/
    public static void copyAssets(Context context, String fromFilePath, String toFilePath) throws Exception {
        String[] filePathFrom = context.getAssets().list(fromFilePath);
        // AssetManager.list returns an empty array for a plain file, so a non-empty listing is
        // treated as a directory and copied recursively. Otherwise the path is copied as a single
        // file.
        if (filePathFrom.length > 0) {
            File file = new File(toFilePath);
            file.mkdirs();
            for (String path : filePathFrom) {
                String fromFile = fromFilePath + "/" + path;
                String toFile = toFilePath + "/" + path;
                copyAssets(context, fromFile, toFile);
            }
        } else {
            // copyAssetFile returns true on failure, so a failed file copy aborts the whole
            // recursive copy with a bare Exception.
            Boolean result = copyAssetFile(context, fromFilePath, toFilePath);
            if (result) {
                throw new Exception();
            }
        }
    }

    /**
     * 获取所有文本的MD5加密文件
     *
     * @return
     */
    public static String getAllTxtMd5(Context context, String resourceType) {
        JSONObject conf = loadConfig(context, resourceType);
        // The result is the JSON string that verifyInfo expects as its first argument.
        return conf != null ? conf.optString("allTxtMD5Str_370", "") : "";
    }


    /**
     * Returns null if the key from Helper cannot be parsed. Decryption callers then fail inside
     * their own try blocks and report false or stop early.
     */
    private static RSAPublicKey loadPublicKey() {
        RSAPublicKey publicKey = null;
        try {
            publicKey = (RSAPublicKey) RsaUtil.parsePublicKey(Helper.getPublicKey());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return publicKey;
    }


}
