/*
 * Downloads the zip named by Constants.packName from the update server into the resource folder on
 * a background thread and reports byte progress. When the download finishes, or a file already
 * there makes it unneeded, DOWNLOAD is reported done. A failed attempt deletes the partial file
 * and retries. After three retries the update is dropped: needToUpdate is cleared and DOWNLOAD is
 * still reported done.
 */
package com.galtania.xxsgz.rastar_egret.ctrl;

import android.util.Log;

import com.galtania.xxsgz.rastar_egret.LaunchActivity;
import com.galtania.xxsgz.rastar_egret.core.Constants;
import com.galtania.xxsgz.rastar_egret.core.CtrlEnum;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;
import java.util.Map;

public class DownloadControl {

    /**
     * Counts retries for the life of this object and is never reset.
     */
    private int tryTime = 0;

    private LaunchActivity activity;

    public DownloadControl(LaunchActivity activity){
        this.activity = activity;
    }

    /** 下载资源，失败后最多重试3次 **/
    public void tryDownloadGameRes(){
        downloadRes("开始下载资源: ");
    }

    private void reTryDownloadRes(){
        tryTime++;
        // First attempt fails → 1, then 2, 3, and 4 exceeds 3, so four attempts in all before
        // giving up.
        if (tryTime > 3) {
            Log.d(Constants.LOG_TAG, "下载资源失败，直接进入游戏");
            Constants.needToUpdate = false;
            activity.onDone(CtrlEnum.DOWNLOAD);
        } else {
            downloadRes("资源下载失败，重新下载: ");
        }
    }

    private void downloadRes(String msg) {
        activity.initialProgress(msg + Constants.packName);
        String tempZipFileName = activity.getFilesDir().getAbsolutePath() + Constants.RES_PATH + Constants.packName;
        File file = new File(tempZipFileName);
        // An existing file is taken as complete; this check and its onDone run on the calling
        // thread, not the worker.
        if (file.exists()) {
            activity.onDone(CtrlEnum.DOWNLOAD);
            return;
        }
        String zipUrl = Constants.UPDATE_URL + Constants.packName;
        new Thread(() -> {
            URL url;
            HttpURLConnection urlConnection = null;
            long responseLen = 0;
            FileOutputStream fos = null;
            InputStream inputStream = null;
            boolean isDownLoadOk = false;
            try {
                url = new URL(zipUrl);
                urlConnection = (HttpURLConnection) url.openConnection();
                // Any status other than 200 leaves isDownLoadOk false, so the attempt counts as
                // failed.
                if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    inputStream = urlConnection.getInputStream();
                    long downloadedLen = 0;
                    responseLen = urlConnection.getContentLength();
                    // getContentLength gives -1 when the length is unknown or above
                    // Integer.MAX_VALUE, so the header is read as a long; if that also fails,
                    // onProgress gets a total of -1.
                    if(responseLen<0){
                        responseLen = getContentLengthFromHeader(urlConnection);
                    }
                    // Appending starts on an empty file, since an existing file returned earlier
                    // and failures delete it.
                    fos = new FileOutputStream(file, true);// 从尾部追加内容，不覆盖。
                    byte[] buf = new byte[1024 * 4];
                    int ch = -1;
                    while ((ch = inputStream.read(buf)) != -1) {
                        fos.write(buf, 0, ch);
                        downloadedLen += ch;
                        activity.onProgress(downloadedLen, responseLen);
                    }
                    isDownLoadOk = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    if (fos != null) {
                        fos.close();
                    }
                    if (inputStream != null) {
                        inputStream.close();
                    }
                    if (urlConnection != null) {
                        urlConnection.disconnect();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (isDownLoadOk) {
                activity.onDone(CtrlEnum.DOWNLOAD);
            } else {
                file.delete();
                reTryDownloadRes();
            }
        }).start();
    }

    /**
     * Returns -1 without the header; a non-numeric value throws NumberFormatException, which the
     * download's catch turns into a failed attempt.
     */
    private long getContentLengthFromHeader(URLConnection urlConnection){
        Map<String, List<String>> headers = urlConnection.getHeaderFields();
        List<String> lengths = headers.get("content-Length");
        if (lengths != null && !lengths.isEmpty()) {
            String sLength = lengths.get(0);
            if (sLength != null) {
                return Long.parseLong(sLength, 10);
            }
        }
        return -1;
    }
}
