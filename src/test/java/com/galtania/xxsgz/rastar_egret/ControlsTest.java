package com.galtania.xxsgz.rastar_egret;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.galtania.xxsgz.rastar_egret.core.Constants;
import com.galtania.xxsgz.rastar_egret.core.CtrlEnum;
import com.galtania.xxsgz.rastar_egret.ctrl.CheckUpdateControl;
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
        final List<String> steps = new CopyOnWriteArrayList<>();

        @Override
        public void initialProgress(String tip) {
            steps.add(tip);
        }

        @Override
        public void onProgress(long cur, long total) {
        }

        @Override
        public void onDone(CtrlEnum type) {
            steps.add(type.name());
        }
    }

    @Test
    public void updateReplyIsParsedForNewerSameMissingAndMalformed() throws Exception {
        File dir = Files.createTempDirectory("update").toFile();
        server.stop();
        server = StubServer.start(dir, Constants.APPKEY);
        Steps activity = Robolectric.buildActivity(Steps.class).get();
        String[][] cases = {{"6:pack6.zip\n", "5", "true", "pack6.zip", "6"}, {"6:pack6.zip", "6", "false", "", "6"},
                {null, "5", "false", "", "5"}, {"bad", "5", "false", "", "5"}};
        for (String[] c : cases) {
            new File(dir, "apk_version.txt").delete();
            if (c[0] != null) {
                Files.write(new File(dir, "apk_version.txt").toPath(), c[0].getBytes());
            }
            resetStatics();
            activity.steps.clear();
            new CheckUpdateControl(activity, Integer.parseInt(c[1])).checkUpdate();
            waitFor("check done", () -> activity.steps.contains("CHECK_UPDATE"));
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
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(new File(res, "p.zip")))) {
            for (String name : new String[]{"../../evil.txt", "dir/", "dir/ok.txt"}) {
                out.putNextEntry(new ZipEntry(name));
                out.write(name.endsWith("/") ? new byte[0] : name.getBytes());
            }
        }
        new ZipControl(activity).unzipAssets();
        assertTrue(new File(res, "dir/ok.txt").isFile());
        assertFalse(new File(res, "../../evil.txt").exists());
        assertFalse(new File(res, "p.zip").exists());
        assertFalse(Constants.needToUpdate);
        assertEquals(Arrays.asList("UNZIP_ASSETS"), activity.steps);
    }

    @Test
    public void downloadRetriesThreeTimesThenGivesUpTheUpdate() throws Exception {
        server.stop();
        try {
            Steps activity = Robolectric.buildActivity(Steps.class).get();
            new File(activity.getFilesDir(), Constants.RES_PATH).mkdirs();
            Constants.packName = "pack6.zip";
            Constants.needToUpdate = true;
            new DownloadControl(activity).tryDownloadGameRes();
            waitFor("download done", () -> activity.steps.contains("DOWNLOAD"));
            assertEquals(5, activity.steps.size());
            assertEquals(3, activity.steps.stream().filter(s -> s.startsWith("资源下载失败，重新下载")).count());
            assertFalse(Constants.needToUpdate);
        } finally {
            server = StubServer.start(StubServer.DEFAULT_UPDATE_DIR, Constants.APPKEY);
        }
    }
}
