/*
 * Receives an SDK server reply on the main thread: the reply's data object for code 1, otherwise
 * the reply's msg or the failure's reason.
 */
package com.dalterio.framework.callback;

import org.json.JSONObject;

public interface RSHttpCallback {

    void onSuccess(JSONObject data);

    void onFail(String msg);
}
