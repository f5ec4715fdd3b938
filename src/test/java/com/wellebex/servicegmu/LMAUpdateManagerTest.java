package com.wellebex.servicegmu;

import static com.wellebex.servicegmu.UpdateTestSupport.gateway;
import static com.wellebex.servicegmu.UpdateTestSupport.results;
import static com.wellebex.servicegmu.UpdateTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.wellebex.gmubase.utils.GmuUtils;
import com.wellebex.message.net.H5Application;
import com.wellebex.stubs.StandInLightGateway;
import com.wellebex.update.LMAPackManager;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** Mini-program packages against the stand-in gateway (it holds demo 1.0.1, previewed by "tester"). */
@RunWith(RobolectricTestRunner.class)
public class LMAUpdateManagerTest {
    private final LMAUpdateManager manager = LMAUpdateManager.getInstance();
    /**
     * Outcomes reported under LMA_PACK_UPDATE, keyed by package key (previews are prefixed with
     * their environment) with the outcome code as the value; 1 marks an install in these tests.
     */
    private final Map<String, Integer> results = results("LMA_PACK_UPDATE");
    /**
     * Written by the handler and read by waitFor, hence a copy-on-write list.
     */
    private final List<Integer> handled = new CopyOnWriteArrayList<>();
    /**
     * Keeps only each message's what code; fetchMiniZip reports through this handler, with 111
     * after an install and 222 after a failed download here.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            handled.add(msg.what);
        }
    };

    @Before
    public void setUp() throws Exception {
        StandInLightGateway.start();
        // Deleting the folder first keeps a package installed by an earlier test from satisfying
        // these checks.
        GmuUtils.deleteFile(new File(LMAUpdateManager.PackageDirectory));
        // both folders are static, each made from the files folder of the test that first loaded it
        LMAPackManager.getInstance().setPackDir(LMAUpdateManager.PackageDirectory);
    }

    /**
     * For example, demo 1.0.1 gives PackageDirectory/demo/1.0.1/index.html.
     */
    private static File installed(String mpKey, String version) {
        return new File(LMAUpdateManager.PackageDirectory + "/" + mpKey + "/" + version + "/index.html");
    }

    @Test
    public void mpUpdateByKeyInstallsTheGatewaysPackage() throws Exception {
        manager.mpUpdateByKey(H5Application.getInstance(), "demo", null);
        waitFor(() -> results.containsKey("demo"));
        assertEquals(1, (int) results.get("demo"));
        assertTrue(installed("demo", "1.0.1").exists());
        assertEquals("行情小程序", LMAPackManager.getInstance().getLMAPackageInfo("demo").optString("showName"));
        assertEquals(LMAUpdateManager.PackageDirectory + "/demo/1.0.1/", LMAPackManager.getInstance().getLocalPackPath("demo"));
    }

    @Test
    public void preMPUpdateByKeyStoresUnderTheEnvironmentOrRefusesAnUnauthorisedUser() throws Exception {
        // A preview is stored under envVersion_mpKey, here trial_demo, so it is kept apart from
        // the released demo package.
        manager.preMPUpdateByKey(H5Application.getInstance(), "demo",
                new JSONObject("{envVersion:'trial', userId:'tester', userName:'T'}"));
        waitFor(() -> results.containsKey("trial_demo"));
        assertEquals(1, (int) results.get("trial_demo"));
        assertTrue(installed("trial_demo", "1.0.1").exists());

        // a user the gateway does not let preview it
        manager.preMPUpdateByKey(H5Application.getInstance(), "demo",
                new JSONObject("{envVersion:'review', userId:'guest', userName:'G'}"));
        waitFor(() -> results.containsKey("review_demo"));
        // The refused preview reports MSG_RESULT_ERROR_NO_PRE_INFO and creates no folder.
        assertEquals(LMAUpdateManager.MSG_RESULT_ERROR_NO_PRE_INFO, (int) results.get("review_demo"));
        assertFalse(new File(LMAUpdateManager.PackageDirectory + "/review_demo").exists());
    }

    @Test
    public void getMiniAppPackUrlThenFetchMiniZip() throws Exception {
        final JSONObject[] answer = new JSONObject[1];
        // A null url is answered at once, without the network, with err_no -1.
        manager.getMiniAppPackUrl(null, null, result -> answer[0] = result);
        assertEquals("{\"err_no\":\"-1\",\"err_info\":\"url is null!\"}", answer[0].toString());

        // an answer that is no JSON comes back as null
        manager.getMiniAppPackUrl(gateway() + "/files/app/6.2.0.properties", null, result -> answer[0] = result);
        // answer still holds the previous error object, so this wait ends only once the callback
        // has run and set it to null.
        waitFor(() -> answer[0] == null);

        // Reset so the next wait sees only the new answer.
        answer[0] = null;
        manager.getMiniAppPackUrl(gateway() + "/ampgw/ampinfo/getAppAmpVersionByEnkey",
                new JSONObject("{mpKey:'demo'}"), result -> answer[0] = result);
        waitFor(() -> answer[0] != null);
        JSONObject data = answer[0].getJSONObject("data");
        assertEquals("1.0.1", data.getString("version"));

        // The gateway's data object carries the version and url that fetchMiniZip downloads and
        // installs.
        manager.fetchMiniZip(data, "demo", handler);
        waitFor(() -> !handled.isEmpty());
        assertEquals(111, (int) handled.get(0));
        assertTrue(installed("demo", "1.0.1").exists());

        handled.clear();
        // A version the gateway does not hold makes the download fail, giving message 222 and
        // result -1 for demo.
        manager.fetchMiniZip(new JSONObject().put("version", "9.9").put("url", gateway() + "/files/mp/demo-9.9.zip"),
                "demo", handler);
        waitFor(() -> !handled.isEmpty());
        assertEquals(222, (int) handled.get(0));
        assertEquals(-1, (int) results.get("demo"));
    }

    @Test
    public void unzipStreamInstallsWaitingZipsAndRefusesAnEntryOutsideItsFolder() throws Exception {
        File zips = new File(LMAUpdateManager.PackageZipDirectory);
        zips.mkdirs();
        // The demo package copied under the name quote-2.3.4.zip installs as quote 2.3.4, so the
        // key and version come from the name-version.zip file name.
        Files.copy(new File("stubs/lightgateway/mp/demo-1.0.1.zip").toPath(), new File(zips, "quote-2.3.4.zip").toPath());
        // Its only entry climbs out of the target folder; the checks below require that nothing
        // lands outside and that no evil package is installed.
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(new File(zips, "evil-1.0.zip")))) {
            out.putNextEntry(new ZipEntry("../../escaped.txt"));
            out.write(1);
        }
        // Installs every zip waiting in PackageZipDirectory and deletes each zip it installed.
        manager.unzipStream();
        assertTrue(installed("quote", "2.3.4").exists());
        assertFalse(new File(zips, "quote-2.3.4.zip").exists());
        assertFalse(new File(LMAUpdateManager.PackageDirectory + "/escaped.txt").exists());
        assertFalse(new File(LMAUpdateManager.PackageDirectory + "/evil/1.0").exists());
    }

    @Test
    public void packManagerFindsSavedAndInstalledPackages() throws Exception {
        String dir = LMAUpdateManager.PackageDirectory;
        LMAPackManager packs = LMAPackManager.getInstance();
        new File(dir + "/saved/2.0").mkdirs();
        // A saved record counts only while the folder of its version exists, which is why 2.0 was
        // created first.
        LMAPackManager.saveLMAPackageInfo("saved", new JSONObject("{mpKey:'saved', version:'2.0'}"));
        assertTrue(LMAPackManager.hasLMAPackage("saved"));
        assertEquals(dir + "/saved/2.0/", packs.getLocalPackPath("saved"));
        assertEquals("2.0", packs.getLMAPackageInfo("saved").optString("version"));
        LMAPackManager.removeLMAPackageInfo("saved");
        assertFalse(LMAPackManager.hasLMAPackage("saved"));

        // installed only: the newest version folder, read by number; its manifest describes it
        new File(dir + "/local/1.9").mkdirs();
        // 1.10 must win over 1.9, so version folders are compared as numbers, not as text.
        new File(dir + "/local/1.10").mkdirs();
        Files.write(new File(dir + "/local/1.10/manifest.json").toPath(),
                "{\"mpInfo\":{\"mpKey\":\"local\",\"version\":\"1.10\",\"showName\":\"L\"}}".getBytes("UTF-8"));
        assertEquals(dir + "/local/1.10/", packs.getLocalPackPath("local"));
        assertEquals("L", packs.getLMAPackageInfo("local").optString("showName"));

        // a saved version whose folder is gone gives way to what is installed
        LMAPackManager.saveLMAPackageInfo("local", new JSONObject("{mpKey:'local', version:'3.0'}"));
        assertEquals(dir + "/local/1.10/", packs.getLocalPackPath("local"));
        assertFalse(LMAPackManager.hasLMAPackage("local"));
        // A key with neither a saved record nor a folder gives null.
        assertNull(packs.getLMAPackageInfo("none"));
    }
}
