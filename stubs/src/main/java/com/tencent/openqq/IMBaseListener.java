// Stand-in for the open IM SDK's listener base.
package com.tencent.openqq;

public interface IMBaseListener {
    void onError(IMError code, String msg);
}
