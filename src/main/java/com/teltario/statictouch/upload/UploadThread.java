/*
 * Drains the manager's message queue on its own thread, handing each non-empty string to
 * sendMessage until quit. ConnectTask starts a new one for each session, and disconnect stops it.
 */
package com.teltario.statictouch.upload;

import java.util.concurrent.LinkedBlockingQueue;

import com.teltario.statictouch.util.Logger;
import com.teltario.statictouch.util.NumberFormatUtils;

public class UploadThread extends Thread {

    private volatile boolean stopped = false;

    private UploadManager manager;

    private LinkedBlockingQueue<String> messageQueue;

    /**
     * Only the two-argument constructor sets the manager and queue that run needs.
     */
    public UploadThread() {
    }

    public UploadThread(UploadManager manager, LinkedBlockingQueue<String> messageQueue) {
        this.manager = manager;
        this.messageQueue = messageQueue;
    }

    public void quit() {
        stopped = true;
    }

    @Override
    public void run() {
        String s;
        while (!stopped) {
            // poll does not wait: an empty queue yields null, which the check below skips, and the
            // loop tries again at once.
            s = messageQueue.poll();
            if (NumberFormatUtils.isNullOrEmpty(s)) {
                continue;
            }
            try {
                manager.sendMessage(s);
                Logger.logDebug("UpLoadThread", "UpLoadThread : s = " + s);
            } catch (Exception e) {
                e.printStackTrace();
                Logger.logDebug("UpLoadThread", "UpLoadThread : e = " + e.toString());
            }
        }
    }
}
