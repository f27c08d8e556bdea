/*
 * Stand-in for the channel sign-in and billing SDK, which no registry serves: the listener that hears a payment's result code.
 */
package com.xiaomi.gamecenter.sdk;

public interface OnPayProcessListener {
    void finishPayProcess(int code);
}
