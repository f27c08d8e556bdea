/*
 * Copies the bundled resource zip from the app assets into the resource folder under the files
 * directory on a background thread. It reports byte progress, then sets Constants.packName to that
 * zip and reports COPY_ASSETS done. An existing destination file counts as a finished copy, so a
 * later call goes straight to done. Every failure starts a fresh attempt on a new thread, with no
 * retry limit.
 */
package com.galtania.xxsgz.rastar_egret.ctrl;

import android.util.Log;

import com.galtania.xxsgz.rastar_egret.LaunchActivity;
import com.galtania.xxsgz.rastar_egret.core.Constants;
import com.galtania.xxsgz.rastar_egret.core.CtrlEnum;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class CopyAssetsControl {

    private LaunchActivity activity;

    public CopyAssetsControl(LaunchActivity activity){
        this.activity = activity;
    }


    public void tryToCopyZip(){
        activity.initialProgress("初始化游戏资源");
        new Thread(() -> {
            copyZipToDir();
        }).start();
    }

    // 将assets中的资源包复制到应用内部files目录，失败时重新复制
    private void copyZipToDir() {
        String resPath = activity.getFilesDir().getAbsolutePath() + Constants.RES_PATH;
        File dirFile = new File(resPath);
        if (!dirFile.exists()) {
            dirFile.mkdirs();
        }
        String dstFilePath = resPath + Constants.LOCAL_RES_NAME;
        File dstFile = new File(dstFilePath);
        if (dstFile.exists()) {
            Constants.packName = Constants.LOCAL_RES_NAME;
            activity.onDone(CtrlEnum.COPY_ASSETS);
            return;
        }

        InputStream in = null;
        int totalSize = 0;
        try {
            in = activity.getAssets().open(Constants.LOCAL_RES_NAME);
            // available() gives the estimated readable byte count, used as the progress total.
            totalSize = in.available();
        } catch (Exception e) {
            Log.e(Constants.LOG_TAG, "文件复制失败");
            tryToCopyZip();
            return;
        }
        try {
            OutputStream out = new FileOutputStream(dstFile);
            byte[] buf = new byte[1024];
            int len = 0;
            int curSize = 0;
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
                curSize += len;
                activity.onProgress(curSize, totalSize);
            }
            out.flush();
            out.close();
        } catch (Exception e) {
            try {
                Log.e(Constants.LOG_TAG, "文件复制失败");
                // The partial file must go, because an existing destination would be taken as a
                // finished copy on the next attempt.
                dstFile.delete();
                tryToCopyZip();
                return;
            } catch (Exception e1) {
                Log.e(Constants.LOG_TAG, "文件复制失败");
                tryToCopyZip();
                return;
            }
        }
        try {
            in.close();
        } catch (Exception e) {
            Log.e(Constants.LOG_TAG, "文件复制失败");
            tryToCopyZip();
            return;
        }

        // Reached only after the whole stream is written and both streams are closed.
        Constants.packName = Constants.LOCAL_RES_NAME;
        activity.onDone(CtrlEnum.COPY_ASSETS);
    }
}
