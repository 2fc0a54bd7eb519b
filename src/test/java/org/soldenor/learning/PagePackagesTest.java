package org.soldenor.learning;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.Arrays;

import cn.com.chinatelecom.account.lib.app.utils.H5ResourceUtils;
import cn.com.chinatelecom.account.lib.app.utils.StreamUtil;
import cn.com.chinatelecom.account.lib.base.manager.AuthResultHandler;
import cn.com.chinatelecom.account.resource.SpUtils;

public class PagePackagesTest extends AppTest {
    private MainActivity activity;

    /** A launch of the app in a new process; the page the login screen would open. */
    private String launch() {
        if (activity != null) {
            activity.finish();
            ProcessRestart.run();
        }
        activity = device.launch().get();
        device.settle(10000);
        return new AuthResultHandler(activity).getLoginPageUrl();
    }

    private long updateAsks() {
        return server.requests.stream().filter(r -> "resourceUpdate".equals(r.optString("api"))).count();
    }

    private String[] files(String dir) {
        String[] names = new File(device.app.getFilesDir(), dir).list();
        Arrays.sort(names);
        return names;
    }

    @Test
    public void theFirstLaunchChecksTheBundleAndUnpacksTheOfferedPackage() throws Exception {
        server.packageVersion = "v2";
        String page = launch();
        assertEquals("v3.7.0:0", SpUtils.getString(device.app, "k_s_t", ""));
        String h5 = device.app.getFilesDir() + "/eAccount/h5/v2/";
        assertEquals("file://" + h5 + "auto_login.html", page);
        assertEquals(h5, new JSONObject(SpUtils.getString(device.app, "key_u_ctres_info_370", "")).getString("unZipPath_370"));
        assertTrue(new String(Files.readAllBytes(new File(h5, "login.html").toPath())).contains("<!-- v2 -->"));
    }

    @Test
    public void aLaunchWithinTheIntervalPreloadsUnlessAPageChanged() throws Exception {
        server.packageVersion = "v2";
        String page = launch();
        assertEquals(page, launch());
        assertEquals(1, updateAsks());
        Files.write(new File(device.app.getFilesDir(), "eAccount/h5/v2/login.html").toPath(), "x".getBytes(), StandardOpenOption.APPEND);
        assertEquals("file:///android_asset/ctares/auto_login.html", launch());
    }

    @Test
    public void aPackageWithAWrongMd5IsDeletedAndAskedForAgainLater() {
        server.packageVersion = "v2";
        server.badMd5 = true;
        server.updateInterval = 1;
        assertEquals("file:///android_asset/ctares/auto_login.html", launch());
        assertEquals(0, files("eAccount/zip").length);
        device.await(() -> false, 1200);
        server.badMd5 = false;
        assertTrue(launch().endsWith("/eAccount/h5/v2/auto_login.html"));
        assertEquals(2, updateAsks());
    }

    @Test
    public void aNewerPackageRemovesTheOlderZip() {
        server.packageVersion = "v2";
        server.updateInterval = 1;
        launch();
        device.await(() -> false, 1200);
        server.packageVersion = "v3";
        assertTrue(launch().endsWith("/eAccount/h5/v3/auto_login.html"));
        assertArrayEquals(new String[]{"v3.zip"}, files("eAccount/zip"));
        // the last two folders stay, as cleanupOldDirs keeps them
        assertArrayEquals(new String[]{"v2", "v3"}, files("eAccount/h5"));
    }

    @Test
    public void theBundlesCheckDataFailsForAChangedPage() throws Exception {
        File dir = new File(device.app.getFilesDir(), "copy/");
        H5ResourceUtils.copyAssets(device.app, "ctares", dir.getPath());
        String info = StreamUtil.readMd5Info(dir);
        assertFalse(new File(dir, "allTxtMD5.txt").exists());
        assertTrue(H5ResourceUtils.verifyInfo(info, dir.getPath() + "/"));
        Files.write(new File(dir, "sms_login.html").toPath(), " ".getBytes(), StandardOpenOption.APPEND);
        assertFalse(H5ResourceUtils.verifyInfo(info, dir.getPath() + "/"));
        assertEquals("md5error", StreamUtil.readMd5Info(dir));
    }
}
