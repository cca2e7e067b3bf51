// Stand-in for the open IM SDK's request listener.
package com.tencent.openqq;

public interface IMCmdListener extends IMBaseListener {
    void onSucc(byte[] data);
}
