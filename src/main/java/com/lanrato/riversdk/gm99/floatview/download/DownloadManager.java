/*
 * Singleton that pre-fetches the float view icons. download builds one task for each icon that has
 * both a name and a URL, registers every task in QueueManager, and then starts them on
 * DownloadThreadPoolManager. Completion means the queue is empty: checkFinished fires the
 * FinishCallback once and clears it, and isDownloadSuccess then reports whether any task gave up.
 */
package com.lanrato.riversdk.gm99.floatview.download;

import android.content.Context;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.StringVerifyUtil;
import com.lanrato.riversdk.gm99.floatview.download.model.DownloadInfo;
import com.lanrato.riversdk.gm99.floatview.download.model.DownloadTask;
import com.lanrato.riversdk.gm99.floatview.model.FunctionInfo;
import com.lanrato.riversdk.gm99.floatview.model.MenuFunctionInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Pre-fetches the logo and menu icons into Glide's cache and reports once every one has either
 * succeeded or used up its attempts.
 */
public class DownloadManager {

    public static final String TAG = "DownloadManager";

    /**
     * volatile lets the double-checked locking in getInstance publish a fully built instance.
     */
    private static volatile DownloadManager instance = null;

    private final DownloadThreadPoolManager mThreadPoolManager = new DownloadThreadPoolManager();
    private final QueueManager mQueueManager = new QueueManager();
    private FinishCallback mFinishCallback;
    /**
     * Reset to true by each download call and set to false as soon as any task runs out of
     * attempts.
     */
    private boolean mSuccessFlag = true;

    private DownloadManager() {
    }

    public static DownloadManager getInstance() {
        if (instance == null) {
            synchronized (DownloadManager.class) {
                if (instance == null) {
                    instance = new DownloadManager();
                }
            }
        }
        return instance;
    }

    public synchronized void download(final Context context, FunctionInfo functionInfo, FinishCallback callback) {
        // A new call replaces the callback of an earlier call that has not finished, so only the
        // latest caller is told when loading ends.
        mFinishCallback = callback;
        mSuccessFlag = true;
        List<DownloadTask> tasks = new ArrayList<>();
        addTask(tasks, "sdk_icon", functionInfo.getSdk_icon());
        if (functionInfo.getFunction_lists() != null) {
            for (MenuFunctionInfo info : functionInfo.getFunction_lists()) {
                addTask(tasks, info.getFUNCTION_NAME(), info.getFUNCTION_ICON());
            }
        }
        // Nothing to fetch: finished at once.
        checkFinished();
        // Every task is already in the queue before any of them starts, so a task that finishes
        // early cannot see an empty queue while others are still unregistered.
        for (final DownloadTask task : tasks) {
            task.execute(context, mThreadPoolManager, mQueueManager, new DownloadTask.DownloadCallback() {
                @Override
                public void onSuccess() {
                    // Removing the task before checkFinished lets the last success see the empty
                    // queue and fire the callback.
                    mQueueManager.remove(task);
                    checkFinished();
                }

                @Override
                public void onFailure() {
                    // Still queued: attempts are left, so run it again. Otherwise the task has
                    // given up and removed itself.
                    if (mQueueManager.contains(task)) {
                        // The retry reuses this same callback, so retries go on until the task
                        // leaves the queue.
                        task.execute(context, mThreadPoolManager, mQueueManager, this);
                    } else {
                        mSuccessFlag = false;
                        checkFinished();
                    }
                }
            });
        }
    }

    /**
     * An entry with an empty name or URL is skipped instead of failing the whole batch.
     */
    private void addTask(List<DownloadTask> tasks, String name, String url) {
        if (StringVerifyUtil.isNotEmpty(name) && StringVerifyUtil.isNotEmpty(url)) {
            DownloadTask task = new DownloadTask(new DownloadInfo(url, name));
            mQueueManager.add(task);
            tasks.add(task);
        }
    }

    private synchronized void checkFinished() {
        if (mQueueManager.isEmpty() && mFinishCallback != null) {
            LogHelper.i(TAG, "download finished success = " + mSuccessFlag);
            // The field is cleared before the call, so a later checkFinished from a late success
            // or failure cannot fire it a second time.
            FinishCallback callback = mFinishCallback;
            mFinishCallback = null;
            callback.onFinished();
        }
    }

    public boolean isDownloadSuccess() {
        return mSuccessFlag;
    }

    public interface FinishCallback {
        void onFinished();
    }
}
