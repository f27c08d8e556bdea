/*
 * Asks for the runtime permissions that the app's code needs before the launch work starts.
 * requestPermission calls initialPackAssets at once when they are already granted, otherwise once
 * the player has answered the prompt, whatever the answer.
 */
package com.galtania.xxsgz.rastar_egret;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

public class CheckPermissionsActivity extends Activity {

    private static final int PERMISSION_REQUEST_CODE = 0;

    //SDK读取设备标识需要
    private static final String[] needPermissions = {Manifest.permission.READ_PHONE_STATE};

    protected void requestPermission() {
        if (Build.VERSION.SDK_INT >= 23 && checkSelfPermission(needPermissions[0]) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(needPermissions, PERMISSION_REQUEST_CODE);
        } else {
            initialPackAssets();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == PERMISSION_REQUEST_CODE) {
            initialPackAssets();
        }
    }

    protected void initialPackAssets() {
    }
}
