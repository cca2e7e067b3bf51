// Stand-in for the object storage client: putObject copies the source file to <endPoint>/<bucket><cosPath>.
package com.tencent.cos;

import android.content.Context;

import com.tencent.cos.model.PutObjectRequest;
import com.tencent.cos.model.PutObjectResult;
import com.tencent.cos.task.listener.IUploadTaskListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

public class COSClient {
    private final COSConfig config;

    public COSClient(Context context, String appid, COSConfig config, String peerId) {
        this.config = config == null ? new COSConfig() : config;
    }

    public PutObjectResult putObject(PutObjectRequest req) {
        PutObjectResult r = new PutObjectResult();
        r.request_id = UUID.randomUUID().toString();
        IUploadTaskListener l = req.getListener();
        String src = req.getSrcPath(), ep = config.getEndPoint();
        File in = src == null ? null : new File(src);
        if (in == null || !in.isFile() || ep == null || req.getCosPath() == null) {
            r.code = -1;
            r.msg = in == null || !in.isFile() ? "source file not found: " + src : "no end point or cos path";
            if (l != null) l.onFailed(req, r);
            return r;
        }
        // Builds the target as endPoint + "/" + bucket + cosPath, so a cos path of /v/a.mp4 in
        // bucket b gives endPoint/b/v/a.mp4. The file is written to local disk, whereas the real
        // client sends it to the storage service.
        File out = new File(ep + "/" + req.getBucket() + req.getCosPath());
        long total = in.length(), done = 0;
        try {
            File dir = out.getParentFile();
            if (dir != null && !dir.mkdirs() && !dir.isDirectory()) throw new IOException("cannot make " + dir);
            try (InputStream is = new FileInputStream(in); OutputStream os = new FileOutputStream(out)) {
                byte[] buf = new byte[64 * 1024];
                for (int n; (n = is.read(buf)) > 0; ) {
                    os.write(buf, 0, n);
                    done += n;
                    if (l != null) l.onProgress(req, done, total);
                }
            }
        } catch (IOException e) {
            out.delete();
            r.code = -2;
            r.msg = "upload failed: " + e.getMessage();
            if (l != null) l.onFailed(req, r);
            return r;
        }
        r.msg = "ok";
        if (l != null) l.onSuccess(req, r);
        return r;
    }
}
