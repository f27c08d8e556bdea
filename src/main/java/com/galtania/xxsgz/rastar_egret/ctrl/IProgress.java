/*
 * Reporting hooks for loading steps: start message, byte progress, failure and completion per
 * CtrlEnum step.
 */
package com.galtania.xxsgz.rastar_egret.ctrl;

import com.galtania.xxsgz.rastar_egret.core.CtrlEnum;

public interface IProgress {

    void initialProgress(String msg);

    void onProgress(long curLen, long totalLen);

    void onError(CtrlEnum ctrlEnum, String msg);

    void onDone(CtrlEnum ctrlEnum);
}
