/*
 * Holds a video's type, duration, size and URL, and downloads the video to a local file. The
 * public constructor and every setter normalize input the same way: an empty or null string
 * becomes "" and a non-positive number becomes 0. The URL and size setters are package-private, so
 * only code in this package fills them in. getVideo hands the stored URL and size to the core
 * proxy's file download.
 */
package com.tencent.imsdk.ext.ugc;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.tencent.imcore.QrEventType;
import com.tencent.imsdk.IMMsfCoreProxy;
import com.tencent.imsdk.TIMCallBack;
import com.tencent.imsdk.utils.QualityReportHelper;

import java.util.Collections;

public class TIMUGCVideo {
    private String type = "";
    private long size;
    private String url = "";
    private long duration;

    public TIMUGCVideo() {
    }

    public TIMUGCVideo(@NonNull String type, long duration) {
        this.type = TextUtils.isEmpty(type) ? "" : type;
        this.duration = duration > 0 ? duration : 0;
    }

    public String getType() {
        return type;
    }

    public TIMUGCVideo setType(String type) {
        this.type = TextUtils.isEmpty(type) ? "" : type;
        return this;
    }

    public long getDuration() {
        return duration;
    }

    public TIMUGCVideo setDuration(long duration) {
        this.duration = duration > 0 ? duration : 0;
        return this;
    }

    public String getUrl() {
        return url;
    }

    TIMUGCVideo setUrl(String url) {
        this.url = TextUtils.isEmpty(url) ? "" : url;
        return this;
    }

    public long getSize() {
        return size;
    }

    TIMUGCVideo setSize(long size) {
        this.size = size > 0 ? size : 0;
        return this;
    }

    public void getVideo(@NonNull final String videoOutputPath, @NonNull TIMCallBack callback) {
        // The quality report is tagged with the video-receive event type, so download statistics
        // are recorded under that event.
        QualityReportHelper qualityReportHelper = new QualityReportHelper(QrEventType.kEventRecvVideo.swigValue());
        // The single URL is wrapped in a one-element list. The stored size is passed along with
        // it.
        IMMsfCoreProxy.get().downloadToFile(Collections.singletonList(url), videoOutputPath, callback, qualityReportHelper, size);
    }
}
