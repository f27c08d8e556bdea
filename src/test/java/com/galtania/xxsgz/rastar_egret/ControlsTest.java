/*
 * Tests the launch steps one control at a time: checking the update reply, unzipping a pack,
 * downloading it with retries, and copying the bundled zip. Steps swaps the launch activity's
 * progress hooks for a list of tips and step names. Each test waits for a step name and then
 * checks files and Constants. CutOff also throws on the first progress report, which breaks a copy
 * or download partway.
 */
package com.galtania.xxsgz.rastar_egret;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.res.AssetManager;

import com.galtania.xxsgz.rastar_egret.core.Constants;
import com.galtania.xxsgz.rastar_egret.core.CtrlEnum;
import com.galtania.xxsgz.rastar_egret.ctrl.CheckUpdateControl;
import com.galtania.xxsgz.rastar_egret.ctrl.CopyAssetsControl;
import com.galtania.xxsgz.rastar_egret.ctrl.DownloadControl;
import com.galtania.xxsgz.rastar_egret.ctrl.ZipControl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ControlsTest extends AppTest {

    /** A launch activity that only records the steps' texts and ends. */
    public static class Steps extends LaunchActivity {
        /**
         * Holds, in arrival order, the tips, ERROR: plus the name for failed steps, and the
         * CtrlEnum name for finished ones.
         */
        final List<String> steps = new CopyOnWriteArrayList<>();

        @Override
        public void initialProgress(String tip) {
            steps.add(tip);
        }

        @Override
        public void onProgress(long cur, long total) {
        }

        @Override
        public void onError(CtrlEnum type, String msg) {
            steps.add("ERROR:" + type.name());
        }

        @Override
        public void onDone(CtrlEnum type) {
            steps.add(type.name());
        }
    }

    /** Steps whose first progress report fails, as a copy or a download cut off midway, with its own assets. */
    public static class CutOff extends Steps {
        /**
         * Set on the first progress call; the test clears it so the next step is cut off too.
         */
        boolean cut;
        AssetManager assets;

        @Override
        public void onProgress(long cur, long total) {
            if (!cut) {
                cut = true;
                throw new IllegalStateException("cut off");
            }
        }

        @Override
        public AssetManager getAssets() {
            // Returns only the assets the test installs; this stays null until the test sets it.
            return assets;
        }
    }

    /** Writes a zip whose entries hold their own names; a name ending in / is a folder. */
    private static void writeZip(File zip, String... names) throws Exception {
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            for (String name : names) {
                out.putNextEntry(new ZipEntry(name));
                // Folder entries get no bytes, and file entries hold their own name as content.
                out.write(name.endsWith("/") ? new byte[0] : name.getBytes());
            }
        }
    }

    @Test
    public void updateReplyIsParsedForNewerSameMissingAndMalformed() throws Exception {
        File dir = Files.createTempDirectory("update").toFile();
        // The server restarts on a temp folder so the test can write apk_version.txt itself.
        server.stop();
        server = StubServer.start(dir, Constants.APPKEY);
        Steps activity = Robolectric.buildActivity(Steps.class).get();
        // Each case gives the reply file text (null means no file), the installed version, then
        // the expected needToUpdate, packName and curVersion. 6 against installed 5 sets the
        // update and pack 6; an equal 6 gives no update. A missing file, text with no colon, or an
        // HTML page leaves needToUpdate false and packName empty.
        String[][] cases = {{"6:pack6.zip\n", "5", "true", "pack6.zip", "6"}, {"6:pack6.zip", "6", "false", "", "6"},
                {null, "5", "false", "", "5"}, {"bad", "5", "false", "", "5"},
                {"<html>a:b</html>", "5", "false", "", "5"}};
        for (String[] c : cases) {
            new File(dir, "apk_version.txt").delete();
            if (c[0] != null) {
                Files.write(new File(dir, "apk_version.txt").toPath(), c[0].getBytes());
            }
            // Statics are reset by hand between cases, because the @After hook runs only once per
            // test.
            resetStatics();
            activity.steps.clear();
            new CheckUpdateControl(activity, Integer.parseInt(c[1])).checkUpdate();
            waitFor("check done", () -> activity.steps.contains("CHECK_UPDATE"));
            // The three results are joined into one string: true, pack6.zip and 6 give
            // truepack6.zip6. The case itself serves as the failure message.
            assertEquals(Arrays.toString(c), c[2] + c[3] + c[4], Constants.needToUpdate + Constants.packName + Constants.curVersion);
        }
    }

    @Test
    public void unzipSkipsEntriesOutsideTheFolderAndDeletesThePack() throws Exception {
        Steps activity = Robolectric.buildActivity(Steps.class).get();
        File res = new File(activity.getFilesDir(), Constants.RES_PATH);
        res.mkdirs();
        Constants.packName = "p.zip";
        Constants.needToUpdate = true;
        // ../../evil.txt points two levels above res, so it must not be written there, while the
        // folder entry and the file inside it must be written.
        writeZip(new File(res, "p.zip"), "../../evil.txt", "dir/", "dir/ok.txt");
        new ZipControl(activity).unzipAssets();
        assertTrue(new File(res, "dir/ok.txt").isFile());
        assertFalse(new File(res, "../../evil.txt").exists());
        assertFalse(new File(res, "p.zip").exists());
        // A full unzip clears needToUpdate, removes the pack and reports only UNZIP_ASSETS.
        assertFalse(Constants.needToUpdate);
        assertEquals(Arrays.asList("UNZIP_ASSETS"), activity.steps);
    }

    @Test
    public void unzipWithAFailedEntryReportsAnErrorAndKeepsThePack() throws Exception {
        Steps activity = Robolectric.buildActivity(Steps.class).get();
        File res = new File(activity.getFilesDir(), Constants.RES_PATH);
        // busy already exists as a folder, so the file entry busy cannot be written. The pack and
        // needToUpdate must stay for a later try, and only the error is reported.
        new File(res, "busy").mkdirs();
        Constants.packName = "p.zip";
        Constants.needToUpdate = true;
        writeZip(new File(res, "p.zip"), "ok.txt", "busy");
        new ZipControl(activity).unzipAssets();
        assertTrue(new File(res, "p.zip").exists());
        assertTrue(Constants.needToUpdate);
        assertEquals(Arrays.asList("ERROR:UNZIP_ASSETS"), activity.steps);
    }

    @Test
    public void downloadRetriesThreeTimesOnNotFoundOrNoServerThenGivesUpTheUpdate() throws Exception {
        Steps activity = Robolectric.buildActivity(Steps.class).get();
        new File(activity.getFilesDir(), Constants.RES_PATH).mkdirs();
        try {
            // gone.zip is not on the server; before pack6.zip the server is stopped. This way both
            // not found and no server are tried.
            for (String pack : new String[]{"gone.zip", "pack6.zip"}) {
                if (pack.equals("pack6.zip")) {
                    server.stop();
                }
                activity.steps.clear();
                Constants.packName = pack;
                Constants.needToUpdate = true;
                new DownloadControl(activity).tryDownloadGameRes();
                waitFor("download done", () -> activity.steps.contains("DOWNLOAD"));
                // Each round has exactly five steps, three of them retry tips matched by the text
                // below, and afterwards the update is given up.
                assertEquals(pack, 5, activity.steps.size());
                assertEquals(3, activity.steps.stream().filter(s -> s.startsWith("资源下载失败，重新下载")).count());
                assertFalse(Constants.needToUpdate);
            }
        } finally {
            // The finally block restarts the shared server on the default folder for the other
            // tests, even when an assertion fails.
            server.stop();
            server = StubServer.start(StubServer.DEFAULT_UPDATE_DIR, Constants.APPKEY);
        }
    }

    @Test
    public void copyAndDownloadCutOffMidwayLeaveNoPartialFileForTheRetry() throws Exception {
        File dir = Files.createTempDirectory("update").toFile();
        // The same 10000 bytes are served as big.zip and also bundled as the local asset, so both
        // paths have a known size to check.
        byte[] pack = new byte[10000];
        Files.write(new File(dir, "big.zip").toPath(), pack);
        File apk = new File(dir, "assets.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(apk))) {
            out.putNextEntry(new ZipEntry("assets/" + Constants.LOCAL_RES_NAME));
            out.write(pack);
        }
        server.stop();
        server = StubServer.start(dir, Constants.APPKEY);
        CutOff activity = Robolectric.buildActivity(CutOff.class).get();
        // CutOff reads assets only from this manager, which holds that zip.
        activity.assets = AssetManager.class.getConstructor().newInstance();
        AssetManager.class.getMethod("addAssetPath", String.class).invoke(activity.assets, apk.getPath());
        File res = new File(activity.getFilesDir(), Constants.RES_PATH);
        // The first progress report throws and cuts the copy off. The step must still end with the
        // full 10000-byte file, so no partial file is left behind.
        new CopyAssetsControl(activity).tryToCopyZip();
        waitFor("copy done", () -> activity.steps.contains("COPY_ASSETS"));
        assertEquals(pack.length, new File(res, Constants.LOCAL_RES_NAME).length());
        // Clearing cut makes the download's first progress report throw as well.
        activity.cut = false;
        Constants.packName = "big.zip";
        new DownloadControl(activity).tryDownloadGameRes();
        waitFor("download done", () -> activity.steps.contains("DOWNLOAD"));
        assertEquals(pack.length, new File(res, "big.zip").length());
    }
}
