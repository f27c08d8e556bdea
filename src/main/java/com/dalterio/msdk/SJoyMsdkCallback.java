/*
 * The results of the SDK's init, login, account switch, pay, exit and logout, which the game
 * implements and hands to SJoyMSDK.doInit. They are called on the main thread.
 */
package com.dalterio.msdk;

import android.os.Bundle;

public interface SJoyMsdkCallback {

    void onInitSuccess();

    void onInitFail(String msg);

    void onLoginSuccess(Bundle data);

    void onLoginFail(String msg);

    void onUserSwitchSuccess(Bundle data);

    void onUserSwitchFail(String msg);

    void onPaySuccess(Bundle data);

    void onPayFail(String msg);

    void onExitGameSuccess();

    void onExitGameFail();

    void onLogoutSuccess();

    void onLogoutFail(String msg);
}
