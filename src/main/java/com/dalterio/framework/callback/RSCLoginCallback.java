/*
 * Receives the SDK server's login verification: a bundle with token and uid, or the reason it
 * failed.
 */
package com.dalterio.framework.callback;

import android.os.Bundle;

public interface RSCLoginCallback {

    void onSuccess(Bundle bundle);

    void onFail(String msg);
}
