// Stand-in for the open IM SDK's push listener.
package com.tencent.openqq;

public interface IMPushListener extends IMBaseListener {
    void onRecv(byte[] data);
}
