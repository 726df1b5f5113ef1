/*
 * Writes a "_" heartbeat through UploadManager every 5 seconds until quit. UploadHandler filters
 * out the server's "_" replies, and sendMessage drops writes while disconnected.
 */
package com.teltario.statictouch.upload;

public class HeartbeatThread extends Thread {

    private volatile boolean stopped;
    private UploadManager manager;

    public HeartbeatThread() {
        manager = UploadManager.getInstance();
    }

    public void quit() {
        stopped = true;

    }

    @Override
    public void run() {
        while (!stopped) {
            manager.sendMessage("_");
            try {
                Thread.sleep(5 * 1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }
}
