/*
 * Holds the local paths of a cover image and a video, and derives from them the file name (text
 * after the last '/'), the type (text after the last '.') and the size in bytes, which
 * TIMUGCManager sends when it asks for upload parameters. Each derived value is computed on first
 * use and cached, except that a size of 0 is read again. The existence checks go to the file
 * system on every call. The manager writes the task id back once it has chosen one.
 */
package com.tencent.imsdk.ext.ugc;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.tencent.imsdk.log.QLog;

import java.io.File;

public class TIMUGCUploadInfo {
    private static final String TAG = TIMUGCUploadInfo.class.getSimpleName();

    private String videoPath = "";
    private String coverPath = "";
    private String coverType = "";
    private String videoType = "";
    private String videoName = "";
    private String coverName = "";
    private long videoSize = 0;
    private long coverSize = 0;
    private int taskId = 0;

    /**
     * @param cover 视频封面本地文件路径
     * @param video 视频文件本地路径
     */
    public TIMUGCUploadInfo(@NonNull String cover, @NonNull String video) {
        // Null or empty paths leave the field as "", which makes the existence checks false and
        // the size 0.
        if (!TextUtils.isEmpty(cover)) {
            coverPath = cover;
        }

        if (!TextUtils.isEmpty(video)) {
            videoPath = video;
        }
    }

    String getVideoPath() {
        return videoPath;
    }

    String getCoverPath() {
        return coverPath;
    }

    /**
     * Cached after the first non-empty result. The type is the text after the last '.', so
     * "/x/clip.v2.jpg" gives "jpg"; with no dot the whole path is returned.
     */
    String getCoverType() {
        if (TextUtils.isEmpty(coverType)) {
            int typeIndex = coverPath.lastIndexOf('.');
            if (typeIndex == -1) typeIndex = 0;
            else typeIndex += 1;

            coverType = coverPath.substring(typeIndex);
        }

        return coverType;
    }

    String getVideoType() {
        if (TextUtils.isEmpty(videoType)) {
            int typeIndex = videoPath.lastIndexOf('.');
            if (typeIndex == -1) typeIndex = 0;
            else typeIndex += 1;

            videoType = videoPath.substring(typeIndex);
        }

        return videoType;
    }

    /**
     * The name is the text after the last '/', so "/sdcard/a.mp4" gives "a.mp4"; a path without
     * '/' is returned whole.
     */
    String getVideoName() {
        if (TextUtils.isEmpty(videoName)) {
            int nameIndex = videoPath.lastIndexOf('/');
            if (nameIndex == -1) nameIndex = 0;
            else nameIndex += 1;

            videoName = videoPath.substring(nameIndex);
        }

        return videoName;
    }

    String getCoverName() {
        if (TextUtils.isEmpty(coverName)) {
            int nameIndex = coverPath.lastIndexOf('/');
            if (nameIndex == -1) nameIndex = 0;
            else nameIndex += 1;

            coverName = coverPath.substring(nameIndex);
        }

        return coverName;
    }

    long getVideoSize() {
        // 0 doubles as "not read yet", so a missing or empty file is looked up again on every
        // call; a missing file stays 0.
        if (videoSize == 0 && !TextUtils.isEmpty(videoPath)) {
            try {
                File file = new File(videoPath);
                if (!file.exists()) videoSize = 0;
                else videoSize = file.length();
            } catch (Throwable e) {
                QLog.e(TAG, 1, "getVideoSize: " + QLog.getStackTraceString(e));
            }
        }

        return videoSize;
    }

    long getCoverSize() {
        if (coverSize == 0) {
            try {
                if (!TextUtils.isEmpty(coverPath)) {
                    File file = new File(coverPath);
                    if (!file.exists()) coverSize = 0;
                    else coverSize = file.length();
                }

            } catch (Throwable e) {
                QLog.e(TAG, 1, "getCoverSize: " + QLog.getStackTraceString(e));
            }
        }

        return coverSize;
    }

    /**
     * Checks presence on the file system each time; an empty path, or any Throwable from the
     * check, gives false.
     */
    boolean isCoverExist() {
        if (!TextUtils.isEmpty(coverPath))
            try {
                File file = new File(coverPath);
                if (!file.exists()) return false;
                else return true;

            } catch (Throwable e) {
                QLog.e(TAG, 1, "isCoverExist: " + QLog.getStackTraceString(e));
                return false;
            }

        return false;
    }

    boolean isVideoExist() {
        if (!TextUtils.isEmpty(videoPath))
            try {
                File file = new File(videoPath);
                if (!file.exists()) return false;
                else return true;

            } catch (Throwable e) {
                QLog.e(TAG, 1, "isVideoExist: " + QLog.getStackTraceString(e));
                return false;
            }

        return false;
    }

    int getTaskId() {
        return taskId;
    }

    /**
     * Set by TIMUGCManager before the task is registered; the manager's callbacks look the task up
     * by this value.
     */
    void setTaskId(int id) {
        taskId = id;
    }

    /**
     * Calls the derived getters, so building this text also fills their caches.
     */
    String debugString() {
        StringBuilder sb = new StringBuilder();
        sb.append("TIMUGCUploadInfo:\n");
        sb.append("coverpath: " + coverPath + "|coverName: " + getCoverName() +
                "|coverType: " + getCoverType() + "|coverSize: " + getCoverSize() + "\n");
        sb.append("videoPath: " + videoPath + "|videoName: " + getVideoName() +
                "|videoType: " + getVideoType() + "|videoSize: " + getVideoSize() + "\n");
        sb.append("taskId: " + getTaskId());

        return sb.toString();
    }
}
