package com.tencent.imsdk;

import com.tencent.openqq.IMCmdListener;
import com.tencent.openqq.IMStatus;

/**
 * Carries the caller's listener and the status to register with through a request.
 */
public abstract class WrapCmdListener<T> implements IMCmdListener {
    protected T listener;
    protected IMStatus status = IMStatus.ONLINE;

    public WrapCmdListener(T listener) {
        this.listener = listener;
    }

    public void setStatus(IMStatus status) {
        this.status = status;
    }
}
