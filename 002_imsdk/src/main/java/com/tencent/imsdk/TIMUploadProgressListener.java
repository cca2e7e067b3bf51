/*
 * Receives upload progress for one element of a message, by element index and task id.
 */
package com.tencent.imsdk;

public interface TIMUploadProgressListener {
    void onMessagesUpdate(TIMMessage message, int elemIndex, int taskId, int progress);
}
