// Stand-in for the message framework's answer listener.
package com.tencent.qphone.base.remote;

import android.os.IInterface;
import android.os.RemoteException;

public interface IBaseActionListener extends IInterface {
    void onResponse(ToServiceMsg toMsg, FromServiceMsg fromMsg);

    void onRecvFromMsg(FromServiceMsg fromMsg) throws RemoteException;

    void onActionResult(FromServiceMsg fromMsg) throws RemoteException;
}
