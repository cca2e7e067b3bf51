// Stand-in for the native core's short-video element: paths, types, urls as UTF-8 bytes (never null), sizes as int.
package com.tencent.imcore;

public class UGCElem {
    private static final byte[] EMPTY = new byte[0];
    private byte[] cover_path = EMPTY, cover_type = EMPTY, file_id = EMPTY, cover_url = EMPTY, video_path = EMPTY, video_type = EMPTY, video_url = EMPTY;
    private int cover_height, cover_width, cover_size, video_duration, video_size;

    private static byte[] orEmpty(byte[] v) { return v == null ? EMPTY : v; }

    public byte[] getCover_path() { return cover_path; }
    public void setCover_path(byte[] v) { cover_path = orEmpty(v); }
    public byte[] getCover_type() { return cover_type; }
    public void setCover_type(byte[] v) { cover_type = orEmpty(v); }
    public byte[] getFile_id() { return file_id; }
    public void setFile_id(byte[] v) { file_id = orEmpty(v); }
    public byte[] getCover_url() { return cover_url; }
    public void setCover_url(byte[] v) { cover_url = orEmpty(v); }
    public byte[] getVideo_path() { return video_path; }
    public void setVideo_path(byte[] v) { video_path = orEmpty(v); }
    public byte[] getVideo_type() { return video_type; }
    public void setVideo_type(byte[] v) { video_type = orEmpty(v); }
    public byte[] getVideo_url() { return video_url; }
    public void setVideo_url(byte[] v) { video_url = orEmpty(v); }
    public int getCover_height() { return cover_height; }
    public void setCover_height(int v) { cover_height = v; }
    public int getCover_width() { return cover_width; }
    public void setCover_width(int v) { cover_width = v; }
    public int getCover_size() { return cover_size; }
    public void setCover_size(int v) { cover_size = v; }
    public int getVideo_duration() { return video_duration; }
    public void setVideo_duration(int v) { video_duration = v; }
    public int getVideo_size() { return video_size; }
    public void setVideo_size(int v) { video_size = v; }
}
