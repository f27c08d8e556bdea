/*
 * Shows a message as a long Toast; call it from the main thread.
 */
package com.dalterio.framework.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * Description: 提示信息
 */
public class MessageUtils {

    public static void showMessage(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
    }
}
