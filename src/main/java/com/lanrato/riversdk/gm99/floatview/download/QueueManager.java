package com.lanrato.riversdk.gm99.floatview.download;

import com.lanrato.riversdk.gm99.floatview.download.model.DownloadTask;

import java.util.ArrayList;
import java.util.List;

/**
 * Tasks not yet finished: a task stays here while it is pending or being retried, and leaves it
 * when it succeeds or runs out of attempts.
 */
public class QueueManager {

    private final List<DownloadTask> mTasks = new ArrayList<>();

    public synchronized void add(DownloadTask task) {
        mTasks.add(task);
    }

    public synchronized boolean remove(DownloadTask task) {
        return mTasks.remove(task);
    }

    public synchronized boolean contains(DownloadTask task) {
        return mTasks.contains(task);
    }

    public synchronized boolean isEmpty() {
        return mTasks.isEmpty();
    }
}
