/*
 * Stand-in for the channel sign-in and billing SDK, which no registry serves: the listener that hears the player's answer to the exit dialog.
 */
package com.xiaomi.gamecenter.sdk;

public interface OnExitListner {
    void onExit(int code);
}
