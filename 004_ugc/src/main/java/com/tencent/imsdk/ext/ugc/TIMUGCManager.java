/*
 * Uploads a user's cover image and video to COS storage and reports the outcome through a
 * TIMValueCallBack. uploadUGCVideo records the upload in a static map keyed by a random task id,
 * then asks the native helper for COS parameters. When they arrive, the cover and video uploads
 * run as two jobs on a shared thread pool. Each half's listener updates the shared TaskInfo, and
 * the half that finishes second either fetches the file id and URLs through getUGCURL or reports
 * the first recorded error. Listener callbacks are posted to the main looper through mainHandler.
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

public class TIMUGCManager {
    private static final String TAG = TIMUGCManager.class.getSimpleName();

    /**
     * Static, so it is shared by every manager instance; keys are the task id as a decimal string,
     * and entries are added in uploadUGCVideo and dropped by the paths that call removeTask.
     */
    private static Map<String, TaskInfo> uploadTasks = new ConcurrentHashMap<>();
    /**
     * Seeded with the current time and used only to draw task ids.
     */
    private static Random randInt = new Random(System.currentTimeMillis());
    /**
     * Static pool of four threads shared by all instances; each upload submits two jobs to it, one
     * for the cover and one for the video.
     */
    private static ExecutorService pool = Executors.newFixedThreadPool(4);
    /**
     * User id passed to the native UGC helpers and used to look up the TIMManager whose progress
     * listener receives percentages.
     */
    private String identifier = "";
    /**
     * Set once per instance by uploadUGCVideo and read by every later callback, which is why one
     * instance carries at most one upload.
     */
    private TIMValueCallBack<TIMUGCUploadResult> uploadListener;
    /**
     * Stays null when no context is available; every notify method posts through it.
     */
    private Handler mainHandler;
    private TIMUGCUploadInfo uploadInfo;

    private TIMUGCManager(final String id) {
        this.identifier = id;
        // The main looper of the app context lets results reach the listener on the UI thread,
        // whatever thread the COS or native callback fires on.
        final Context context = IMMsfCoreProxy.get().getContext();
        if (null != context) {
            mainHandler = new Handler(context.getMainLooper());
        }
    }

    /**
     * 获取当前用户实例
     */
    public static TIMUGCManager getInstance() {
        // Resolves the currently logged-in user through IMLiteBridge and builds a manager for that
        // id.
        final String identifier = IMLiteBridge.getIdentifier(TIMManager.getInstance());
        return getInstanceById(identifier);
    }

    /**
     * 获取指定用户名的实例
     *
     * @param identifier 用户id
     */
    public static TIMUGCManager getInstanceById(@NonNull final String identifier) {
        // Creates a fresh manager on each call with no caching, so instances share only the static
        // task map, random source and pool.
        return new TIMUGCManager(identifier);
    }

    /**
     * 上传文件，包括封面和视频
     *
     * @param info           TIMUGCUploadInfo
     * @param uploadListener 上传视频回调
     */
    public int uploadUGCVideo(final @NonNull TIMUGCUploadInfo info, final @NonNull TIMValueCallBack<TIMUGCUploadResult> uploadListener) {
        // With no listener the call returns 0 and starts nothing.
        if (uploadListener == null) {
            return 0;
        }
        // Hands a missing cover or missing video to IMFunc.preCheck together with the listener,
        // and returns 0 without uploading when that check is nonzero.
        if (IMFunc.preCheck(!info.isCoverExist() || !info.isVideoExist(), uploadListener, null) != 0) {
            return 0;
        }

        // The callbacks read these instance fields, so a second upload on the same instance runs on
        // a new manager and leaves the info and listener the first one reports to.
        if (uploadInfo != null) {
            return getInstanceById(identifier).uploadUGCVideo(info, uploadListener);
        }
        uploadInfo = info;
        this.uploadListener = uploadListener;

        // The native request takes names as UTF-8 byte arrays, while sizes and types are copied
        // unchanged.
        ReqCosParam param = new ReqCosParam();
        try {
            param.setCover_name(uploadInfo.getCoverName().getBytes("utf-8"));
            param.setCover_size(uploadInfo.getCoverSize());
            param.setCover_type(uploadInfo.getCoverType());
            param.setVideo_name(uploadInfo.getVideoName().getBytes("utf-8"));
            param.setVideo_size(uploadInfo.getVideoSize());
            param.setVideo_type(uploadInfo.getVideoType());
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // The id lies in [0, Integer.MAX_VALUE); it is stored on the info so that every callback
        // can find its TaskInfo in the map.
        final int randKey = randInt.nextInt(Integer.MAX_VALUE);
        uploadInfo.setTaskId(randKey);
        TaskInfo task = new TaskInfo();
        // Denominator for combined progress, e.g. a 200 KB cover plus a 5000 KB video gives 5200
        // KB.
        task.totalSize = uploadInfo.getCoverSize() + uploadInfo.getVideoSize();
        uploadTasks.put(String.valueOf(randKey), task);
        QLog.d(TAG, 1, uploadInfo.debugString());

        // CosParamCallback posts both outcomes to the main thread, so upload2cos or the failure
        // report runs there rather than on the native callback thread.
        UGCExtHelper.getUGCParam(identifier, param, new CosParamCallback() {
            @Override
            public void onCosParamSuccess(IMCOSParam param) {
                QLog.d(TAG, 1, "getUGCParam succ");
                upload2cos(param);
            }

            @Override
            public void onCosParamFailed(int errCode, String desc) {
                QLog.e(TAG, 1, "getUGCParam failed, code: " + errCode + "|desc:" + desc);
                notifyUploadFailed(errCode, desc);
                // The task never reached COS, so its map entry is dropped here rather than by an
                // upload listener.
                removeTask(uploadInfo.getTaskId());
            }
        });

        // Returned at once, before any upload finishes; progress callbacks carry the same id, so
        // callers can match them.
        return uploadInfo.getTaskId();
    }

    /**
     * Submits the cover and video uploads as separate pool jobs; their completion order is not
     * fixed, which is why TaskInfo coordinates the two halves.
     */
    private void upload2cos(final IMCOSParam cosParam) {

        QLog.d(TAG, 1, "upload2cos Bucket: " + cosParam.bucket + "|cosappid: " + cosParam.appid + "\ncoverdir: " + cosParam.coverDir + "\nvideodir: " + cosParam.videoDir + "\nsessionKey: " + cosParam.sessionKey + "|region: " + cosParam.region);
        pool.execute(new Runnable() {
            @Override
            public void run() {
                uploadCover(cosParam);
            }
        });

        pool.execute(new Runnable() {
            @Override
            public void run() {
                uploadVideo(cosParam);
            }
        });

    }

    /**
     * Builds its own COSClient for the region endpoint with up to 30 retries, then uploads the
     * local cover file to the cover directory using the cover signature.
     */
    private void uploadCover(IMCOSParam cosParam) {
        final String sessionKey = cosParam.sessionKey;
        COSConfig cfg = new COSConfig();
        cfg.setEndPoint(cosParam.region);
        cfg.setMaxRetryCount(30);

        COSClient client = new COSClient(IMMsfCoreProxy.get().getContext(), cosParam.appid, cfg, String.valueOf(new Random().nextInt()));

        PutObjectRequest coverRequest = new PutObjectRequest();
        coverRequest.setBucket(cosParam.bucket);
        coverRequest.setSign(cosParam.coverSign);
        coverRequest.setCosPath(cosParam.coverDir);
        coverRequest.setSrcPath(uploadInfo.getCoverPath());
        QLog.i(TAG, 1, "uploadCover Bucket: " + coverRequest.getBucket() + "\ncoverDir: " + coverRequest.getCosPath() + "\ncoverSrcPath: " + coverRequest.getSrcPath());

        coverRequest.setListener(new IUploadTaskListener() {

            @Override
            public void onProgress(COSRequest request, long currentSize, long totalSize) {
                // Reports the sum of both halves' latest byte counts, e.g. cover at 100 and video
                // at 1000 out of 5200 gives 1100 of 5200.
                TaskInfo task = uploadTasks.get(String.valueOf(uploadInfo.getTaskId()));
                task.coverProgress = currentSize;
                notifyUploadProgress(task.coverProgress + task.videoProgress, task.totalSize);
            }

            @Override
            public void onCancel(COSRequest request, COSResult result) {
                QLog.w(TAG, 1, "user cancel upload cover");
                // Cancellation reports code 6222 but leaves the TaskInfo flags and the map entry
                // as they are.
                notifyUploadFailed(6222, "user canceled");
            }

            @Override
            public void onSuccess(COSRequest request, COSResult result) {
                QLog.d(TAG, 1, "uploadCover.onSuccess| sessionKey: " + sessionKey);
                TaskInfo task = uploadTasks.get(String.valueOf(uploadInfo.getTaskId()));
                // Holding the task lock while setting this flag and reading the video flag makes
                // the pair atomic against the video callback, so the two halves cannot both see
                // the other as unfinished, and cannot both fetch the result.
                synchronized (task) {
                    task.setCoverFinished(true);
                    // A video failure recorded earlier was held back until now; it is reported
                    // here as the single error.
                    if (task.isFailed()) {
                        notifyUploadFailed(task.errorCode, task.errorMessage);
                        removeTask(uploadInfo.getTaskId());
                        return;
                    }
                    if (task.isVideoFinished()) {
                        // Both halves are done with no failure, so the session key from the COS
                        // parameters is exchanged for the file id and URLs.
                        getUploadResult(sessionKey);
                        removeTask(uploadInfo.getTaskId());
                    }
                }
            }

            @Override
            public void onFailed(COSRequest request, COSResult result) {
                QLog.e(TAG, 1, "upload cover failed, code:" + result.code + "|desc: " + result.msg);
                TaskInfo task = uploadTasks.get(String.valueOf(uploadInfo.getTaskId()));
                synchronized (task) {
                    // The video half failed first, so its stored error is the one reported and
                    // this cover error is discarded.
                    if (task.isFailed()) {
                        notifyUploadFailed(task.errorCode, task.errorMessage);
                        removeTask(uploadInfo.getTaskId());
                        return;
                    }
                    // Records the first error; reporting waits until the video half also finishes,
                    // so the listener gets one outcome.
                    task.setFailed(true);
                    task.errorCode = result.code;
                    task.errorMessage = result.msg + ", upload cover failed";
                    if (task.isVideoFinished()) {
                        notifyUploadFailed(task.errorCode, task.errorMessage);
                        removeTask(uploadInfo.getTaskId());
                    }
                }
            }
        });

        client.putObject(coverRequest);
    }

    /**
     * Mirrors uploadCover for the video file: video signature, directory and source path, with
     * videoProgress, videoFinished and a video-specific error suffix.
     */
    private void uploadVideo(IMCOSParam cosParam) {
        final String sessionKey = cosParam.sessionKey;
        COSConfig cfg = new COSConfig();
        cfg.setEndPoint(cosParam.region);
        cfg.setMaxRetryCount(30);

        COSClient client = new COSClient(IMMsfCoreProxy.get().getContext(), cosParam.appid, cfg, String.valueOf(new Random().nextInt()));

        final PutObjectRequest videoRequest = new PutObjectRequest();
        videoRequest.setBucket(cosParam.bucket);
        videoRequest.setSign(cosParam.videoSign);
        videoRequest.setCosPath(cosParam.videoDir);
        videoRequest.setSrcPath(uploadInfo.getVideoPath());
        QLog.i(TAG, 1, "uploadVideo Bucket: " + videoRequest.getBucket() + "\nvideoDir: " + videoRequest.getCosPath() + "\nvideoSrcPath: " + videoRequest.getSrcPath());

        videoRequest.setListener(new IUploadTaskListener() {

            @Override
            public void onProgress(COSRequest request, long currentSize, long totalSize) {
                // Uses the same summing as the cover listener, so both halves feed one combined
                // figure.
                TaskInfo task = uploadTasks.get(String.valueOf(uploadInfo.getTaskId()));
                task.videoProgress = currentSize;
                notifyUploadProgress(task.coverProgress + task.videoProgress, task.totalSize);
            }

            @Override
            public void onCancel(COSRequest request, COSResult result) {
                QLog.w(TAG, 1, "user cancel upload video");
                notifyUploadFailed(6222, "user canceled");
            }

            @Override
            public void onSuccess(COSRequest request, COSResult result) {
                QLog.d(TAG, 1, "uploadVideo.onSuccess, sessionKey: " + sessionKey);
                TaskInfo task = uploadTasks.get(String.valueOf(uploadInfo.getTaskId()));
                synchronized (task) {
                    // Sets this half's flag under the lock before checking the cover's, pairing
                    // with the cover listener's order.
                    task.setVideoFinished(true);

                    if (task.isFailed()) {
                        notifyUploadFailed(task.errorCode, task.errorMessage);
                        removeTask(uploadInfo.getTaskId());
                        return;
                    }
                    if (task.isCoverFinished()) {
                        getUploadResult(sessionKey);
                        removeTask(uploadInfo.getTaskId());
                    }
                }
            }

            @Override
            public void onFailed(COSRequest request, COSResult result) {
                QLog.e(TAG, 1, "upload video failed, code:" + result.code + "|desc: " + result.msg);
                TaskInfo task = uploadTasks.get(String.valueOf(uploadInfo.getTaskId()));
                synchronized (task) {
                    // Reaching here means the cover already failed and finished, so its stored
                    // error is reported.
                    if (task.isFailed()) {
                        notifyUploadFailed(task.errorCode, task.errorMessage);
                        removeTask(uploadInfo.getTaskId());
                        return;
                    }
                    task.setFailed(true);
                    task.errorCode = result.code;
                    task.errorMessage = result.msg + ", upload video failed";
                    // Only when the cover is already finished does this failure end the task;
                    // otherwise the cover listener reports it later.
                    if (task.isCoverFinished()) {
                        notifyUploadFailed(task.errorCode, task.errorMessage);
                        removeTask(uploadInfo.getTaskId());
                    }
                }
            }
        });

        client.putObject(videoRequest);
    }

    /**
     * Asks the native helper for the file id and the cover and video URLs tied to the session key;
     * UrlCallback delivers the answer on the main thread.
     */
    private void getUploadResult(String sessionKey) {
        UGCExtHelper.getUGCURL(identifier, sessionKey, new UrlCallback() {
            @Override
            public void onUrlSuccess(CosUrlResult result) {
                QLog.d(TAG, 1, "getUGCURL succ, fileid: " + result.getFile_id() + "|coverUrl: " + result.getCover_url() + "|videoUrl: " + result.getVideo_url());
                TIMUGCUploadResult uploadResult = new TIMUGCUploadResult();
                uploadResult.setFileId(result.getFile_id());
                uploadResult.setVideoUrl(result.getVideo_url());
                uploadResult.setCoverUrl(result.getCover_url());
                notifyUploadSuccess(uploadResult);
            }

            @Override
            public void onUrlFailed(int errCode, String desc) {
                QLog.e(TAG, 1, "getUGCURL failed, code: " + errCode + "|desc:" + desc);
                notifyUploadFailed(errCode, desc);
            }
        });
    }

    /**
     * Converts the id to the same decimal-string key used when the entry was added.
     */
    private void removeTask(final int taskId) {
        uploadTasks.remove(String.valueOf(taskId));
    }

    /**
     * Posting to the main looper means the listener's onSuccess runs on the UI thread.
     */
    private void notifyUploadSuccess(final TIMUGCUploadResult result) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                uploadListener.onSuccess(result);
            }
        });
    }

    /**
     * Reports through onError on the UI thread; the code and message come from COS, the native
     * helper, or 6222 for cancellation.
     */
    private void notifyUploadFailed(final int errorCode, final String errorMessage) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                uploadListener.onError(errorCode, errorMessage);
            }
        });
    }

    private void notifyUploadProgress(final long currentUploadSize, final long totalSize) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // A listener that also implements IMUGCUploadListener receives raw byte counts and
                // the task id; any other listener's progress goes to the user's configured
                // TIMUploadProgressListener as a percentage.
                if (uploadListener instanceof IMUGCUploadListener) {
                    IMUGCUploadListener newListener = (IMUGCUploadListener) uploadListener;
                    newListener.onProgress(uploadInfo.getTaskId(), currentUploadSize, totalSize);
                } else {
                    TIMManager timManager = TIMManager.getInstanceById(identifier);
                    TIMUploadProgressListener progressListener = timManager.getUserConfig().getUploadProgressListener();
                    if (progressListener == null) {
                        QLog.i(TAG, 1, "upload progress listener not exist");
                        return;
                    }
                    // Multiplying before dividing keeps the integer percentage, e.g. 1100 * 100 /
                    // 5200 = 21 after truncation.
                    int progress = (int) (currentUploadSize * 100 / totalSize);
                    // No message object exists for a UGC upload, so null and 0 are passed, with
                    // the task id identifying it.
                    progressListener.onMessagesUpdate(null, 0, uploadInfo.getTaskId(), progress);
                }
            }
        });
    }

    /**
     * State for one upload, written by both the cover and video threads. The finished and failed
     * flags are read and written under the object's lock, which each callback holds while it sets
     * its flag and reads the other half's. The progress and error fields are plain fields.
     */
    static class TaskInfo {
        /**
         * Latest byte counts reported by each half's COS listener; both are summed for every
         * progress report.
         */
        long coverProgress = 0;
        long videoProgress = 0;
        long totalSize = 0;
        private boolean coverFinished = false;
        private boolean videoFinished = false;
        private boolean failed = false;
        /**
         * Hold the first failure only; a later failure from the other half does not overwrite
         * them.
         */
        int errorCode = 0;
        String errorMessage = "";

        synchronized final boolean isCoverFinished() {
            return coverFinished;
        }

        synchronized final void setCoverFinished(boolean coverFinished) {
            this.coverFinished = true;
        }

        synchronized final boolean isVideoFinished() {
            return videoFinished;
        }

        synchronized final void setVideoFinished(boolean videoFinished) {
            this.videoFinished = true;
        }

        synchronized final boolean isFailed() {
            return failed;
        }

        synchronized final void setFailed(boolean failed) {
            this.failed = true;
        }
    }

    /**
     * The constructor releases Java ownership of the SWIG native object so it stays alive while
     * the native request is pending; done and fail take ownership back after delivering, so it can
     * be freed once it has fired.
     */
    abstract class CosParamCallback extends ICallbackWithCosParam {
        public CosParamCallback() {
            super();
            this.swigReleaseOwnership();
        }

        public abstract void onCosParamSuccess(IMCOSParam param);

        public abstract void onCosParamFailed(int errCode, String desc);

        @Override
        public void done(CosInitParam param) {
            QLog.d(TAG, 1, "IMCOSParamCallback cosappid: " + param.getCos_appid());
            // The native parameters are turned into an IMCOSParam on the callback thread, before
            // the result is posted to the main thread.
            final IMCOSParam cosParam = new IMCOSParam(param);
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    onCosParamSuccess(cosParam);
                    swigTakeOwnership();
                }
            });

        }

        @Override
        public void fail(final int errCode, final String desc) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Ownership is reclaimed only after the handler runs, so the callback object
                    // outlives its own delivery.
                    onCosParamFailed(errCode, desc);
                    swigTakeOwnership();
                }
            });
        }
    }

    /**
     * Applies the same ownership and main-thread posting pattern as CosParamCallback, for the
     * getUGCURL result.
     */
    abstract class UrlCallback extends ICallbackWithCosUrl {

        public UrlCallback() {
            super();
            this.swigReleaseOwnership();
        }

        public abstract void onUrlSuccess(CosUrlResult result);

        public abstract void onUrlFailed(int errCode, String desc);

        @Override
        public void done(final CosUrlResult urlResult) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // The native result object is handed to onUrlSuccess as is, and read there for
                    // the file id and URLs.
                    onUrlSuccess(urlResult);
                    swigTakeOwnership();
                }
            });
        }

        @Override
        public void fail(final int errCode, final String desc) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    onUrlFailed(errCode, desc);
                    swigTakeOwnership();
                }
            });
        }
    }
}
