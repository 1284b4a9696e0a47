/*
 * A callback with two outcomes, success and failure, each handing over a JSONObject.
 */
package com.app.uparking.Member.Listener;

import org.json.JSONObject;

public interface VerifyListener {
    void success(JSONObject jsonObject);

    void fail(JSONObject jsonObject);
}
