/*
 * Runs one cover-plus-video upload as a single task. uploadUGCVideo checks that both files exist,
 * stores an UploadState under a random task id in a static map and asks UGCExtHelper for COS
 * parameters. On success, upload2cos submits the cover put and the video put to a shared
 * four-thread pool. Each part's listener updates the shared UploadState, and under its lock the
 * part that ends second either fetches the final URLs through getUploadResult or reports the first
 * recorded error. Every callback to the caller is posted to the main looper through mainHandler,
 * so it arrives on the main thread after uploadUGCVideo has returned.
 */
package com.tencent.imsdk.ext.ugc;

import android.content.Context;
import android.os.Handler;
import android.support.annotation.NonNull;

import com.tencent.cos.COSClient;
import com.tencent.cos.COSConfig;
import com.tencent.cos.model.COSRequest;
import com.tencent.cos.model.COSResult;
import com.tencent.cos.model.PutObjectRequest;
import com.tencent.cos.task.listener.IUploadTaskListener;
import com.tencent.imcore.CosInitParam;
import com.tencent.imcore.CosUrlResult;
import com.tencent.imcore.ICallbackWithCosParam;
import com.tencent.imcore.ICallbackWithCosUrl;
import com.tencent.imcore.ReqCosParam;
import com.tencent.imcore.UGCExtHelper;
import com.tencent.imsdk.IMFunc;
import com.tencent.imsdk.IMLiteBridge;
import com.tencent.imsdk.IMMsfCoreProxy;
import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.TIMUploadProgressListener;
import com.tencent.imsdk.TIMValueCallBack;
import com.tencent.imsdk.log.QLog;

import java.io.UnsupportedEncodingException;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Uploads a cover image and a video to COS as one task. Each instance keeps the info and listener
 * of a single upload, and both getters return a new instance; a second upload on an instance is
 * handed to a new one.
 */
public class TIMUGCManager {

    private static final String TAG = TIMUGCManager.class.getSimpleName();
    /**
     * Shared by every instance, this maps a task id, as a decimal string, to its UploadState.
     * uploadUGCVideo puts an entry, and removeTask drops it when the parameter request fails or
     * both parts have ended; a repeated id would overwrite the earlier entry.
     */
    private static Map<String, UploadState> uploadTasks = new ConcurrentHashMap<>();
    /**
     * Seeded once from the clock; nextInt(Integer.MAX_VALUE) gives task ids from 0 to 2147483646.
     */
    private static Random randInt = new Random(System.currentTimeMillis());
    /**
     * A fixed pool of four threads shared by all instances; each upload submits two jobs, so
     * further jobs wait in the pool's queue until a thread is free.
     */
    private static ExecutorService pool = Executors.newFixedThreadPool(4);

    /**
     * Passed to UGCExtHelper and to TIMManager.getInstanceById; set once in the constructor.
     */
    private String identifier = "";
    private Handler mainHandler;
    /**
     * Null until the first upload; once set, it marks this instance as used and is read by every
     * listener callback for the task id and file paths.
     */
    private TIMUGCUploadInfo uploadInfo;
    /**
     * Receives the final success or error; it also receives progress when it implements
     * IMUGCUploadListener.
     */
    private TIMValueCallBack<TIMUGCUploadResult> uploadListener;

    private TIMUGCManager(String identifier) {
        this.identifier = identifier;
        // The main-looper handler is built from the core proxy's context; when that context is
        // null, mainHandler stays null.
        Context context = IMMsfCoreProxy.get().getContext();

        if (null != context) this.mainHandler = new Handler(context.getMainLooper());
    }

    /**
     * Each call builds a new manager for the identifier of the current TIMManager instance.
     */
    public static TIMUGCManager getInstance() {
        return getInstanceById(IMLiteBridge.getIdentifier(TIMManager.getInstance()));
    }

    public static TIMUGCManager getInstanceById(@NonNull String identifier) {
        return new TIMUGCManager(identifier);
    }

    /**
     * @param uploadInfo 上传信息
     * @param listener   上传结果回调
     * @return 任务Id
     */
    public int uploadUGCVideo(@NonNull final TIMUGCUploadInfo uploadInfo, @NonNull TIMValueCallBack<TIMUGCUploadResult> listener) {
        // A null listener ends the call with 0 before any other check; 0 is also returned when
        // preCheck rejects the call.
        if (null == listener) return 0;

        // The condition is true when the cover or the video file is missing; any non-zero result
        // from preCheck stops the upload here.
        if (IMFunc.preCheck(!uploadInfo.isCoverExist() || !uploadInfo.isVideoExist(), listener, null) != 0)
            return 0;

        // The callbacks read the info and listener fields: a second upload runs on a new manager.
        if (null != this.uploadInfo) return getInstanceById(identifier).uploadUGCVideo(uploadInfo, listener);

        this.uploadInfo = uploadInfo;
        this.uploadListener = listener;

        // The request carries each file's name as UTF-8 bytes, its size and its type, all derived
        // from the paths; for "/sdcard/dcim/a.mp4" the name is "a.mp4" and the type is "mp4".
        ReqCosParam param = new ReqCosParam();

        try {
            param.setCover_name(this.uploadInfo.getCoverName().getBytes("utf-8"));
            param.setCover_size(this.uploadInfo.getCoverSize());
            param.setCover_type(this.uploadInfo.getCoverType());
            param.setVideo_name(this.uploadInfo.getVideoName().getBytes("utf-8"));
            param.setVideo_size(this.uploadInfo.getVideoSize());
            param.setVideo_type(this.uploadInfo.getVideoType());
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // The id is written into uploadInfo first because every later callback finds the task's
        // state by uploadInfo.getTaskId().
        int taskId = randInt.nextInt(Integer.MAX_VALUE);
        this.uploadInfo.setTaskId(taskId);
        UploadState uploadState = new UploadState();
        // The sum is the denominator of every progress report; a 200-byte cover and an 800-byte
        // video give 1000.
        uploadState.totalSize = this.uploadInfo.getCoverSize() + this.uploadInfo.getVideoSize();
        uploadTasks.put(String.valueOf(taskId), uploadState);
        QLog.d(TAG, 1, this.uploadInfo.debugString());

        // ParamCallback posts its result to the main thread. On failure the listener gets the
        // native error and the task entry is dropped, so neither part is uploaded.
        UGCExtHelper.getUGCParam(identifier, param, new ParamCallback() {
            @Override
            public void onParamSuccess(CosInitParam paramResult) {
                QLog.d(TAG, 1, "getUGCParam succ");
                upload2cos(paramResult);
            }

            @Override
            public void onParamFailed(int errCode, String errDesc) {
                QLog.e(TAG, 1, "getUGCParam failed, code: " + errCode + "|desc:" + errDesc);
                notifyUploadFailed(errCode, errDesc);
                removeTask(TIMUGCManager.this.uploadInfo.getTaskId());
            }
        });

        // The id is returned at once; the outcome reaches the listener later through posted
        // callbacks.
        return uploadInfo.getTaskId();
    }

    /**
     * The two parts run independently and may finish in either order, which is why completion is
     * coordinated through the shared UploadState rather than by call order.
     */
    private void upload2cos(final CosInitParam param) {
        QLog.d(TAG, 1, "upload2cos Bucket: " + param.getBucket() + "|cosappid: " + param.getCos_appid() + "\n"
                + "coverdir: " + param.getCover_dir() + "\n"
                + "videodir: " + param.getVideo_dir() + "\n"
                + "region: " + param.getRegion());

        pool.execute(new Runnable() {
            @Override
            public void run() {
                uploadCover(param);
            }
        });

        pool.execute(new Runnable() {
            @Override
            public void run() {
                uploadVideo(param);
            }
        });
    }

    /**
     * Uploads the cover with its own COSClient. The region becomes the end point, and the put uses
     * the bucket, the cover signature and cover_dir from the parameters, reading the file at
     * uploadInfo's cover path.
     */
    private void uploadCover(CosInitParam param) {
        // Captured for the listener, which passes it to getUploadResult once both parts have
        // succeeded.
        String sessionKey = param.getSession_key();
        COSConfig config = new COSConfig();
        config.setEndPoint(param.getRegion());
        COSClient cosClient = new COSClient(IMMsfCoreProxy.get().getContext(), param.getCos_appid(), config, String.valueOf(new Random().nextInt()));
        PutObjectRequest req = new PutObjectRequest();
        req.setBucket(param.getBucket());
        req.setSign(param.getCover_sign());
        req.setCosPath(param.getCover_dir());
        req.setSrcPath(uploadInfo.getCoverPath());
        req.setListener(new IUploadTaskListener() {
            @Override
            public void onProgress(COSRequest cosRequest, long currentCount, long totalCount) {
                // Progress sums both parts' byte counts over totalSize: a cover at 200 and a video
                // at 300 of a 1000 total reports 500 of 1000.
                UploadState uploadState = uploadTasks.get(String.valueOf(uploadInfo.getTaskId()));
                uploadState.coverProgress = currentCount;
                notifyUploadProgress(uploadState.coverProgress + uploadState.videoProgress, uploadState.totalSize);
            }

            @Override
            public void onCancel(COSRequest cosRequest, COSResult cosResult) {
                QLog.w(TAG, 1, "user cancel upload cover");
                notifyUploadFailed(6222, "user canceled");
            }

            @Override
            public void onSuccess(COSRequest cosRequest, COSResult cosResult) {
                QLog.d(TAG, 1, "uploadCover.onSuccess");
                UploadState state = uploadTasks.get(String.valueOf(uploadInfo.getTaskId()));
                // The state's synchronized methods use this same monitor, so marking this part
                // done and reading the other part's flags happen as one step against the video
                // listener.
                synchronized (state) {
                    state.markCoverDone(true);
                    // If the video already failed, its error was stored and left for this part to
                    // report. If the video already succeeded, this part is the second to end and
                    // fetches the URLs. Otherwise the video listener finishes the task later.
                    if (state.isFailed()) {
                        notifyUploadFailed(state.errorCode, state.errorMessage);
                        removeTask(uploadInfo.getTaskId());
                    } else if (state.isVideoDone()) {
                        getUploadResult(sessionKey);
                        removeTask(uploadInfo.getTaskId());
                    }
                }
            }

            @Override
            public void onFailed(COSRequest cosRequest, COSResult cosResult) {
                QLog.e(TAG, 1, "upload cover failed, code:" + cosResult.code + "|desc: " + cosResult.msg);
                UploadState state = uploadTasks.get(String.valueOf(uploadInfo.getTaskId()));
                synchronized (state) {
                    // The first part to fail records its error. Whichever part ends second reports
                    // it, so the listener gets one error for both parts.
                    if (state.isFailed()) {
                        notifyUploadFailed(state.errorCode, state.errorMessage);
                        removeTask(uploadInfo.getTaskId());
                    } else {
                        state.markFailed(true);
                        state.errorCode = cosResult.code;
                        state.errorMessage = cosResult.msg + ", upload cover failed";
                        // If the video has already succeeded, no callback remains to report, so
                        // the error goes out now; otherwise the video listener reports it when it
                        // ends.
                        if (state.isVideoDone()) {
                            notifyUploadFailed(state.errorCode, state.errorMessage);
                            removeTask(uploadInfo.getTaskId());
                        }
                    }
                }
            }
        });
        cosClient.putObject(req);
    }

    /**
     * Mirrors uploadCover with the video signature, video_dir and the video path; its listener
     * writes videoProgress and checks the cover's flags.
     */
    private void uploadVideo(CosInitParam param) {
        String sessionKey = param.getSession_key();
        COSConfig config = new COSConfig();
        config.setEndPoint(param.getRegion());
        COSClient cosClient = new COSClient(IMMsfCoreProxy.get().getContext(), param.getCos_appid(), config, String.valueOf(new Random().nextInt()));
        PutObjectRequest req = new PutObjectRequest();
        req.setBucket(param.getBucket());
        req.setSign(param.getVideo_sign());
        req.setCosPath(param.getVideo_dir());
        req.setSrcPath(uploadInfo.getVideoPath());
        req.setListener(new IUploadTaskListener() {
            @Override
            public void onProgress(COSRequest cosRequest, long currentCount, long totalCount) {
                UploadState uploadState = uploadTasks.get(String.valueOf(uploadInfo.getTaskId()));
                uploadState.videoProgress = currentCount;
                notifyUploadProgress(uploadState.coverProgress + uploadState.videoProgress, uploadState.totalSize);
            }

            @Override
            public void onCancel(COSRequest cosRequest, COSResult cosResult) {
                QLog.w(TAG, 1, "user cancel upload video");
                notifyUploadFailed(6222, "user canceled");
            }

            @Override
            public void onSuccess(COSRequest cosRequest, COSResult cosResult) {
                QLog.d(TAG, 1, "uploadVideo.onSuccess");
                UploadState state = uploadTasks.get(String.valueOf(uploadInfo.getTaskId()));
                // Same lock and order as the cover's onSuccess: only the second part to end
                // fetches the URLs or reports the error.
                synchronized (state) {
                    state.markVideoDone(true);
                    if (state.isFailed()) {
                        notifyUploadFailed(state.errorCode, state.errorMessage);
                        removeTask(uploadInfo.getTaskId());
                    } else if (state.isCoverDone()) {
                        getUploadResult(sessionKey);
                        removeTask(uploadInfo.getTaskId());
                    }
                }
            }

            @Override
            public void onFailed(COSRequest cosRequest, COSResult cosResult) {
                QLog.e(TAG, 1, "upload video failed, code:" + cosResult.code + "|desc: " + cosResult.msg);
                UploadState state = uploadTasks.get(String.valueOf(uploadInfo.getTaskId()));
                // Locked on the same state as the cover listener, so when both parts fail only one
                // error, the first recorded, is sent.
                synchronized (state) {
                    if (state.isFailed()) {
                        notifyUploadFailed(state.errorCode, state.errorMessage);
                        removeTask(uploadInfo.getTaskId());
                    } else {
                        state.markFailed(true);
                        state.errorCode = cosResult.code;
                        state.errorMessage = cosResult.msg + ", upload video failed";
                        if (state.isCoverDone()) {
                            notifyUploadFailed(state.errorCode, state.errorMessage);
                            removeTask(uploadInfo.getTaskId());
                        }
                    }
                }
            }
        });
        cosClient.putObject(req);
    }

    /**
     * Asks UGCExtHelper for the file id and URLs of the uploaded pair, using the session key from
     * the parameters. The posted callback runs after removeTask has dropped the entry, so this
     * step only talks to the listener.
     */
    private void getUploadResult(String sessionKey) {
        UGCExtHelper.getUGCURL(identifier, sessionKey, new UrlCallback() {
            @Override
            public void onUrlSuccess(CosUrlResult urlResult) {
                QLog.d(TAG, 1, "getUGCURL succ, fileid: " + urlResult.getFile_id() + "|coverUrl: " + urlResult.getCover_url() + "|videoUrl: " + urlResult.getVideo_url());
                // The result setters skip null or empty strings, so a missing URL reads as "".
                TIMUGCUploadResult uploadResult = new TIMUGCUploadResult();
                uploadResult.setFileId(urlResult.getFile_id());
                uploadResult.setVideoUrl(urlResult.getVideo_url());
                uploadResult.setCoverUrl(urlResult.getCover_url());
                notifyUploadSuccess(uploadResult);
            }

            @Override
            public void onUrlFailed(int code, String desc) {
                QLog.e(TAG, 1, "getUGCURL failed, code: " + code + "|desc:" + desc);
                notifyUploadFailed(code, desc);
            }
        });
    }

    private void removeTask(int taskId) {
        uploadTasks.remove(String.valueOf(taskId));
    }

    /**
     * Posting keeps every listener call on the main thread, whichever pool or native thread
     * reported the outcome.
     */
    private void notifyUploadSuccess(final TIMUGCUploadResult result) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                uploadListener.onSuccess(result);
            }
        });
    }

    private void notifyUploadFailed(final int code, final String desc) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                uploadListener.onError(code, desc);
            }
        });
    }

    /**
     * Listeners that implement IMUGCUploadListener get raw byte counts. For any other listener,
     * progress goes as a percentage to the upload progress listener in TIMManager's user config,
     * or is dropped when none is set.
     */
    private void notifyUploadProgress(final long curSize, final long totalSize) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                //需要区分用户是使用对IMUGCUploadListener接口使用回调，还是注册SDK接口回调
                if (uploadListener instanceof IMUGCUploadListener) {
                    IMUGCUploadListener listener = (IMUGCUploadListener) uploadListener;
                    listener.onProgress(uploadInfo.getTaskId(), curSize, totalSize);
                } else {
                    TIMUploadProgressListener listener = TIMManager.getInstanceById(identifier).getUserConfig().getUploadProgressListener();
                    if (null == listener) {
                        QLog.i(TAG, 1, "upload progress listener not exist");
                        return;
                    }

                    // Multiplying before dividing keeps integer precision: 500 bytes of 1000 gives
                    // 50, where dividing first would give 0.
                    int percent = (int) (curSize * 100 / totalSize);
                    listener.onMessagesUpdate(null, 0, uploadInfo.getTaskId(), percent);
                }
            }
        });
    }

    /**
     * Non-static so its callbacks can use the outer mainHandler. Native done and fail calls are
     * posted to the main thread, where the subclass hook runs before ownership is taken back.
     */
    abstract class UrlCallback extends ICallbackWithCosUrl {
        /**
         * Ownership is released to native code here and taken back only in the posted runnable,
         * after the hook has run.
         */
        public UrlCallback() {
            this.swigReleaseOwnership();
        }

        public abstract void onUrlSuccess(CosUrlResult urlResult);

        public abstract void onUrlFailed(int errCode, String errDesc);

        @Override
        public void done(final CosUrlResult param) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    onUrlSuccess(param);
                    swigTakeOwnership();
                }
            });
        }

        @Override
        public void fail(final int errCode, final String errDesc) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    onUrlFailed(errCode, errDesc);
                    swigTakeOwnership();
                }
            });
        }
    }

    /**
     * Same pattern as UrlCallback for the parameter request: post to the main thread, run the
     * hook, then take ownership back.
     */
    abstract class ParamCallback extends ICallbackWithCosParam {
        public ParamCallback() {
            this.swigReleaseOwnership();
        }

        public abstract void onParamSuccess(CosInitParam param);

        public abstract void onParamFailed(int errCode, String errDesc);

        @Override
        public void done(final CosInitParam param) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    onParamSuccess(param);
                    swigTakeOwnership();
                }
            });
        }

        @Override
        public void fail(final int errCode, final String errDesc) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    onParamFailed(errCode, errDesc);
                    swigTakeOwnership();
                }
            });
        }
    }

    /**
     * Per-task progress and outcome. The flag accessors are synchronized because the cover and
     * video listeners may update them from different threads. Each listener sets its flag and reads
     * the other part's while it holds the lock, so only the part that ends second reports.
     */
    final static class UploadState {
        /**
         * Bytes sent so far per part, overwritten by each progress callback and summed for
         * reports.
         */
        long coverProgress = 0;
        long videoProgress = 0;
        long totalSize = 0;
        private boolean coverDone = false;
        private boolean videoDone = false;
        /**
         * Set by the first part to fail; errorCode and errorMessage then hold that part's error
         * until the other part ends and reports it.
         */
        private boolean failed = false;
        int errorCode = 0;
        String errorMessage = "";

        final synchronized void markCoverDone(boolean f) {
            coverDone = true;
        }

        final synchronized boolean isCoverDone() {
            return coverDone;
        }

        final synchronized boolean isVideoDone() {
            return videoDone;
        }

        final synchronized void markVideoDone(boolean f) {
            videoDone = true;

        }

        final synchronized boolean isFailed() {
            return failed;
        }

        final synchronized void markFailed(boolean f) {
            failed = true;
        }
    }
}
