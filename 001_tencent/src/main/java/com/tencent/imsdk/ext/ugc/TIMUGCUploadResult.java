/*
 * Holds the file id and the video and cover URLs of a finished upload. Fields start as "", and the
 * package-private setters ignore null or empty input, so the public getters never return null.
 */
package com.tencent.imsdk.ext.ugc;

import android.text.TextUtils;

import com.tencent.imcore.CosUrlResult;
import com.tencent.imsdk.log.QLog;

public class TIMUGCUploadResult {
    private static final String TAG = TIMUGCUploadResult.class.getSimpleName();

    private String videoUrl = "";
    private String coverUrl = "";
    private String fileId = "";

    /**
     * @return 返回视频文件的访问URL
     */
    public String getVideoUrl() {
        return videoUrl;
    }

    void setVideoUrl(String url) {
        // A null or empty URL keeps the previous value, so a partial native result cannot clear a
        // field.
        if (TextUtils.isEmpty(url))
            return;

        videoUrl = url;
    }

    /**
     * @return 返回视频文件封面的访问URL
     */
    public String getCoverUrl() {
        return coverUrl;
    }

    void setCoverUrl(String url) {
        if (TextUtils.isEmpty(url))
            return;

        coverUrl = url;
    }

    /**
     * @return 返回上传视频文件的唯一ID
     */
    public String getFileId() {
        return fileId;
    }

    void setFileId(String id) {
        if (TextUtils.isEmpty(id))
            return;

        fileId = id;
    }

    /**
     * A null urlResult yields an all-empty result; a Throwable from the getters is logged, and the
     * fields set before it are kept.
     */
    static TIMUGCUploadResult covertFrom(CosUrlResult urlResult) {
        TIMUGCUploadResult result = new TIMUGCUploadResult();
        try {
            if (null != urlResult) {
                result.setVideoUrl(urlResult.getVideo_url());
                result.setCoverUrl(urlResult.getCover_url());
                result.setFileId(urlResult.getFile_id());
            }
        } catch (Throwable e) {
            QLog.e(TAG, 1, QLog.getStackTraceString(e));
        }

        return result;
    }
}
