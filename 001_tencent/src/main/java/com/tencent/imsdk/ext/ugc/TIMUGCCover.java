/*
 * Holds a short video's cover image data: type, width, height, download URL and byte size. Every
 * setter normalises its input, turning null or empty strings into "" and non-positive numbers into
 * 0, and returns this so calls can be chained. The URL and size setters are package-private and
 * are filled when a received element is converted. `getImage` downloads the stored URL to a local
 * file.
 */
package com.tencent.imsdk.ext.ugc;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.tencent.imcore.QrEventType;
import com.tencent.imsdk.IMMsfCoreProxy;
import com.tencent.imsdk.TIMCallBack;
import com.tencent.imsdk.utils.QualityReportHelper;

import java.util.Collections;

public class TIMUGCCover {
    private String type = "";
    private long width;
    private long height;
    private String url = "";
    private long size;

    public TIMUGCCover() {
        this.type = "";
        this.width = 0;
        this.height = 0;
        this.url = "";
        this.size = 0;
    }

    /**
     * URL and size keep their field defaults, "" and 0; a null type is still turned into ""
     * because `TextUtils.isEmpty` accepts null.
     */
    public TIMUGCCover(@NonNull String type, long width, long height) {
        this.type = TextUtils.isEmpty(type) ? "" : type;
        // For example, a width of -5 is stored as 0, and a width of 720 is kept.
        this.width = width > 0 ? width : 0;
        this.height = height > 0 ? height : 0;
    }

    /**
     * 获取图片类型
     */
    public String getType() {
        return type;
    }

    /**
     * 设置图片类型
     */
    public TIMUGCCover setType(String type) {
        this.type = TextUtils.isEmpty(type) ? "" : type;
        return this;
    }

    /**
     * 获取图片的宽度
     */
    public long getWidth() {
        return width;
    }

    /**
     * 设置图片宽度
     */
    public TIMUGCCover setWidth(long width) {
        this.width = width > 0 ? width : 0;
        return this;
    }

    /**
     * 获取图片的高度
     */
    public long getHeight() {
        return height;
    }

    /**
     * 设置图片高度
     */
    public TIMUGCCover setHeight(long height) {
        this.height = height > 0 ? height : 0;
        return this;
    }

    /**
     * 获取图片的下载URL
     */
    public String getUrl() {
        return url;
    }

    /**
     * 设置图片的URL
     */
    TIMUGCCover setUrl(String url) {
        this.url = TextUtils.isEmpty(url) ? "" : url;
        return this;
    }

    /**
     * 获取图片大小
     */
    public long getSize() {
        return size;
    }

    /**
     * 设置图片大小
     */
    TIMUGCCover setSize(long size) {
        this.size = size > 0 ? size : 0;
        return this;
    }

    /**
     * 下载封面图片
     *
     * @param filePath 保存文件路径
     * @param callBack 下载回调
     */
    public void getImage(@NonNull String filePath, @NonNull TIMCallBack callBack) {
        // The quality report is tagged as a picture-receive event, then passed with the stored URL
        // as a one-element list, the target path and the stored size.
        QualityReportHelper helper = new QualityReportHelper(QrEventType.kEventRecvPic.swigValue());
        IMMsfCoreProxy.get().downloadToFile(Collections.singletonList(url), filePath, callBack, helper, size);
    }
}
