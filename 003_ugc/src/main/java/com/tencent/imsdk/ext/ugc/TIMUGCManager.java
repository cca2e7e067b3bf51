/*
 * Uploads a cover image and a video to COS for one user, then asks the native core for the final
 * file id and URLs. uploadUGCVideo records a task in the static map and asks the core for COS
 * parameters. When they arrive on the main thread, upload2cos starts the cover and video uploads
 * in parallel on the shared pool. Each upload's callbacks update the task's UploadState, and
 * whichever part finishes second reports the outcome. A success leads to getUploadResult, and a
 * failure goes straight to the listener. Every call into the caller's listener is posted to the
 * main thread.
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
import com.tencent.cos.model.PutObjectResult;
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
 * 提供了视频上传功能的接口
 */
public class TIMUGCManager {
    private final static String TAG = TIMUGCManager.class.getSimpleName();

    private static final int THREAD_NUM = 4;   // fixed num threads for upload cover and video
    /**
     * Progress and outcome state for every upload in progress, keyed by the task id as a string
     * and shared by all manager instances; a task's entry is removed once its outcome has been
     * reported.
     */
    private static Map<String, UploadState> uploadTasks = new ConcurrentHashMap<>();
    /**
     * Source of task ids, seeded from the clock when the class loads.
     */
    private static Random randInt = new Random(System.currentTimeMillis());
    /**
     * Shared by all managers, so with two parts per upload, at most two uploads run both parts at
     * the same time.
     */
    private static ExecutorService pool = Executors.newFixedThreadPool(THREAD_NUM);

    /**
     * Used to post every listener call and callback; it stays null when the core proxy has no
     * context.
     */
    private Handler mainHandler;

    // upload specific
    private String identifier = "";

    /**
     * Set once by uploadUGCVideo and then read by every callback; a non-null uploadInfo marks this
     * manager as busy.
     */
    private TIMValueCallBack<TIMUGCUploadResult> uploadListener;
    private TIMUGCUploadInfo uploadInfo;

    /**
     * The identifier picks the user whose COS parameters and result URLs are requested from the
     * native core.
     */
    private TIMUGCManager(String identifier) {
        this.identifier = identifier;
        Context context = IMMsfCoreProxy.get().getContext();
        if (context != null) {
            mainHandler = new Handler(context.getMainLooper());
        }
    }

    /**
     * Each call builds a new manager for the current user's identifier rather than returning a
     * shared one.
     */
    public static TIMUGCManager getInstance() {
        return TIMUGCManager.getInstanceById(IMLiteBridge.getIdentifier(TIMManager.getInstance()));
    }

    public static TIMUGCManager getInstanceById(@NonNull String identifier) {
        return new TIMUGCManager(identifier);
    }

    /**
     * 上传视频，包含封面和视频
     *
     * @param uploadInfo 上传的视频详细信息
     * @param listener   异步回调上传结果
     * @return 上传任务id
     */
    public int uploadUGCVideo(@NonNull TIMUGCUploadInfo uploadInfo,
                              @NonNull TIMValueCallBack<TIMUGCUploadResult> listener) {
        // A null listener ends the call without starting anything and with task id 0.
        if (listener == null) {
            return 0;
        }

        // 检查上传文件是否存在
        boolean exist = uploadInfo.isCoverExist() && uploadInfo.isVideoExist();
        // If IMFunc.preCheck returns nonzero for the missing-file condition, the call stops and
        // returns 0, and no task is created.
        if (IMFunc.preCheck(!exist, listener, null) != 0) {
            return 0;
        }

        // The callbacks read the info and listener fields: a second upload runs on a new manager.
        if (this.uploadInfo != null) {
            return getInstanceById(identifier).uploadUGCVideo(uploadInfo, listener);
        }

        this.uploadInfo = uploadInfo;
        this.uploadListener = listener;

        // Names are sent to the native core as UTF-8 bytes; sizes and types pass through
        // unchanged.
        ReqCosParam param = new ReqCosParam();
        try {
            param.setCover_name(this.uploadInfo.getCoverName().getBytes("utf-8"));
            param.setCover_size(this.uploadInfo.getCoverSize());
            param.setCover_type(this.uploadInfo.getCoverType());
            param.setVideo_name(this.uploadInfo.getVideoName().getBytes("utf-8"));
            param.setVideo_size(this.uploadInfo.getVideoSize());
            param.setVideo_type(this.uploadInfo.getVideoType());
        } catch (UnsupportedEncodingException e) {
            // Every Java platform must support UTF-8, so this catch is not expected to run.
            e.printStackTrace();
        }

        // The id is random in 0 to Integer.MAX_VALUE - 1, and it is both the value returned to the
        // caller and the key into uploadTasks.
        int taskId = randInt.nextInt(Integer.MAX_VALUE);
        this.uploadInfo.setTaskId(taskId);
        UploadState state = new UploadState();
        // Progress is reported against the two sizes combined; for example, a 200-byte cover and a
        // 1000-byte video give a total of 1200.
        state.totalSize = this.uploadInfo.getCoverSize() + this.uploadInfo.getVideoSize();
        uploadTasks.put(String.valueOf(taskId), state);

        QLog.d(TAG, 1, this.uploadInfo.debugString());

        // The callback's methods run on the main thread, because CosParamCallback posts them
        // there, so upload2cos starts from the main thread.
        UGCExtHelper.getUGCParam(
                identifier,
                param,
                new CosParamCallback() {
                    @Override
                    public void onParamSuccess(IMCOSParam param) {
                        QLog.d(TAG, 1, "getUGCParam succ");
                        upload2cos(param);
                    }

                    @Override
                    public void onFailure(int errorCode, String errorMsg) {
                        QLog.e(TAG, 1, "getUGCParam failed, code: "
                                + errorCode + "|desc:" + errorMsg);
                        notifyUploadFailed(errorCode, errorMsg);
                        // Dropping the task here means the COS upload steps never run for it.
                        removeTask(TIMUGCManager.this.uploadInfo.getTaskId());
                    }
                }
        );

        // Returned before any upload has started; the result arrives later through the listener.
        return this.uploadInfo.getTaskId();
    }

    /**
     * 并行上传封面和视频到COS
     */

    private void upload2cos(final IMCOSParam param) {

        QLog.d(TAG, 1, "upload2cos "
                + "Bucket: " + param.bucket
                + "|" + "cosappid: " + param.appid
                + "\n" + "coverdir: " + param.coverDir
                + "\n" + "videodir: " + param.videoDir
                + "|" + "region: " + param.region);

        // The cover and video are sent as two separate pool jobs, so neither waits for the other;
        // their callbacks meet in the shared UploadState.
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
     * Builds its own COS client and a put request for the cover, signed with the cover signature
     * and stored under the cover directory taken from the COS parameters.
     */
    private void uploadCover(final IMCOSParam param) {
        final String sessionKey = param.sessionKey;

        COSConfig config = new COSConfig();
        config.setEndPoint(param.region);
        config.setMaxRetryCount(30);

        // 创建COS客户端实例
        COSClient cosClient = new COSClient(IMMsfCoreProxy.get().getContext(),
                param.appid,
                config,
                String.valueOf(new Random().nextInt()));

        PutObjectRequest coverRequest = new PutObjectRequest();
        coverRequest.setBucket(param.bucket);
        coverRequest.setSign(param.coverSign);
        coverRequest.setCosPath(param.coverDir);
        coverRequest.setSrcPath(uploadInfo.getCoverPath());

        QLog.i(TAG, 1, "uploadCover "
                + "Bucket: " + coverRequest.getBucket() + "\n"
                + "coverDir: " + coverRequest.getCosPath() + "\n"
                + "coverSrcPath: " + coverRequest.getSrcPath());

        coverRequest.setListener(new IUploadTaskListener() {
            @Override
            public void onProgress(COSRequest cosRequest, long current, long total) {
                // Callbacks find their state through the task id; once the task is removed, late
                // callbacks do nothing.
                UploadState state = uploadTasks.get(String.valueOf(uploadInfo.getTaskId()));
                if (state == null) return;

                // Only the cover's share is replaced, so the combined value stays cover bytes plus
                // video bytes; for example, a cover at 200 of 200 and a video at 300 of 1000
                // report 500 of 1200.
                state.coverProgress = current;

                notifyUploadProgress(state.coverProgress + state.videoProgress,
                        state.totalSize);
            }

            @Override
            public void onCancel(COSRequest cosRequest, COSResult cosResult) {
                // Cancellation reports the fixed code 6222 at once. It does not mark the shared
                // state or remove the task.
                QLog.w(TAG, 1, "user cancel upload cover");
                notifyUploadFailed(6222, "user canceled");
            }

            @Override
            public void onSuccess(COSRequest cosRequest, COSResult cosResult) {
                QLog.d(TAG, 1, "uploadCover.onSuccess");

                UploadState state = uploadTasks.get(String.valueOf(uploadInfo.getTaskId()));
                if (state == null) return;

                // The flag update and the check of the other part happen under one lock, so the
                // cover and video callbacks cannot both decide that they finished first.
                synchronized (state) {
                    state.setCoverDone(true);

                    // The video failed earlier but held back its report because the cover was
                    // still running, so its stored error is reported now.
                    if (state.isFailed()) {
                        // cover or video has already failed
                        notifyUploadFailed(state.errorCode, state.errorMsg);
                        removeTask(uploadInfo.getTaskId());
                        return;
                    }

                    // If the video is still running, nothing is reported here; the video's
                    // callback will see coverDone and finish the task.
                    if (state.isVideoDone()) {
                        // both succ
                        getUploadResult(sessionKey);
                        removeTask(uploadInfo.getTaskId());
                    }
                }
            }

            @Override
            public void onFailed(COSRequest cosRequest, COSResult cosResult) {
                QLog.e(TAG, 1, "upload cover failed, code:" + cosResult.code
                        + "|desc: " + cosResult.msg);

                UploadState state = uploadTasks.get(String.valueOf(uploadInfo.getTaskId()));
                if (state == null) return;

                synchronized (state) {
                    // The video already failed and recorded its error, so that first error is
                    // reported rather than this one.
                    if (state.isFailed()) {
                        notifyUploadFailed(state.errorCode, state.errorMsg);
                        removeTask(uploadInfo.getTaskId());
                        return;
                    }

                    // The first failure is recorded so that the part which finishes later reports
                    // it.
                    state.setFailed(true);
                    state.errorCode = cosResult.code;
                    state.errorMsg = cosResult.msg + ", upload cover failed";

                    // Report now only if the video has already succeeded; otherwise the video's
                    // later callback reports. For example, if the cover fails while the video is
                    // still running, nothing is sent until the video's onSuccess or onFailed sees
                    // failed set.
                    if (state.isVideoDone()) {
                        notifyUploadFailed(state.errorCode, state.errorMsg);
                        removeTask(uploadInfo.getTaskId());
                    }
                }
            }
        });

        // The request id is kept only if the task is still in the map; if a completion callback
        // already removed it, the id is dropped.
        PutObjectResult result = cosClient.putObject(coverRequest);
        UploadState state = uploadTasks.get(String.valueOf(uploadInfo.getTaskId()));
        if (state == null) return;
        state.coverRequestId = result.request_id;
    }

    /**
     * Mirrors uploadCover, but uses the video signature, the video directory and the video's local
     * path, and keeps the video's share of progress and its own done flag.
     */
    private void uploadVideo(IMCOSParam param) {
        final String sessionKey = param.sessionKey;

        COSConfig config = new COSConfig();
        config.setEndPoint(param.region);
        config.setMaxRetryCount(30);

        // 创建COS客户端实例
        COSClient cosClient = new COSClient(IMMsfCoreProxy.get().getContext(),
                param.appid,
                config,
                String.valueOf(new Random().nextInt()));

        PutObjectRequest videoRequest = new PutObjectRequest();
        videoRequest.setBucket(param.bucket);
        videoRequest.setSign(param.videoSign);
        videoRequest.setCosPath(param.videoDir);
        videoRequest.setSrcPath(uploadInfo.getVideoPath());

        QLog.i(TAG, 1, "uploadVideo "
                + "Bucket: " + videoRequest.getBucket() + "\n"
                + "videoDir: " + videoRequest.getCosPath() + "\n"
                + "videoSrcPath: " + videoRequest.getSrcPath());

        videoRequest.setListener(new IUploadTaskListener() {
            @Override
            public void onProgress(COSRequest cosRequest, long current, long total) {
                UploadState state = uploadTasks.get(String.valueOf(uploadInfo.getTaskId()));
                if (state == null) return;

                state.videoProgress = current;
                notifyUploadProgress(state.coverProgress + state.videoProgress,
                        state.totalSize);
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
                if (state == null) return;

                synchronized (state) {
                    state.setVideoDone(true);

                    // The cover failed earlier and waited for this part, so the cover's error is
                    // reported now.
                    if (state.isFailed()) {
                        // cover or video has already failed
                        notifyUploadFailed(state.errorCode, state.errorMsg);
                        removeTask(uploadInfo.getTaskId());
                        return;
                    }

                    if (state.isCoverDone()) {
                        // both succ
                        getUploadResult(sessionKey);
                        removeTask(uploadInfo.getTaskId());
                    }
                }
            }

            @Override
            public void onFailed(COSRequest cosRequest, COSResult cosResult) {
                QLog.e(TAG, 1, "upload video failed, code:" + cosResult.code
                        + "|desc: " + cosResult.msg);

                UploadState state = uploadTasks.get(String.valueOf(uploadInfo.getTaskId()));
                if (state == null) return;

                synchronized (state) {
                    // The cover's error was recorded first, so that error is reported instead of
                    // this one.
                    if (state.isFailed()) {
                        notifyUploadFailed(state.errorCode, state.errorMsg);
                        removeTask(uploadInfo.getTaskId());
                        return;
                    }

                    state.setFailed(true);
                    state.errorCode = cosResult.code;
                    state.errorMsg = cosResult.msg + ", upload video failed";

                    // Report at once only if the cover already succeeded; if it is still running,
                    // its own callback reports the stored error.
                    if (state.isCoverDone()) {
                        notifyUploadFailed(state.errorCode, state.errorMsg);
                        removeTask(uploadInfo.getTaskId());
                    }
                }
            }
        });

        PutObjectResult result = cosClient.putObject(videoRequest);
        UploadState state = uploadTasks.get(String.valueOf(uploadInfo.getTaskId()));
        if (state == null) return;
        state.videoRequestId = result.request_id;
    }

    /**
     * Called under the task's lock when both parts have succeeded; the session key from the COS
     * parameters tells the core which upload to resolve. The reply comes later on the main thread
     * and uses the listener field, not the task entry.
     */
    private void getUploadResult(String sessionKey) {
        UGCExtHelper.getUGCURL(
                identifier,
                sessionKey,
                new UrlCallback() {
                    @Override
                    public void onUrlSuccess(CosUrlResult urlResult) {
                        QLog.d(TAG, 1, "getUGCURL succ, fileid: "
                                + urlResult.getFile_id() + "|"
                                + "coverUrl: " + urlResult.getCover_url() + "|"
                                + "videoUrl: " + urlResult.getVideo_url());

                        TIMUGCUploadResult result = new TIMUGCUploadResult();
                        result.setFileId(urlResult.getFile_id());
                        result.setVideoUrl(urlResult.getVideo_url());
                        result.setCoverUrl(urlResult.getCover_url());
                        notifyUploadSuccess(result);
                    }

                    @Override
                    public void onFailure(int errorCode, String errorMsg) {
                        QLog.e(TAG, 1, "getUGCURL failed, code: "
                                + errorCode + "|desc:" + errorMsg);
                        notifyUploadFailed(errorCode, errorMsg);
                    }
                }
        );
    }

    /**
     * Later callbacks for this id find no state and return early.
     */
    private void removeTask(int taskId) {
        uploadTasks.remove(String.valueOf(taskId));
    }

    /**
     * Listener calls are posted to the main thread whatever thread the COS or native callback ran
     * on.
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
     * current and total are byte counts summed over both parts.
     */
    private void notifyUploadProgress(final long current, final long total) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // A listener of type IMUGCUploadListener gets raw byte counts with the task id;
                // other listeners are not told, and the user config's progress listener gets a
                // percentage instead.
                if (uploadListener instanceof IMUGCUploadListener) {
                    IMUGCUploadListener listener = (IMUGCUploadListener)uploadListener;
                    listener.onProgress(uploadInfo.getTaskId(), current, total);
                } else {
                    TIMUploadProgressListener listener =
                            TIMManager.getInstanceById(identifier).getUserConfig().getUploadProgressListener();
                    if (listener == null) {
                        QLog.i(TAG, 1, "upload progress listener not exist");
                        return;
                    }

                    // Whole percent, rounded down; for example, 500 of 1200 bytes gives 41.
                    int percent = (int) (current * 100 / total);
                    listener.onMessagesUpdate(null, 0, uploadInfo.getTaskId(), percent);
                }
            }
        });
    }

    /**
     * Adapts the native parameter callback. Releasing ownership keeps the native object alive
     * while the core may still call it, and ownership is taken back once the posted handler has
     * run.
     */
    abstract class CosParamCallback extends ICallbackWithCosParam {
        public CosParamCallback() {
            super();
            super.swigReleaseOwnership();
        }

        public abstract void onParamSuccess(IMCOSParam param);
        public abstract void onFailure(int errorCode, String errorMsg);

        @Override
        public void done(final CosInitParam cosParam) {
            QLog.d(TAG, 1, "IMCOSParamCallback"
                    + " cosappid: " + cosParam.getCos_appid());

            // The native parameters are copied into an IMCOSParam on the calling thread, before
            // the handler is posted.
            final IMCOSParam param = new IMCOSParam(cosParam);
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    onParamSuccess(param);
                    // Taken only after the handler has run, so the native object can be freed
                    // together with this Java object.
                    swigTakeOwnership();
                }
            });
        }

        @Override
        public void fail(final int errorCode, final String errorMsg) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    onFailure(errorCode, errorMsg);
                    swigTakeOwnership();
                }
            });
        }
    }

    /**
     * Same ownership and main-thread posting scheme as CosParamCallback, applied to the URL reply.
     */
    abstract class UrlCallback extends ICallbackWithCosUrl {
        public UrlCallback() {
            super();
            super.swigReleaseOwnership();
        }

        public abstract void onUrlSuccess(CosUrlResult result);
        public abstract void onFailure(int errorCode, String errorMsg);

        @Override
        public void done(final CosUrlResult urlResult) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    onUrlSuccess(urlResult);
                    swigTakeOwnership();
                }
            });
        }

        @Override
        public void fail(final int errorCode, final String errorMsg) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    onFailure(errorCode, errorMsg);
                    swigTakeOwnership();
                }
            });
        }
    }

    /**
     * Shared by a task's cover and video callbacks on different threads. The done and failed flags
     * are read and written only through synchronized methods, and they only go from false to true.
     * Each callback sets its flag and reads the other part's while it holds the state's lock, so
     * only the part that ends second reports.
     */
    final static class UploadState {
        String coverRequestId = "";
        String videoRequestId = "";

        long coverProgress = 0;
        long videoProgress = 0;
        /**
         * The sum of the cover and video sizes, set when the task is created; the two progress
         * fields are summed against it.
         */
        long totalSize = 0;

        private boolean coverDone = false;
        private boolean videoDone = false;
        private boolean failed = false;

        int errorCode = 0;
        String errorMsg = "";

        final synchronized boolean isCoverDone() {
            return coverDone;
        }

        final synchronized void setCoverDone(boolean done){
            this.coverDone = true;
        }

        final synchronized boolean isVideoDone() {
            return videoDone;
        }

        final synchronized void setVideoDone(boolean done){
            this.videoDone = true;
        }

        final synchronized boolean isFailed() {
            return failed;
        }

        final synchronized void setFailed(boolean done){
            this.failed = true;
        }
    }
}
