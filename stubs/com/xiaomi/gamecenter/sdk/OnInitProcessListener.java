/*
 * Stand-in for the channel sign-in and billing SDK, which no registry serves: the listener that hears of a finished channel init.
 */
package com.xiaomi.gamecenter.sdk;

import java.util.List;

public interface OnInitProcessListener {
    void finishInitProcess(List<String> loginMethod, int gameConfig);

    void onMiSplashEnd();
}
