package com.tencent.imsdk;

public class IMLiteBridge {
    /**
     * The manager's user: for getInstance() the logged-in user.
     */
    public static String getIdentifier(TIMManager manager) {
        return null != manager.identifier ? manager.identifier : IMMsfCoreProxy.get().getUserId();
    }
}
