/*
 * Checks how a TIMUGCElem becomes a core element for sending and how a received core UGCElem
 * becomes a TIMUGCElem, then downloads a received cover and video from file URIs. Sizes come from
 * real files in a temporary folder, while type, dimensions and duration come from
 * UploadChecks.ugcElem, so each expected number traces back to one of those two sources.
 */
package com.tencent.imsdk.ext.ugc;

import static com.tencent.imsdk.ext.ugc.UploadChecks.ugcElem;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.tencent.imcore.Elem;
import com.tencent.imcore.MsgElemType;
import com.tencent.imcore.UGCElem;
import com.tencent.imsdk.IMMsfCoreProxy;
import com.tencent.imsdk.Recorder;
import com.tencent.imsdk.TIMElem;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TIMUGCElemTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Writes a zero-filled file of exactly size bytes and returns its path; that length is what
     * the conversion reports as cover or video size.
     */
    private String file(String name, int size) throws IOException {
        File file = tmp.newFile(name);
        Files.write(file.toPath(), new byte[size]);
        return file.getPath();
    }

    @Test
    public void elementToSendCarriesPathsTypesSizesOrIsNull() throws IOException {
        String cover = file("cover.jpg", 300);
        String video = file("video.mp4", 700);
        // The 640, 480 and 15 come from ugcElem, and the 300 and 700 come from the file lengths.
        Elem elem = IMUGCExtBridge.ugcElemConverToInternal(ugcElem(cover, video));
        assertEquals(MsgElemType.kUGC, elem.getType());
        UGCElem ugc = elem.getUgc();
        assertEquals(cover, new String(ugc.getCover_path()));
        assertEquals("jpg", new String(ugc.getCover_type()));
        assertEquals(640, ugc.getCover_width());
        assertEquals(480, ugc.getCover_height());
        assertEquals(300, ugc.getCover_size());
        assertEquals(video, new String(ugc.getVideo_path()));
        assertEquals("mp4", new String(ugc.getVideo_type()));
        assertEquals(15, ugc.getVideo_duration());
        assertEquals(700, ugc.getVideo_size());

        // A missing cover, an empty video path or an element of another kind gives null instead of
        // a core element.
        TIMUGCElem noCover = ugcElem(cover, video);
        noCover.setCover(null);
        assertNull(IMUGCExtBridge.ugcElemConverToInternal(noCover));
        assertNull(IMUGCExtBridge.ugcElemConverToInternal(ugcElem(cover, "")));
        assertNull(IMUGCExtBridge.ugcElemConverToInternal(new TIMElem()));
    }

    @Test
    public void receivedElementGivesFileIdCoverAndVideo() {
        // received sets width -5 and duration -1, and the converted element reports both as 0,
        // while height 90 and sizes 12 and 34 pass through unchanged.
        TIMUGCElem elem = (TIMUGCElem) IMUGCExtBridge.ugcElemConvertFromInternal(received("file:///c", "file:///v"));
        assertEquals("fid-1", elem.getFileId());
        assertEquals("png", elem.getCover().getType());
        assertEquals("file:///c", elem.getCover().getUrl());
        assertEquals(0, elem.getCover().getWidth());
        assertEquals(90, elem.getCover().getHeight());
        assertEquals(12, elem.getCover().getSize());
        assertEquals("mp4", elem.getVideo().getType());
        assertEquals("file:///v", elem.getVideo().getUrl());
        assertEquals(34, elem.getVideo().getSize());
        assertEquals(0, elem.getVideo().getDuration());
    }

    @Test
    public void receivedFilesDownloadIntoTheGivenPath() throws IOException {
        // The shared proxy is started with the Robolectric application before the downloads run.
        IMMsfCoreProxy.get().init(RuntimeEnvironment.getApplication());
        File cover = new File(file("src.png", 12));
        File video = new File(file("src.mp4", 34));
        // The video's zero bytes are replaced by readable text, so the check after its download
        // compares text; the cover stays 12 zero bytes.
        Files.write(video.toPath(), "video bytes".getBytes());
        TIMUGCElem elem = (TIMUGCElem) IMUGCExtBridge.ugcElemConvertFromInternal(
                received(cover.toURI().toString(), video.toURI().toString()));
        File out = new File(tmp.getRoot(), "out.png");
        Recorder<Object> r = new Recorder<Object>();
        elem.getCover().getImage(out.getPath(), r);
        assertEquals("[onSuccess]", r.await(1).events.toString());
        assertArrayEquals(Files.readAllBytes(cover.toPath()), Files.readAllBytes(out.toPath()));

        out = new File(tmp.getRoot(), "out.mp4");
        r = new Recorder<Object>();
        elem.getVideo().getVideo(out.getPath(), r);
        assertEquals("[onSuccess]", r.await(1).events.toString());
        assertEquals("video bytes", new String(Files.readAllBytes(out.toPath())));

        r = new Recorder<Object>();
        // A video built without a URL fails with code -1.
        new TIMUGCVideo().getVideo(new File(tmp.getRoot(), "none.mp4").getPath(), r);
        assertTrue(r.await(1).events.get(0).startsWith("onError -1 "));
    }

    /**
     * Builds a core element as a receiver would get it: the file id, types, sizes and the two URLs
     * are what the converter reads, and the negative width and duration check that they come back
     * as 0.
     */
    private static UGCElem received(String coverUrl, String videoUrl) {
        UGCElem ugc = new UGCElem();
        ugc.setFile_id("fid-1".getBytes());
        ugc.setCover_type("png".getBytes());
        ugc.setCover_url(coverUrl.getBytes());
        ugc.setCover_width(-5);
        ugc.setCover_height(90);
        ugc.setCover_size(12);
        ugc.setVideo_type("mp4".getBytes());
        ugc.setVideo_url(videoUrl.getBytes());
        ugc.setVideo_size(34);
        ugc.setVideo_duration(-1);
        return ugc;
    }
}
