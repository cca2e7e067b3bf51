// Stand-in for the native core's upload result closure: keeps the last outcome in its fields.
package com.tencent.imcore;

public class UGCUploadClosure {
    public volatile boolean finished, succeeded;
    public String fileId, videoUrl, coverUrl, errText;
    public int errCode;

    public void done(String fileId, String videoUrl, String coverUrl) {
        this.fileId = fileId; this.videoUrl = videoUrl; this.coverUrl = coverUrl;
        errCode = 0; errText = null; succeeded = true; finished = true;
    }

    public void fail(int code, String text) {
        errCode = code; errText = text; succeeded = false; finished = true;
    }
}
