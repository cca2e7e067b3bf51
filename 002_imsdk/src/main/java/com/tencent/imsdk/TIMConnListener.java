/*
 * Told when the connection opens and when it closes, with a code and description.
 */
package com.tencent.imsdk;

public interface TIMConnListener {
    void onConnected();

    void onDisconnected(int code, String desc);
}
