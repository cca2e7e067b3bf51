package com.tencent;

/**
 * The app's sink for the SDK's log lines.
 */
public interface TIMLogListener {
    void log(int level, String tag, String msg);
}
