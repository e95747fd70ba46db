package com.lanrato.riversdk.gm99.floatview.download;

import com.lanrato.riversdk.gm99.floatview.download.model.DownloadTask;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs download tasks on worker threads, since a Glide download blocks until the file is cached.
 */
public class DownloadThreadPoolManager {

    private static final int POOL_SIZE = 3;

    private final ExecutorService mExecutor = Executors.newFixedThreadPool(POOL_SIZE);

    public void runTask(DownloadTask task) {
        if (task != null && task.getTask() != null) {
            mExecutor.execute(task.getTask());
        }
    }
}
