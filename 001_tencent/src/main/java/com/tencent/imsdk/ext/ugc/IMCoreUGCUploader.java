/*
 * Hands the core library's upload requests for short-video elements to the UGC manager. `upload`
 * posts its work to the Android main thread, where it reads the element's cover and video paths as
 * UTF-8 and wraps the core message in a `TIMMessage`. It then starts the upload on the sender's
 * `TIMUGCManager` with a `UGCUploadListener` that carries the sender, message, element index and
 * closure. One instance is built when the class loads and `get()` returns it.
 */
package com.tencent.imsdk.ext.ugc;

import android.os.Handler;
import android.os.Looper;

import com.tencent.imcore.Elem;
import com.tencent.imcore.IUGCUploader;
import com.tencent.imcore.Msg;
import com.tencent.imcore.UGCUploadClosure;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.log.QLog;

import java.io.UnsupportedEncodingException;

public class IMCoreUGCUploader extends IUGCUploader {

    static String TAG = IMCoreUGCUploader.class.getSimpleName();

    /**
     * Bound to the main looper, so the work in `upload` always runs on the main thread, whatever
     * thread calls it.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    
    static IMCoreUGCUploader inst = new IMCoreUGCUploader();

    private IMCoreUGCUploader() {
    }

    public static IMCoreUGCUploader get() {
        return inst;
    }

    @Override
    public void upload(final Msg msg, final int elemIdx, final UGCUploadClosure uploadClosure) {
        // Because the work is posted, `upload` returns at once and the closure is driven later
        // through the listener.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                Elem elem = msg.getElem(elemIdx);
                // Both paths stay empty strings if UTF-8 decoding throws; the warning is logged
                // and the upload still starts.
                String videoPath = "";
                String coverPath = "";
                try {
                    coverPath = new String(elem.getUgc().getCover_path(), "utf-8");
                    videoPath = new String(elem.getUgc().getVideo_path(), "utf-8");
                } catch (UnsupportedEncodingException e) {
                    QLog.w(TAG, 1, QLog.getStackTraceString(e));
                }
                // The manager is looked up by the sender's id, so each upload goes through that
                // sender's own manager instance.
                final String uin = msg.getSender();
                final TIMMessage timMsg = new TIMMessage(msg);

                TIMUGCUploadInfo uploadInfo = new TIMUGCUploadInfo(coverPath, videoPath);
                TIMUGCManager.getInstanceById(uin).uploadUGCVideo(uploadInfo, new UGCUploadListener(uin, timMsg, elemIdx, uploadClosure));
            }
        });
    }
}
