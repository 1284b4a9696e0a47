/*
 * Callback that returns a MemberInfo, or an error title and message.
 */
package com.app.uparking.CALLBACK_LISTENER;

import com.app.uparking.DAO.MemberInfo;

public interface ApiResponseListener_GetMemberInfo {
    void onCompleted(MemberInfo memberInfo);

    void onError(String title, String message);
}
