package com.teltario.statictouch.upload;

public class ReconnectThread extends Thread {

    private volatile boolean stopped = false;

    private UploadManager manager;

    public void quit() {
        stopped = true;
    }

    public ReconnectThread(){

    }

    public void setManager(UploadManager manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        // Each attempt waits a minute first, so the first connect call comes 60 s after start. An
        // interrupt only cuts the wait short, and a quit during the wait makes no more attempts.
        while (!stopped) {
            try {
                Thread.sleep(60 * 1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            if (!stopped) {
                manager.connect();
            }
        }
    }
}
