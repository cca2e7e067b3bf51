// Stand-in for the object storage client's upload listener.
package com.tencent.cos.task.listener;

import com.tencent.cos.model.COSRequest;
import com.tencent.cos.model.COSResult;

public interface IUploadTaskListener {
    void onProgress(COSRequest req, long current, long total);

    void onCancel(COSRequest req, COSResult result);

    void onSuccess(COSRequest req, COSResult result);

    void onFailed(COSRequest req, COSResult result);
}
