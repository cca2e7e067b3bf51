/*
 * Drives the library end to end and prints each step: it starts the proxy, logs in alice for app
 * 1400, uploads a 2048-byte cover and a 300000-byte video, then rebuilds a received element from
 * the upload result and downloads the video into the same temporary folder.
 */
package com.tencent.imsdk.ext.ugc;

import com.tencent.imcore.UGCElem;
import com.tencent.imsdk.IMMsfCoreProxy;
import com.tencent.imsdk.Recorder;
import com.tencent.openqq.IMUserId;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The library used as an app would: start, log in, upload a short video and download it back.
 * Robolectric plays the Android host; the README's example command runs it.
 */
@RunWith(RobolectricTestRunner.class)
public class UploadExample {
    @Test
    public void run() throws Exception {
        IMMsfCoreProxy proxy = IMMsfCoreProxy.get();
        proxy.init(RuntimeEnvironment.getApplication());
        IMUserId user = new IMUserId();
        user.setUidType("0");
        user.setUserAppId(1400);
        user.setUserId("alice");
        Recorder<Object> login = new Recorder<Object>();
        proxy.login(1400, "token", user, "alice-key", login);
        // getTinyId is printed after await(1), so it reflects the finished login.
        System.out.println("login: " + login.await(1).events + ", tinyid " + proxy.getTinyId());

        File dir = Files.createTempDirectory("example").toFile();
        File cover = new File(dir, "cover.jpg");
        File video = new File(dir, "video.mp4");
        Files.write(cover.toPath(), new byte[2048]);
        Files.write(video.toPath(), new byte[300000]);
        // Overriding onProgress prints current and total instead of recording them, so the events
        // list keeps only the outcome that await(1) waits for.
        Recorder<TIMUGCUploadResult> upload = new UploadChecks.Upload() {
            @Override
            public void onProgress(int taskId, long current, long total) {
                System.out.println("task " + taskId + ": " + current + " of " + total + " bytes");
            }
        };
        int taskId = TIMUGCManager.getInstance().uploadUGCVideo(
                new TIMUGCUploadInfo(cover.getPath(), video.getPath()), upload);
        System.out.println("upload task " + taskId + ": " + upload.await(1).events);
        TIMUGCUploadResult result = upload.value;
        System.out.println("file id: " + result.getFileId());
        System.out.println("cover url: " + result.getCoverUrl());
        System.out.println("video url: " + result.getVideoUrl());

        // Only the file id, video URL and type from the upload result are carried into the
        // received element.
        UGCElem received = new UGCElem();
        received.setFile_id(result.getFileId().getBytes());
        received.setVideo_url(result.getVideoUrl().getBytes());
        received.setVideo_type("mp4".getBytes());
        TIMUGCElem elem = (TIMUGCElem) IMUGCExtBridge.ugcElemConvertFromInternal(received);
        File out = new File(dir, "downloaded.mp4");
        Recorder<Object> download = new Recorder<Object>();
        elem.getVideo().getVideo(out.getPath(), download);
        // The printed length is that of the file written at out by the download.
        System.out.println("download: " + download.await(1).events + ", " + out.length() + " bytes");
    }
}
