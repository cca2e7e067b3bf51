/*
 * Holds the upload tests in an abstract base, so a subclass runs them under Robolectric. Each test
 * logs in as alice, writes random files in a temporary folder, starts an upload and waits with
 * done for its single outcome. Results are compared byte for byte with the source files through
 * their file URLs, and the progress listener on the shared user config is cleared after each test.
 */
package com.tencent.imsdk.ext.ugc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.tencent.imcore.Elem;
import com.tencent.imcore.Msg;
import com.tencent.imcore.UGCUploadClosure;
import com.tencent.imsdk.Recorder;
import com.tencent.imsdk.TIMManager;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.Random;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The upload jobs, run as an app would; each module's test runs them through its own classes.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class UploadChecks {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** Also records the progress in bytes, as "bytes taskId total". */
    public static class Upload extends Recorder<TIMUGCUploadResult> implements IMUGCUploadListener<TIMUGCUploadResult> {
        /**
         * Keeps taskId and total but not current, so one fixed string matches however many
         * progress steps arrive.
         */
        public void onProgress(int taskId, long current, long total) {
            events.add("bytes " + taskId + " " + total);
        }
    }

    /**
     * Copies just the outcome events, those starting with on, and drops the bytes lines; the copy
     * is made while holding the list's lock.
     */
    public static List<String> outcomes(Recorder<?> r) {
        synchronized (r.events) {
            return r.events.stream().filter(e -> e.startsWith("on")).collect(Collectors.toList());
        }
    }

    /** Waits for the outcome, then a while longer for any second one. */
    public static List<String> done(Recorder<?> r) {
        Recorder.await(() -> !outcomes(r).isEmpty());
        // The extra 300 ms after the first outcome lets a second callback land before the list is
        // returned, so a test asserting one outcome would catch a double report.
        long end = System.currentTimeMillis() + 300;
        Recorder.await(() -> System.currentTimeMillis() > end);
        return outcomes(r);
    }

    public String file(String name, int size) throws IOException {
        File file = tmp.newFile(name);
        byte[] bytes = new byte[size];
        // Seeding with the size makes the contents repeatable and non-zero, so a wrong or empty
        // upload fails assertSameFile; two files of equal size get equal bytes.
        new Random(size).nextBytes(bytes);
        Files.write(file.toPath(), bytes);
        return file.getPath();
    }

    public static void assertSameFile(String path, String url) throws IOException {
        // url must be a file URI, since Paths.get(URI) reads it from the local file system.
        assertArrayEquals(Files.readAllBytes(Paths.get(path)), Files.readAllBytes(Paths.get(URI.create(url))));
    }

    @Before
    public void login() {
        Recorder.login("alice");
    }

    @After
    public void dropProgressListener() {
        // TIMManager.getInstance() is one shared object, so a listener left here would receive
        // progress from the next test.
        TIMManager.getInstance().getUserConfig().setUploadProgressListener(null);
    }

    @Test
    public void uploadsCoverAndVideoWithProgressInBytes() throws IOException {
        String cover = file("cover.jpg", 1500000);
        String video = file("video.mp4", 3000);
        Upload r = new Upload();
        int taskId = TIMUGCManager.getInstance().uploadUGCVideo(new TIMUGCUploadInfo(cover, video), r);
        assertEquals("[onSuccess]", done(r).toString());
        // The total counts both files: 1500000 cover bytes plus 3000 video bytes is 1503000.
        assertTrue(r.events.contains("bytes " + taskId + " 1503000"));
        assertFalse(r.value.getFileId().isEmpty());
        assertSameFile(cover, r.value.getCoverUrl());
        assertSameFile(video, r.value.getVideoUrl());
    }

    @Test
    public void secondUploadOnOneManagerReportsToItsOwnListener() throws IOException {
        TIMUGCManager manager = TIMUGCManager.getInstance();
        String video = file("first.mp4", 7000);
        Upload first = new Upload(), second = new Upload();
        manager.uploadUGCVideo(new TIMUGCUploadInfo(file("first.jpg", 500), video), first);
        // The second upload starts before the first ends; each listener must get its own success,
        // and the first result must still point at the first video.
        manager.uploadUGCVideo(new TIMUGCUploadInfo(file("second.jpg", 600), file("second.mp4", 9000)), second);
        assertEquals("[onSuccess]", done(first).toString());
        assertEquals("[onSuccess]", done(second).toString());
        assertSameFile(video, first.value.getVideoUrl());
    }

    @Test
    public void plainCallbackGetsPercentOnTheUserConfigListener() throws IOException {
        Recorder<Object> progress = new Recorder<Object>();
        TIMManager.getInstance().getUserConfig().setUploadProgressListener(progress);
        Recorder<TIMUGCUploadResult> r = new Recorder<TIMUGCUploadResult>();
        // A plain callback cannot take byte progress, so progress arrives through the user
        // config's listener instead.
        TIMUGCManager.getInstance().uploadUGCVideo(new TIMUGCUploadInfo(file("c.png", 10), file("v.mp4", 90)), r);
        assertEquals("[onSuccess]", done(r).toString());
        assertTrue(progress.events.stream().anyMatch(e -> e.startsWith("progress 0 ")));
    }

    @Test
    public void missingEmptyOrVanishingFilesGiveOneError() throws IOException {
        String cover = file("cover.jpg", 100);
        Upload r = new Upload();
        TIMUGCManager manager = TIMUGCManager.getInstance();
        // A missing video is refused at once: uploadUGCVideo returns 0 and the error is already
        // recorded, so no wait is needed.
        assertEquals(0, manager.uploadUGCVideo(new TIMUGCUploadInfo(cover, tmp.getRoot() + "/none.mp4"), r));
        assertEquals("[onError 6017 invalid parameters]", outcomes(r).toString());

        r = new Upload();
        // An empty file passes the first check and fails later with its own message, exactly once.
        manager.uploadUGCVideo(new TIMUGCUploadInfo(cover, file("empty.mp4", 0)), r);
        assertEquals("onError 6017 video size is 0", done(r).get(0));
        assertEquals(1, outcomes(r).size());

        r = new Upload();
        String video = file("gone.mp4", 5000);
        manager.uploadUGCVideo(new TIMUGCUploadInfo(cover, video), r);
        // Deleting the video after the upload starts makes it fail during transfer, and exactly
        // one outcome must follow.
        assertTrue(new File(video).delete());
        List<String> outcomes = done(r);
        assertEquals(1, outcomes.size());
        assertTrue(outcomes.get(0), outcomes.get(0).endsWith("upload video failed"));
    }

    @Test
    public void coreDrivenUploadEndsInTheClosure() throws IOException {
        Recorder<Object> progress = new Recorder<Object>();
        TIMManager.getInstance().getUserConfig().setUploadProgressListener(progress);
        String cover = file("cover.jpg", 2000);
        String video = file("video.mp4", 8000);
        Msg msg = new Msg("alice");
        // A plain element comes first, so index 1 passed to upload selects the UGC element.
        msg.addElem(new Elem());
        msg.addElem(IMUGCExtBridge.ugcElemConverToInternal(ugcElem(cover, video)));
        UGCUploadClosure closure = new UGCUploadClosure();
        IMUGCExtBridge.getUploader().upload(msg, 1, closure);
        Recorder.await(() -> closure.finished);
        assertTrue(closure.errText, closure.succeeded);
        assertFalse(closure.fileId.isEmpty());
        assertSameFile(cover, closure.coverUrl);
        assertSameFile(video, closure.videoUrl);
        Recorder.await(() -> progress.events.stream().anyMatch(e -> e.startsWith("progress 1 ")));
        // The user config listener must have been handed the message.
        assertNotNull(progress.message);

        Msg missing = new Msg("alice");
        missing.addElem(IMUGCExtBridge.ugcElemConverToInternal(ugcElem(cover, tmp.getRoot() + "/none.mp4")));
        UGCUploadClosure failed = new UGCUploadClosure();
        // Here the UGC element is the only one, at index 0, and its missing video fails with 6017.
        IMUGCExtBridge.getUploader().upload(missing, 0, failed);
        Recorder.await(() -> failed.finished);
        assertEquals(6017, failed.errCode);
    }

    /**
     * The jpg 640 by 480 cover and the 15 mp4 video are the values TIMUGCElemTest expects back.
     */
    public static TIMUGCElem ugcElem(String cover, String video) {
        TIMUGCElem elem = new TIMUGCElem();
        elem.setCover(new TIMUGCCover("jpg", 640, 480));
        elem.setVideo(new TIMUGCVideo("mp4", 15));
        elem.setCoverPath(cover);
        elem.setVideoPath(video);
        return elem;
    }
}
