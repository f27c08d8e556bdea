/*
 * Extracts the zip named by Constants.packName into the folder that holds it, on a background
 * thread. Progress is measured against the summed uncompressed entry sizes. Entries whose resolved
 * path leaves that folder are skipped. On success the zip is deleted, needToUpdate is cleared and
 * UNZIP_ASSETS is reported done; otherwise onError gets the pack name.
 */
package com.galtania.xxsgz.rastar_egret.ctrl;

import com.galtania.xxsgz.rastar_egret.LaunchActivity;
import com.galtania.xxsgz.rastar_egret.core.Constants;
import com.galtania.xxsgz.rastar_egret.core.CtrlEnum;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

public class ZipControl {

    private LaunchActivity activity;

    public ZipControl(LaunchActivity activity) {
        this.activity = activity;
    }

    public void tryUnZipAssets() {
        activity.initialProgress("开始解压资源: " + Constants.packName);
        new Thread(() -> {
            unzipAssets();
        }).start();
    }

    // 统计zip内所有条目解压后的总大小，读取失败时返回0
    private long getZipSize(String filePath) {
        long length = 0;
        try {
            ZipFile zipFile = new ZipFile(filePath);
            Enumeration<?> enumeration = zipFile.entries();
            while (enumeration.hasMoreElements()) {
                ZipEntry entry = (ZipEntry) enumeration.nextElement();
                // An entry of unknown size adds -1; an unreadable archive gives 0, which becomes
                // the progress total.
                length += entry.getSize();
            }
            zipFile.close();
        } catch (IOException e) {
            length = 0;
        }
        return length;
    }


    public void unzipAssets() {
        String resPath = activity.getFilesDir().getAbsolutePath() + Constants.RES_PATH + Constants.packName;
        long zipLength = getZipSize(resPath);
        long unzipLength = 0;
        File file = new File(resPath);
        boolean success = false;
        int BUFFER = 1024;
        // Entry "a/b.png" in ".../android/x.zip" is written to ".../android/a/b.png".
        String outPathString = file.getParent() + "/";
        try {
            FileInputStream fi = new FileInputStream(file.getAbsolutePath());
            ZipInputStream zis = new ZipInputStream(new BufferedInputStream(fi));
            String basePath = new File(outPathString).getCanonicalPath();
            ZipEntry ze = null;
            while ((ze = zis.getNextEntry()) != null) {
                try{
                    byte data[] = new byte[BUFFER];
                    String name = ze.getName();
                    File f = new File(outPathString + name);
                    // Names such as "../x" whose canonical path escapes basePath are skipped
                    // without failing the extraction.
                    if (!isInsideDir(f, basePath)) {
                        continue;
                    }
                    if (name.endsWith("/")) {
                        f.mkdirs();
                        continue;
                    }
                    File fParent = new File(f.getParent());
                    if (!fParent.exists()) {
                        fParent.mkdirs();
                    }
                    FileOutputStream fout = new FileOutputStream(f);
                    BufferedOutputStream dest = new BufferedOutputStream(fout, BUFFER);
                    int count = 0;
                    while ((count = zis.read(data, 0, BUFFER)) != -1) {
                        dest.write(data, 0, count);
                        unzipLength += count;
                        activity.onProgress(unzipLength, zipLength);
                    }
                    dest.flush();
                    dest.close();
                    // Only file entries set this, so an archive holding just directories or
                    // skipped entries ends in onError; a failed write sets it false and stops the
                    // loop.
                    success = true;
                }catch (Exception e){
                    e.printStackTrace();
                    success = false;
                    break;
                }
            }
            zis.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (success) {
            // With the zip gone, DownloadControl no longer finds it and would fetch the same pack
            // name again.
            file.delete();
            Constants.needToUpdate = false;
            activity.onDone(CtrlEnum.UNZIP_ASSETS);
        } else {
            activity.onError(CtrlEnum.UNZIP_ASSETS, "解压资源失败: " + Constants.packName);
        }
    }

    private boolean isInsideDir(File f, String basePath) throws IOException {
        String path = f.getCanonicalPath();
        // The separator check rejects longer sibling names: with basePath "/f/res", "/f/resX/a"
        // starts with "/f/res" but not "/f/res/".
        return path.equals(basePath) || path.startsWith(basePath + File.separator);
    }


}
