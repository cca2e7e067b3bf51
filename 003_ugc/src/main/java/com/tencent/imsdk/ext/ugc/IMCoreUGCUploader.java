/*
 * Turns a native request to upload the cover and video of a message's UGC element into a
 * TIMUGCManager upload, hopping onto the main thread through UploadRunnable.
 */
package com.tencent.imsdk.ext.ugc;

import android.os.Handler;
import android.os.Looper;

import com.tencent.imcore.IUGCUploader;
import com.tencent.imcore.Msg;
import com.tencent.imcore.UGCUploadClosure;

// ugc上传接口的实现
public class IMCoreUGCUploader extends IUGCUploader {
    static String TAG = IMCoreUGCUploader.class.getSimpleName();

    private IMCoreUGCUploader() {
        // Hands ownership of the native uploader to the native side, so collecting this Java
        // object does not delete it.
        super.swigReleaseOwnership();
    }

    private Handler mainHandler = new Handler(Looper.getMainLooper());

    public static IMCoreUGCUploader get() {
        return new IMCoreUGCUploader();
    }

    /**
     * 上传视频消息中的封面和视频
     * @param msg 上传视频的消息，封面路径和视频路径已经保存在消息中
     * @param index 视频元素在消息中的索引
     * @param closure 上传结果通知
     */
    public void upload(Msg msg, int index, UGCUploadClosure closure) {
        // Returns at once; the upload is started later on the main looper.
        mainHandler.post(new UploadRunnable(this, msg, index, closure));
    }
}
