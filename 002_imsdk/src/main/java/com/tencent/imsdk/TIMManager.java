package com.tencent.imsdk;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * getInstance() is the logged-in user's manager; getInstanceById gives it for that user's
 * identifier too, and a manager of its own for any other identifier.
 */
public class TIMManager {
    private static final TIMManager inst = new TIMManager(null);
    private static final Map<String, TIMManager> others = new ConcurrentHashMap<String, TIMManager>();

    final String identifier;
    private final TIMUserConfig userConfig = new TIMUserConfig();
    private TIMConnListener connectionListener;

    private TIMManager(String identifier) {
        this.identifier = identifier;
    }

    public static TIMManager getInstance() {
        return inst;
    }

    public static TIMManager getInstanceById(String identifier) {
        if (null == identifier || identifier.equals(IMLiteBridge.getIdentifier(inst))) {
            return inst;
        }
        return others.computeIfAbsent(identifier, TIMManager::new);
    }

    public TIMUserConfig getUserConfig() {
        return userConfig;
    }

    public TIMConnListener getConnectionListener() {
        return connectionListener;
    }

    public void setConnectionListener(TIMConnListener listener) {
        this.connectionListener = listener;
    }
}
