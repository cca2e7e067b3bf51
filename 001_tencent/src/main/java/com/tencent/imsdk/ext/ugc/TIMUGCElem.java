/*
 * Represents a short-video message element: file id, cover and video data objects, and local cover
 * and video paths. `convertTo` builds the core element for sending. It yields a `kInvalid` element
 * unless the cover, video and both paths are set; otherwise it encodes strings as UTF-8 and reads
 * each file's size from disk. `convertFrom` builds an element from a received core `UGCElem`,
 * filling URLs and sizes through package-private setters. `IMUGCExtBridge` calls both conversions,
 * and `IMCoreUGCUploader` later reads the paths back out of the core element.
 */
package com.tencent.imsdk.ext.ugc;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.tencent.imcore.Elem;
import com.tencent.imcore.MsgElemType;
import com.tencent.imcore.UGCElem;
import com.tencent.imsdk.TIMElem;
import com.tencent.imsdk.TIMElemType;
import com.tencent.imsdk.log.QLog;

import java.io.File;
import java.io.UnsupportedEncodingException;

/**
 * 短视频消息Elem
 */
public class TIMUGCElem extends TIMElem {

    private static final String TAG = "TIMUGCElem";

    private String fileId;
    private TIMUGCCover cover;
    private TIMUGCVideo video;
    private String coverPath;
    private String videoPath;

    /**
     * Paths start as "" and cover and video as null, so a new element converts to `kInvalid` until
     * all four are set.
     */
    public TIMUGCElem() {
        super();
        this.type = TIMElemType.UGC;
        coverPath = "";
        videoPath = "";
    }

    /**
     * 获取视频文件 ID
     */
    public String getFileId() {
        return fileId;
    }

    /**
     * Package-private; within this class it is set only by `convertFrom` from the received file
     * id.
     */
    void setFileId(String id) {
        this.fileId = id;
    }

    /**
     * 获取封面信息
     */
    public TIMUGCCover getCover() {
        return cover;
    }

    /**
     * 设置封面信息
     */
    public void setCover(@NonNull TIMUGCCover cover) {
        this.cover = cover;
    }

    /**
     * 获取视频信息
     */
    public TIMUGCVideo getVideo() {
        return video;
    }

    /**
     * 设置视频文件信息
     */
    public void setVideo(@NonNull TIMUGCVideo video) {
        this.video = video;
    }

    /**
     * 获取封面文件路径
     */
    public String getCoverPath() {
        return coverPath;
    }

    /**
     * 设置封面图片路径
     */
    public void setCoverPath(@NonNull String coverPath) {
        // Null or empty input is stored as "", which `convertTo` treats as missing.
        this.coverPath = TextUtils.isEmpty(coverPath) ? "" : coverPath;
    }

    /**
     * 获取视频文件的路径
     */
    public String getVideoPath() {
        return videoPath;
    }

    /**
     * 设置视频文件的本地路径
     */
    public void setVideoPath(@NonNull String videoPath) {
        this.videoPath = TextUtils.isEmpty(videoPath) ? "" : videoPath;
    }

    protected Elem convertTo() {
        final Elem elem = new Elem();

        // The type is set first so the early return yields an invalid element, which the bridge
        // turns into null.
        elem.setType(MsgElemType.kInvalid);

        // 封面或视频信息为空，或其路径为空时，返回无效的 Elem
        if (cover == null || TextUtils.isEmpty(coverPath) || video == null || TextUtils.isEmpty(videoPath)) {
            return elem;
        }

        UGCElem ugc = new UGCElem();
        try {
            ugc.setCover_path(getCoverPath().getBytes("utf-8"));
            // The long dimensions are narrowed to int for the core element.
            ugc.setCover_height((int) cover.getHeight());
            ugc.setCover_width((int) cover.getWidth());
            ugc.setCover_type(cover.getType().getBytes("utf-8"));

            try {
                // 获取图片大小
                int size = 0;

                if (!TextUtils.isEmpty(coverPath)) {
                    File file = new File(coverPath);
                    if (file.exists()) {
                        // A missing file leaves the size at 0; `File.length()` is narrowed to int.
                        size = (int) file.length();
                    }
                }

                ugc.setCover_size(size);
            } catch (Throwable e) {
                QLog.e(TAG, 1, "getCoverSize: " +
                        QLog.getStackTraceString(e));
            }

            ugc.setVideo_path(getVideoPath().getBytes("utf-8"));
            // The video duration is narrowed from long to int, like the cover dimensions.
            ugc.setVideo_duration((int)video.getDuration());
            ugc.setVideo_type(video.getType().getBytes("utf-8"));

            try {
                // 获取文件Size
                int size = 0;

                if (!TextUtils.isEmpty(videoPath)) {
                    File file = new File(videoPath);
                    if (file.exists()) {
                        size = (int) file.length();
                    }
                }

                // The video size follows the same rule as the cover size: 0 when the file is
                // absent.
                ugc.setVideo_size(size);
            } catch (Throwable e) {
                QLog.e(TAG, 1, "getVideoSize: " +
                        QLog.getStackTraceString(e));
            }
        } catch (UnsupportedEncodingException e) {
            QLog.e(TAG, 1, "TIMUGCElem convertTo failed, " + QLog.getStackTraceString(e));
        }

        elem.setType(MsgElemType.kUGC);
        elem.setUgc(ugc);

        return elem;
    }

    protected static TIMUGCElem convertFrom(UGCElem ugc) {
        final TIMUGCElem timUgc = new TIMUGCElem();

        try {
            // An exception in any decode skips the remaining fields, but the partly filled element
            // is still returned; cover or video may then stay null.
            timUgc.setFileId(new String(ugc.getFile_id(), "utf-8"));

            //封面图
            TIMUGCCover cover = new TIMUGCCover();
            cover.setType(new String(ugc.getCover_type(), "utf-8"));
            cover.setUrl(new String(ugc.getCover_url(), "utf-8"));
            // Sizes and dimensions pass through the cover setters, so negative values become 0.
            cover.setSize(ugc.getCover_size());
            cover.setHeight(ugc.getCover_height());
            cover.setWidth(ugc.getCover_width());
            timUgc.setCover(cover);
            timUgc.setCoverPath(new String(ugc.getCover_path(), "utf-8"));

            //视频信息
            TIMUGCVideo video = new TIMUGCVideo();
            video.setType(new String(ugc.getVideo_type(), "utf-8"));
            video.setUrl(new String(ugc.getVideo_url(), "utf-8"));
            video.setSize(ugc.getVideo_size());
            video.setDuration(ugc.getVideo_duration());
            timUgc.setVideo(video);
            // A received element may carry an empty video path, which the setter keeps as "".
            timUgc.setVideoPath(new String(ugc.getVideo_path(), "utf-8"));
        } catch (Throwable e) {
            QLog.e(TAG, 1, "TIMUGCElem convertFrom failed, " + QLog.getStackTraceString(e));
        }

        return timUgc;
    }
}
