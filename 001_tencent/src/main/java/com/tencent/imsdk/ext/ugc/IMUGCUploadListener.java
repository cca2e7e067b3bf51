package com.tencent.imsdk.ext.ugc;

import com.tencent.imsdk.TIMValueCallBack;

/**
 * An upload callback that also hears the progress in bytes.
 */
public interface IMUGCUploadListener<T> extends TIMValueCallBack<T> {
    void onProgress(int taskId, long current, long total);
}
