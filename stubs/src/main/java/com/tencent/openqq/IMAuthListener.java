// Stand-in for the open IM SDK's sign-in listener.
package com.tencent.openqq;

public interface IMAuthListener extends IMBaseListener {
    void onSucc();
}
