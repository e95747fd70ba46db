/*
 * Wraps one image download as a Runnable run by a DownloadThreadPoolManager, with a QueueManager
 * holding pending tasks. Each execute() call either finishes the task, when success is already
 * recorded or the retry limit is reached, by tearing it down, removing it from the queue and
 * notifying the callback, or submits one more attempt. An attempt increments the retry counter
 * before fetching, so the counter counts attempts started. Attempt outcomes go to the callback
 * given to the most recent execute().
 */
package com.lanrato.riversdk.gm99.floatview.download.model;

import android.app.Activity;
import android.content.Context;

import com.bumptech.glide.Glide;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.CommonUtils;
import com.lanrato.riversdk.common.utils.StringVerifyUtil;
import com.lanrato.riversdk.gm99.floatview.download.DownloadThreadPoolManager;
import com.lanrato.riversdk.gm99.floatview.download.QueueManager;

import java.io.File;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * One image download through Glide, attempted at most MAX_RETRY_TIMES times over repeated
 * execute() calls. After destory() the getters return 0, false or null.
 */
public class DownloadTask {

    public static final String TAG = "DownloadTask";

    public static final String FILE_DIR_NAME = "RIVER_SDK_FLOAT_VIEW";

    /**
     * Example: execute at count 0 runs attempt one (count becomes 1); after a failure, execute at
     * 1 runs attempt two (count 2); the next execute sees 2 and reports onFailure, so at most two
     * downloads are tried.
     */
    public static final int MAX_RETRY_TIMES = 2;

    private Context mContext;

    /**
     * Incremented by the Runnable at the start of each attempt, not when it ends.
     */
    private AtomicInteger mRetryTimes = new AtomicInteger(0);

    /**
     * Set true when an attempt starts and back to false only after a successful download.
     */
    private AtomicBoolean mIsRunning = new AtomicBoolean(false);

    private AtomicBoolean mIsSuccess = new AtomicBoolean(false);

    private DownloadInfo mDownloadInfo;

    /**
     * Built lazily by runTask and reused for every attempt of this task.
     */
    private Runnable mTask = null;

    private DownloadCallback mCallback;

    private DownloadThreadPoolManager mDownloadThreadPoolManager = null;
    private QueueManager mQueueManager = null;

    public DownloadTask(DownloadInfo info) {
        mDownloadInfo = info;
    }

    public void execute(Activity activity, DownloadThreadPoolManager manager, QueueManager queueManager) {
        execute(activity, manager, queueManager, null);
    }

    /**
     * If the context, manager or queue manager is null nothing happens and the callback is never
     * called; otherwise they are stored for download() and the finishing branches.
     */
    public void execute(Context context, DownloadThreadPoolManager manager, QueueManager queueManager, DownloadCallback callback) {
        if (context != null && manager != null && queueManager != null) {
            LogHelper.i(TAG, "execute task isSuccess = " + isSuccess() + " retryTimes = " + mRetryTimes);
            mContext = context;
            mCallback = callback;
            mDownloadThreadPoolManager = manager;
            mQueueManager = queueManager;

            // A task that already succeeded is finished here, so its callback receives onSuccess
            // again even if the attempt itself already reported it.
            if (isSuccess()) {
                destory();
                mQueueManager.remove(this);

                if (callback != null) {
                    callback.onSuccess();
                }
            } else {
                // Equality with MAX_RETRY_TIMES works because each attempt adds exactly one,
                // stepping 0, 1, 2.
                if (getRetryTimes() == MAX_RETRY_TIMES) {
                    destory();
                    mQueueManager.remove(this);

                    if (callback != null) {
                        callback.onFailure();
                    }
                    return;
                }

                runTask();
            }
        }
    }

    private void runTask() {
        if (mTask == null) {
            mTask = new Runnable() {
                @Override
                public void run() {
                    if (mIsRunning != null) {
                        mIsRunning.set(true);
                    }

                    if (mRetryTimes != null) {
                        mRetryTimes.getAndIncrement();
                    }

                    download();
                }
            };
        }
        // Hands the task object itself to the pool manager; its Runnable is reachable through
        // getTask().
        mDownloadThreadPoolManager.runTask(this);
    }

    private void download() {
        LogHelper.i(TAG, "download downloadInfo = " + (mDownloadInfo == null ? "null" : mDownloadInfo.toString()));
        // With no info, or an empty filename or url, no download is tried and no callback fires,
        // though the retry count was already incremented.
        if (mDownloadInfo != null && StringVerifyUtil.isNotEmpty(mDownloadInfo.getFilename()) && StringVerifyUtil.isNotEmpty(mDownloadInfo.getUrl())) {
            boolean isSuccess = false;
            try {
                // Integer.MIN_VALUE keeps the original image size
                File target = Glide.with(mContext)
                        .load(mDownloadInfo.getUrl())
                        .downloadOnly(Integer.MIN_VALUE, Integer.MIN_VALUE)
                        .get();

                if (target != null) {
                    isSuccess = true;
                }
            } catch (Exception e) {
                LogHelper.e(TAG, "download[url=" + mDownloadInfo.getUrl()
                        + " name=" + mDownloadInfo.getFilename() + "] error = " + e);
                e.printStackTrace();
            } finally {
                if (isSuccess) {
                    LogHelper.i(TAG, "download[url=" + mDownloadInfo.getUrl()
                            + " name=" + mDownloadInfo.getFilename() + "] success!");
                    // 保存成功下载的任务信息
                    if (mIsSuccess != null) {
                        mIsSuccess.set(true);
                    }

                    if (mIsRunning != null) {
                        mIsRunning.set(false);
                    }

                    if (mCallback != null) {
                        mCallback.onSuccess();
                    }
                } else {
                    // Only the callback is told; whether to retry is decided by the next execute()
                    // call from the retry count.
                    LogHelper.i(TAG, "download[url=" + mDownloadInfo.getUrl()
                            + " name=" + mDownloadInfo.getFilename() + "] fail!");
                    if (mCallback != null) {
                        mCallback.onFailure();
                    }
                }
            }
        }

    }

    public Runnable getTask() {
        return mTask;
    }

    public int getRetryTimes() {
        return mRetryTimes == null ? 0 : mRetryTimes.get();
    }

    public boolean isRunning() {
        return mIsRunning == null ? false : mIsRunning.get();
    }

    public boolean isSuccess() {
        return mIsSuccess == null ? false : mIsSuccess.get();
    }

    public DownloadInfo getDownloadInfo() {
        return mDownloadInfo;
    }


    private String getFilePath(Context context) {
        File file = CommonUtils.getInternalCacheDirectory(mContext, FILE_DIR_NAME);
        if (file != null) {
            return file.getAbsolutePath();
        }

        return "/sdcard/riversdk/floatview/";
    }

    /**
     * Drops the Runnable and counters; execute() calls this just before removing the task from the
     * queue, so a finished task is not run again.
     */
    public void destory() {
        mTask = null;
        mRetryTimes = null;
        mIsSuccess = null;
        mIsRunning = null;
    }

    /**
     * onSuccess and onFailure come from the pool thread for an attempt's result, or from the
     * thread that called execute() when the task is finished there.
     */
    public interface DownloadCallback {
        void onSuccess();

        void onFailure();
    }
}
