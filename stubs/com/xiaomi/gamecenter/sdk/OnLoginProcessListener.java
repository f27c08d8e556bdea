/*
 * Stand-in for the channel sign-in and billing SDK, which no registry serves: the listener that hears a sign-in's result code and account.
 */
package com.xiaomi.gamecenter.sdk;

import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;

public interface OnLoginProcessListener {
    void finishLoginProcess(int code, MiAccountInfo miAccountInfo);
}
