/*
 * Runs on the main thread. It reads the cover and video paths of one UGC element from a native
 * message and starts a TIMUGCManager upload for the message's sender. UGCUploadListener wraps the
 * closure, the message and the element's index.
 */
package com.tencent.imsdk.ext.ugc;

import com.tencent.imcore.Elem;
import com.tencent.imcore.Msg;
import com.tencent.imcore.UGCUploadClosure;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.log.QLog;

import java.io.UnsupportedEncodingException;

// 读取消息中的封面和视频路径并发起上传

final class UploadRunnable implements Runnable {
    private Msg msg;
    private  int index;
    final UGCUploadClosure closure;
    private IMCoreUGCUploader uploader;

    UploadRunnable(IMCoreUGCUploader uploader, Msg msg, int index, UGCUploadClosure closure) {
        this.uploader = uploader;
        this.msg = msg;
        this.index = index;
        this.closure = closure;
    }

    @Override
    public final void run() {
        final String identifier = msg.getSender();
        TIMMessage timMsg = new TIMMessage(msg);

        Elem elem = msg.getElem(index);
        String coverPath = "";
        String videoPath = "";
        try {
            // The paths arrive as UTF-8 bytes; if decoding failed they would stay empty and the
            // upload would still be attempted.
            coverPath = new String(elem.getUgc().getCover_path(), "utf-8");
            videoPath = new String(elem.getUgc().getVideo_path(), "utf-8");
        } catch (UnsupportedEncodingException e) {
            QLog.w(IMCoreUGCUploader.TAG, 1, QLog.getStackTraceString(e));
        }
        TIMUGCUploadInfo info = new TIMUGCUploadInfo(coverPath, videoPath);
        TIMUGCManager uploadManager = TIMUGCManager.getInstanceById(identifier);
        // The returned task id is not kept; progress and the outcome reach the closure only
        // through the listener.
        uploadManager.uploadUGCVideo(info, new UGCUploadListener(identifier, timMsg, index, closure));
    }
}
