/*
 * A one-method callback that hands a JSONObject result to its implementer.
 */
package com.app.uparking.Member.Listener;

import org.json.JSONObject;

public interface LoginListener {
    void success(JSONObject jsonObject);
}
