/*
 * Keeps the downloadable H5 login page packages up to date and turns them into page URLs. Three
 * resource types, "0", "1" and "2", each have a static base path, set by preloadResources or by a
 * successful update. buildLoginPageUrl and buildMiniLoginPageUrl add the chosen page to the type
 * "0" base path, or fall back to the bundled assets. An update run, driven by ResourceUpdateTask,
 * sends version and type strings to the server and gets a resource list, downloads each zip,
 * verifies it by MD5 and records it, then retries the types whose per-type flag marks a failure.
 * Old zips and unpacked directories are pruned afterwards.
 */
package cn.com.chinatelecom.account.resource;

import android.content.Context;
import android.text.TextUtils;

import cn.com.chinatelecom.account.core.api.model.ResourceResponse;
import cn.com.chinatelecom.account.core.api.model.ResponseParser;
import cn.com.chinatelecom.account.core.accesscode.request.AccessCodeFetcher;
import cn.com.chinatelecom.account.lib.app.utils.ExceptionUtil;
import cn.com.chinatelecom.account.lib.app.utils.H5ResourceUtils;
import cn.com.chinatelecom.account.lib.app.utils.MetaDataUtils;
import cn.com.chinatelecom.account.lib.app.utils.NetworkUtils;
import cn.com.chinatelecom.account.lib.app.utils.StreamUtil;
import cn.com.chinatelecom.account.lib.base.manager.TaskManager;
import cn.com.chinatelecom.account.lib.base.ui.AuthActivity;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ResourceManager extends TaskManager {
    private static final String TAG = "ResourceManager";
    private static String basePath0;
    private static String basePath1;
    private static String basePath2;
    static boolean initialized;
    /**
     * Per-type failure flags keyed "0", "1" and "2". True means the type failed in the first pass,
     * and downloadFlaggedResources will retry it.
     */
    private HashMap<String, Boolean> resourceFlags = new HashMap<>();

    /**
     * Returns true when any of the three flags is true. If a key is missing, get returns null and
     * unboxing throws; the catch turns that into false.
     */
    private boolean isAnyResourceFlagSet() {
        if (this.resourceFlags != null) {
            try {
                if (this.resourceFlags.get("0").booleanValue()) {
                    return true;
                }
                if (this.resourceFlags.get("1").booleanValue()) {
                    return true;
                }
                return this.resourceFlags.get("2").booleanValue();
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }
        return false;
    }

    /**
     * After this, all three keys exist, which isAnyResourceFlagSet and isResourceFlagged rely on.
     */
    final void resetResourceFlags() {
        if (this.resourceFlags == null) {
            this.resourceFlags = new HashMap<>();
        }
        this.resourceFlags.put("0", false);
        this.resourceFlags.put("1", false);
        this.resourceFlags.put("2", false);
    }

    /**
     * Builds the semicolon-joined version list sent to the server, with type "0" first and "v0"
     * for any enabled type that has no stored version. For example, a stored type "0" version
     * "v5", with enableType1 true and nothing stored for it and enableType2 false, gives "v5;v0".
     */
    final String buildVersionInfo(Context context, boolean enableType1, boolean enableType2) {
        String versionCode = H5ResourceUtils.getVersionCode(context, "0");
        if (TextUtils.isEmpty(versionCode)) {
            versionCode = "v0";
        }
        if (enableType1) {
            String type1 = H5ResourceUtils.getVersionCode(context, "1");
            if (!TextUtils.isEmpty(type1)) {
                versionCode = versionCode + ";" + type1;
            } else {
                versionCode = versionCode + ";" + "v0";
            }
        }
        if (enableType2) {
            String type2 = H5ResourceUtils.getVersionCode(context, "2");
            if (!TextUtils.isEmpty(type2)) {
                return versionCode + ";" + type2;
            }
            return versionCode + ";" + "v0";
        }
        return versionCode;
    }

    /**
     * Runs the bundled-asset check only when the switch flag is not "0". Exceptions from the check
     * are printed and swallowed, so the update task goes on.
     */
    final void prepareTempResources(Context context) {
        if (!H5ResourceUtils.getSwitchFlag(context).equals("0")) {
            try {
                verifyAndExtractTemp(context);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Prunes old zips and unpacked directories of each enabled type, keeping the current version
     * and unzip path. Because it is synchronized, concurrent calls on one manager run one at a
     * time.
     */
    final synchronized void removeStaleResources(Context context, boolean enableType1, boolean enableType2) {
        String unzipPath0 = H5ResourceUtils.getUnzipPath(context, "0");
        cleanupOldDirs(context, H5ResourceUtils.getVersionCode(context, "0"), unzipPath0, "/eAccount/zip/", "/eAccount/h5/");
        if (enableType1) {
            String unzipPath1 = H5ResourceUtils.getUnzipPath(context, "1");
            cleanupOldDirs(context, H5ResourceUtils.getVersionCode(context, "1"), unzipPath1, "/eAccount/zip_f/", "/eAccount/h5_f/");
        }
        if (enableType2) {
            String unzipPath2 = H5ResourceUtils.getUnzipPath(context, "2");
            cleanupOldDirs(context, H5ResourceUtils.getVersionCode(context, "2"), unzipPath2, "/eAccount/zip_fa/", "/eAccount/h5_fa/");
        }
    }

    /**
     * Picks the page in stages, and each stage can override the last. Pattern 1 maps loginType to
     * the password or SMS page. Off a mobile network, loginType chooses again unless a network is
     * up and mobile data is on. The CTA_AUTH_BASIC_APP meta-data forces the auto page, and an
     * authType with authData has the final say. Example: pattern 0 and loginType "zm", off mobile
     * with mobile data disabled, gives login.html; an authType "dm" with authData would then give
     * sms_login.html.
     */
    public static String buildLoginPageUrl(Context context, String loginType, String authType, String extra, String authData, int pattern) {
        String page = "auto_login.html";
        if (pattern == 0 || pattern == -1) {
            // 0 and -1 keep the auto login page
        } else if (pattern == 1) {
            if (loginType.equals("zm") || loginType.equals("zm|dm")) {
                page = "login.html";
            } else if (loginType.equals("dm") || loginType.equals("dm|zm")) {
                page = "sms_login.html";
            }
        }
        if (!NetworkUtils.isMobileNetwork(context)) {
            if (NetworkUtils.isNetworkAvailable(context) && NetworkUtils.isMobileDataEnabled(context)) {
                // the page chosen above stays
            } else if (loginType.equals("zm") || loginType.equals("zm|dm")) {
                page = "login.html";
            } else if (loginType.equals("dm") || loginType.equals("dm|zm")) {
                page = "sms_login.html";
            }
        }
        String basicV = "false";
        try {
            // A missing or non-Boolean meta-data value throws here or at unboxing, and the catch
            // leaves basicV as "false".
            Boolean basicApp = (Boolean) MetaDataUtils.getActivityMetaData(context, AuthActivity.class.getName(), "CTA_AUTH_BASIC_APP");
            if (basicApp.booleanValue()) {
                basicV = "true";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if ("true".equals(basicV)) {
            page = "auto_login.html";
        }
        // Needs both authType and authData to be non-empty. "zm" and "dv" map to login.html and
        // "dm" maps to sms_login.html; any other value keeps the page chosen so far.
        if (!TextUtils.isEmpty(authType) && !TextUtils.isEmpty(authData)) {
            if (!authType.equals("zm") && !authType.equals("dv")) {
                if (authType.equals("dm")) {
                    page = "sms_login.html";
                }
            } else {
                page = "login.html";
            }
        }
        // Only the type "0" base path is used here. Without it, the page comes from the bundled
        // ctares asset folder.
        if (!TextUtils.isEmpty(basePath0)) {
            return basePath0 + page;
        }
        return "file:///android_asset/ctares/" + page;
    }

    /**
     * Uses the same staging as buildLoginPageUrl with the mini pages, but has no network or
     * basic-app checks, so only mode and authType decide.
     */
    public static String buildMiniLoginPageUrl(String loginType, String authType, String extra, String authData, int mode) {
        String miniAutoLoginPage = "mini_auto_login.html";
        String miniSmsLoginPage = "mini_sms_login.html";
        String miniLoginPage = "mini_login.html";
        String page = miniAutoLoginPage;
        if (mode == 0 || mode == -1) {
            // 0 and -1 keep the auto login page
        } else if (mode == 1) {
            if (loginType.equals("zm") || loginType.equals("zm|dm")) {
                page = miniLoginPage;
            } else if (loginType.equals("dm") || loginType.equals("dm|zm")) {
                page = miniSmsLoginPage;
            }
        }
        if (!TextUtils.isEmpty(authType) && !TextUtils.isEmpty(authData)) {
            if (authType.equals("zm") || authType.equals("dv")) {
                page = miniLoginPage;
            } else if (authType.equals("dm")) {
                page = miniSmsLoginPage;
            }
        }
        if (!TextUtils.isEmpty(basePath0)) {
            return basePath0 + page;
        }
        return "file:///android_asset/ctares/" + page;
    }

    /**
     * Copies the bundled ctares assets into a fresh tmp directory, checks them against their MD5
     * info and stores the outcome under "k_s_t". One value is stored when verification passes and
     * another when it fails. A third value is stored when the old tmp directory cannot be deleted
     * or the copy throws. A null context does nothing.
     */
    private static void verifyAndExtractTemp(Context context) {
        if (context != null) {
            String tmpPath = context.getFilesDir().getPath() + "/eAccount/tmp/";
            File tmpFile = new File(tmpPath);
            if (tmpFile.exists() && !StreamUtil.deleteFile(tmpFile)) {
                SpUtils.putString(context, "k_s_t", "v3.7.0:2");
            } else {
                try {
                    H5ResourceUtils.copyAssets(context, "ctares", tmpPath);
                } catch (Exception e) {
                    e.printStackTrace();
                    SpUtils.putString(context, "k_s_t", "v3.7.0:2");
                    return;
                }
                String allTxtMD5Str = StreamUtil.readMd5Info(tmpFile);
                // An "md5error" result returns without storing a status and without deleting the
                // tmp directory.
                if (allTxtMD5Str != null && "md5error".equals(allTxtMD5Str)) {
                    return;
                }
                if (H5ResourceUtils.verifyInfo(allTxtMD5Str, tmpPath)) {
                    SpUtils.putString(context, "k_s_t", "v3.7.0:0");
                } else {
                    SpUtils.putString(context, "k_s_t", "v3.7.0:1");
                }
                // The tmp copy serves only the check, so it is deleted once the status is stored.
                StreamUtil.deleteFile(tmpFile);
            }
        }
    }

    /**
     * This is the second pass over the same list: only types still flagged as failed are
     * downloaded and verified again. Failures here set no flags directly, though
     * verifyAndApplyResource still sets them.
     */
    private void downloadFlaggedResources(Context context, ArrayList<ResponseParser> resources) {
        if (resources == null) {
            return;
        }
        int count = resources.size();
        for (int i = 0; i < count; i++) {
            ResponseParser resource = resources.get(i);
            if (isResourceFlagged(resource)) {
                File zipFile = H5ResourceUtils.createZipFile(context, resource.versionCode, resource.resourceType);
                // isInResourceDir rejects a zip path that resolves outside files/eAccount, so the
                // version and type given by the server cannot direct the file elsewhere.
                if (zipFile == null || !isInResourceDir(context, zipFile)) {
                    ExceptionUtil.log(TAG, "创建资源文件失败");
                } else if (StreamUtil.downloadFile(resource.downloadUrl, zipFile)) {
                    ExceptionUtil.log(TAG, "下载资源文件成功");
                    verifyAndApplyResource(context, resource, zipFile);
                } else {
                    ExceptionUtil.log(TAG, "下载资源文件失败");
                }
            }
        }
    }

    /**
     * This is the first pass: it downloads and applies every listed resource. A type is flagged
     * when its zip cannot be created inside the resource directory or its download fails, which
     * tells fetchResourceInfo to retry it.
     */
    private void handleResourceList(Context context, ArrayList<ResponseParser> resources) {
        if (resources == null) {
            return;
        }
        int count = resources.size();
        for (int i = 0; i < count; i++) {
            ResponseParser resource = resources.get(i);
            File zipFile = H5ResourceUtils.createZipFile(context, resource.versionCode, resource.resourceType);
            if (zipFile == null || !isInResourceDir(context, zipFile)) {
                setFlag(true, resource.resourceType);
                ExceptionUtil.log(TAG, "创建资源文件失败");
            } else if (StreamUtil.downloadFile(resource.downloadUrl, zipFile)) {
                ExceptionUtil.log(TAG, "下载资源文件成功");
                verifyAndApplyResource(context, resource, zipFile);
            } else {
                ExceptionUtil.log(TAG, "下载资源文件失败");
                setFlag(true, resource.resourceType);
            }
        }
    }

    /**
     * Records a verified package. The JSON with version, MD5 info, unzip path and type is stored
     * under a per-type key together with the success time. The type's static base path then
     * switches to the new directory and its failure flag is cleared. Types other than "0", "1" and
     * "2" are ignored. A JSONException only drops the remaining fields; the rest still runs.
     */
    private void saveUpdateInfo(Context context, String versionCode, String allTxtMD5Str, String unZipPath, String resourceType) {
        JSONObject resTypeInfoJson = new JSONObject();
        try {
            resTypeInfoJson.put("versionCode_new_370", versionCode);
            resTypeInfoJson.put("allTxtMD5Str_370", allTxtMD5Str);
            resTypeInfoJson.put("unZipPath_370", unZipPath);
            resTypeInfoJson.put("resourceType_370", resourceType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if ("0".equals(resourceType)) {
            String updateInfo = resTypeInfoJson.toString();
            if (!TextUtils.isEmpty(updateInfo)) {
                Map<String, Object> map = new HashMap<>();
                map.put("key_u_ctres_info_370", updateInfo);
                map.put("key_update_success_time_370", System.currentTimeMillis());
                SpUtils.putAll(context, map);
                // From here on, buildLoginPageUrl serves pages from the new package within the
                // same process.
                basePath0 = "file://" + unZipPath;
                setFlag(false, "0");
                ExceptionUtil.log(TAG, "更新资源包成功");
            }
        } else if ("1".equals(resourceType)) {
            String updateInfo = resTypeInfoJson.toString();
            if (!TextUtils.isEmpty(updateInfo)) {
                Map<String, Object> map = new HashMap<>();
                map.put("key_u_ctres_f_info_370", updateInfo);
                map.put("key_update_success_time_370", System.currentTimeMillis());
                SpUtils.putAll(context, map);
                basePath1 = "file://" + unZipPath;
                setFlag(false, "1");
                ExceptionUtil.log(TAG, "更新资源包成功");
            }
        } else if ("2".equals(resourceType)) {
            String updateInfo = resTypeInfoJson.toString();
            if (!TextUtils.isEmpty(updateInfo)) {
                Map<String, Object> map = new HashMap<>();
                map.put("key_u_ctres_fa_info_370", updateInfo);
                map.put("key_update_success_time_370", System.currentTimeMillis());
                SpUtils.putAll(context, map);
                basePath2 = "file://" + unZipPath;
                setFlag(false, "2");
                ExceptionUtil.log(TAG, "更新资源包成功");
            }
        }
    }

    /**
     * Restores base paths from the stored unzip paths: type "0" always, and the other types when
     * they are enabled.
     */
    public static void preloadResources(Context context, boolean enableType1, boolean enableType2) {
        preloadResource(context, "0");
        if (enableType1) {
            preloadResource(context, "1");
        }
        if (enableType2) {
            preloadResource(context, "2");
        }
    }

    /**
     * Sets the type's base path only when its unzip directory exists and its files verify against
     * the stored MD5 info. Otherwise the static path keeps its earlier value. Any exception is
     * printed and ignored.
     */
    private static void preloadResource(Context context, String resourceType) {
        try {
            String unzipPath = H5ResourceUtils.getUnzipPath(context, resourceType);
            if (!TextUtils.isEmpty(unzipPath)) {
                if (!new File(unzipPath).exists()) {
                    ExceptionUtil.log(TAG, "preLoadResouces -- > 解压目录不存在");
                } else if (!H5ResourceUtils.verifyInfo(H5ResourceUtils.getAllTxtMd5(context, resourceType), unzipPath)) {
                    ExceptionUtil.log(TAG, "preLoadResouces -- >  校验解压目录下的文件失败");
                } else if ("0".equals(resourceType)) {
                    basePath0 = "file://" + unzipPath;
                } else if ("1".equals(resourceType)) {
                    basePath1 = "file://" + unzipPath;
                } else if ("2".equals(resourceType)) {
                    basePath2 = "file://" + unzipPath;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Hands the whole update, ResourceUpdateTask.run, to TaskManager.execute.
     */
    public void updateResourcesAsync(Context context, String appId, String appSecret) {
        TaskManager.execute(new ResourceUpdateTask(this, context, appId, appSecret));
    }

    /**
     * Returns the stored interval in milliseconds as text, as written by saveUpdateInterval. It
     * returns "0" when nothing is stored or the read throws.
     */
    String getUpdateInterval(Context context) {
        try {
            return Long.toString(SpUtils.getLong(context, "key_u_interval_370", 0L));
        } catch (Exception e) {
            e.printStackTrace();
            return "0";
        }
    }

    /**
     * Lists the requested types in order: for example, (false, true) gives "0;2" and (true, true)
     * gives "0;1;2".
     */
    String buildFlagString(boolean enableType1, boolean enableType2) {
        String resourceType = "0";
        if (enableType1) {
            resourceType = "0;1";
        }
        return enableType2 ? resourceType + ";2" : resourceType;
    }

    /**
     * First deletes the zips in zipDir whose name without ".zip" does not contain the current
     * version. Then it deletes directories in h5Dir that are not the current unzip path, do not
     * contain it and do not contain the version. Nothing is deleted when unZipPath is empty, or
     * when the version is empty or "v0". Example: with version "v5", v5.zip and v50.zip are kept
     * and v4.zip is deleted.
     */
    private static void cleanupOldDirs(Context context, String versionCode, String unZipPath, String zipDir, String h5Dir) {
        if (TextUtils.isEmpty(unZipPath)) {
            return;
        }
        if (!TextUtils.isEmpty(versionCode) && !versionCode.equals("v0")) {
            try {
                File[] zipFiles = new File(context.getFilesDir().getPath() + zipDir).listFiles();
                for (int i = 0; zipFiles != null && i < zipFiles.length; i++) {
                    String fileName = zipFiles[i].getAbsolutePath();
                    String zipVersion = StreamUtil.getFileName(fileName).replace(".zip", "");
                    if (!TextUtils.isEmpty(zipVersion) && !zipVersion.equals(versionCode) && !zipVersion.contains(versionCode)) {
                        File zipFile = new File(fileName);
                        if (zipFile.exists()) {
                            StreamUtil.deleteFile(zipFile);
                        }
                    }
                }
                File[] unZipFiles = new File(context.getFilesDir().getPath() + h5Dir).listFiles();
                // the last two entries of the unzip directory are never removed
                for (int i = 0; unZipFiles != null && i < unZipFiles.length - 2; i++) {
                    String fileName = unZipFiles[i].getAbsolutePath();
                    File file = new File(fileName);
                    if (!TextUtils.isEmpty(fileName) && file.isDirectory()
                            && !TextUtils.isEmpty(file.getAbsolutePath()) && file.exists() && !TextUtils.isEmpty(versionCode)
                            && !versionCode.equals("v0") && !TextUtils.isEmpty(unZipPath) && !file.getAbsolutePath().equals(unZipPath)
                            && !unZipPath.contains(file.getAbsolutePath()) && !file.getAbsolutePath().contains(versionCode)) {
                        StreamUtil.deleteFile(file);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Makes one server round, skipped when appId or appSecret is null. A null response or a
     * non-zero result only stores the update interval. On success the interval is stored, every
     * resource is processed, flagged types are retried once and the flags are reset. Exceptions
     * are printed and swallowed.
     */
    void fetchResourceInfo(Context context, String appId, String appSecret, String versionCode, String resourceType, String updateInterval) {
        if (appId != null && appSecret != null) {
            try {
                ResourceResponse response = AccessCodeFetcher.requestUpdateInfo(context, appId, appSecret, versionCode, resourceType, updateInterval);
                ArrayList<ResponseParser> resources = response == null ? null : response.resourceList;
                if (response == null || response.result != 0) {
                    saveUpdateInterval(context, response);
                    return;
                }
                saveUpdateInterval(context, response);
                handleResourceList(context, resources);
                if (isAnyResourceFlagSet()) {
                    downloadFlaggedResources(context, resources);
                    // Because the flags are cleared after the retry, a type that failed twice
                    // waits for the next run.
                    resetResourceFlags();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Stores the server interval, given in seconds, as milliseconds, together with the visit time.
     * A missing response or a non-positive result uses 14400000 ms, which is four hours. For
     * example, an updateInterval of 3600 gives 3600000.
     */
    private void saveUpdateInterval(Context context, ResourceResponse response) {
        long interval = 14400000;
        if (response != null) {
            interval = response.updateInterval * 1000L;
        }
        if (interval <= 0) {
            interval = 14400000;
        }
        Map<String, Object> map = new HashMap<>();
        map.put("key_u_interval_370", interval);
        map.put("key_u_visit_time_370", System.currentTimeMillis());
        SpUtils.putAll(context, map);
    }

    /**
     * Only types "0", "1" and "2" can be flagged; any other type, or a null resource, gives false.
     * The lookup relies on resetResourceFlags having created the keys.
     */
    private boolean isResourceFlagged(ResponseParser resource) {
        if (resource == null) {
            return false;
        }
        if ("0".equals(resource.resourceType)) {
            return this.resourceFlags != null && this.resourceFlags.get(resource.resourceType).booleanValue();
        }
        if ("1".equals(resource.resourceType)) {
            return this.resourceFlags != null && this.resourceFlags.get(resource.resourceType).booleanValue();
        }
        if ("2".equals(resource.resourceType)) {
            return this.resourceFlags != null && this.resourceFlags.get(resource.resourceType).booleanValue();
        }
        return false;
    }

    /**
     * Runs four checks in order: the zip's MD5 against the server's, the target directory lying in
     * files/eAccount, H5ResourceUtils.verifyFileMd5 on the zip and that directory, and verifyInfo
     * on the directory's rebuilt MD5 info. Only when all pass does saveUpdateInfo record the
     * package. Each failure deletes the zip, deletes the directory once it may hold files, and
     * flags the type for retry.
     */
    private void verifyAndApplyResource(Context context, ResponseParser resource, File zipFile) {
        if (!H5ResourceUtils.checkFileMd5(resource.md5, zipFile)) {
            ExceptionUtil.log(TAG, "校验资源包失败");
            StreamUtil.deleteFile(zipFile);
            setFlag(true, resource.resourceType);
            return;
        }
        String unZipPath = H5ResourceUtils.getH5Path(context, resource.versionCode, resource.resourceType);
        if (TextUtils.isEmpty(unZipPath) || !isInResourceDir(context, new File(unZipPath))) {
            ExceptionUtil.log(TAG, "解压资源包失败");
            StreamUtil.deleteFile(zipFile);
            setFlag(true, resource.resourceType);
            return;
        }
        if (!H5ResourceUtils.verifyFileMd5(zipFile, unZipPath)) {
            ExceptionUtil.log(TAG, "解压资源包失败");
            StreamUtil.deleteFile(zipFile);
            StreamUtil.deleteFile(new File(unZipPath));
            setFlag(true, resource.resourceType);
            return;
        }
        String allTxtMD5Str = StreamUtil.buildMd5Info(new File(unZipPath));
        if (H5ResourceUtils.verifyInfo(allTxtMD5Str, unZipPath)) {
            saveUpdateInfo(context, resource.versionCode, allTxtMD5Str, unZipPath, resource.resourceType);
            return;
        }
        ExceptionUtil.log(TAG, "校验资源包中每个文件失败");
        StreamUtil.deleteFile(zipFile);
        StreamUtil.deleteFile(new File(unZipPath));
        setFlag(true, resource.resourceType);
    }

    /**
     * Compares canonical paths, so ".." and symbolic links are resolved before the prefix check.
     * The trailing separator stops a sibling such as eAccountX from matching. An IOException
     * counts as outside.
     */
    private static boolean isInResourceDir(Context context, File file) {
        try {
            String base = new File(context.getFilesDir(), "eAccount").getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * true marks the type as failed and due for retry, and false clears the mark. An empty type is
     * ignored.
     */
    private void setFlag(boolean failed, String resourceType) {
        if (this.resourceFlags != null && !TextUtils.isEmpty(resourceType)) {
            this.resourceFlags.put(resourceType, failed);
        }
    }

    /**
     * Both type switches return false, so ResourceUpdateTask handles only type "0".
     */
    static boolean isResourceType1Enabled() {
        return false;
    }

    static boolean isResourceType2Enabled() {
        return false;
    }
}
