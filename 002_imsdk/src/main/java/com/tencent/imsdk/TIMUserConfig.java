/*
 * Settings held by each manager, here the upload progress listener; it starts null, and passing
 * null clears it.
 */
package com.tencent.imsdk;

public class TIMUserConfig {
    private TIMUploadProgressListener uploadProgressListener;

    public TIMUploadProgressListener getUploadProgressListener() {
        return uploadProgressListener;
    }

    public void setUploadProgressListener(TIMUploadProgressListener listener) {
        this.uploadProgressListener = listener;
    }
}
