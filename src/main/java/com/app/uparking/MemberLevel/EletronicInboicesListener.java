/*
 * A callback that reports either a completed choice as a selected index, or a cancelled dismissal.
 */
package com.app.uparking.MemberLevel;

public interface EletronicInboicesListener {
    void onCompleted(int selIndex);

    void onCancelDismiss();
}
