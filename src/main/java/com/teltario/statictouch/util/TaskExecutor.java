package com.teltario.statictouch.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 后台任务执行器
 */
public class TaskExecutor {

    /**
     * One worker runs the app's background work in the order it was queued, so rows appended to a
     * data file, and the loads and uploads around them, never overtake one another.
     */
    public static final ExecutorService executor = Executors.newSingleThreadExecutor();

    /**
     * UploadManager's connect, which can block for its 10 s timeout, runs here so that it never
     * holds up the work queued on executor.
     */
    public static final ExecutorService connectExecutor = Executors.newSingleThreadExecutor();
}
