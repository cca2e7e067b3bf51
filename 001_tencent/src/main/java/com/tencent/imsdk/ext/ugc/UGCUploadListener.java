/*
 * Bridges UGC upload events for one element of a message. Progress is sent to the user's upload
 * progress listener on the main thread, tagged with the message, the element index and the task
 * id. Success and failure are forwarded to the native closure given at construction.
 */
package com.tencent.imsdk.ext.ugc;

import com.tencent.imcore.UGCUploadClosure;
import com.tencent.imsdk.IMCoreAndroidEnv;
import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMUploadProgressListener;
import com.tencent.imsdk.log.QLog;

final class UGCUploadListener implements IMUGCUploadListener<TIMUGCUploadResult> {

    final TIMMessage message;
    final int index;
    private String instanceId;
    private final UGCUploadClosure closure;

    UGCUploadListener(String instanceId, TIMMessage message, int index, UGCUploadClosure closure) {
        this.closure = closure;
        this.instanceId = instanceId;
        this.message = message;
        this.index = index;
    }

    @Override
    public final void onProgress(final int taskId, long bytesWritten, long totalBytes) {
        // The listener is looked up on every call through the instance id. A listener set after
        // the upload started is still used. With none, the progress is only logged.
        final TIMUploadProgressListener uploadProgressListener = TIMManager.getInstanceById(instanceId).getUserConfig().getUploadProgressListener();
        if (uploadProgressListener == null) {
            QLog.i(IMCoreUGCUploader.TAG, 1, "upload progress listener not exist");
            return;
        }
        // The multiplication happens in long before dividing, so small fractions are not truncated
        // to 0; for example, 512 of 2048 bytes gives 51200 / 2048 = 25.
        final int uploadPercent = (int) (bytesWritten * 100L / totalBytes);

        Runnable r = new Runnable() {
            @Override
            public final void run() {
                uploadProgressListener.onMessagesUpdate(message, index, taskId, uploadPercent);
            }
        };
        IMCoreAndroidEnv.get().runOnMainThread(r);
    }

    /**
     * 出现异常时回调
     */
    @Override
    public final void onError(int errorCode, String s) {
        closure.fail(errorCode, s);
    }

    /**
     * 上传成功回调
     */
    @Override
    public final void onSuccess(TIMUGCUploadResult result) {
        // The closure receives the file id, the video URL and the cover URL, in that order.
        closure.done(result.getFileId(), result.getVideoUrl(), result.getCoverUrl());
    }
}
