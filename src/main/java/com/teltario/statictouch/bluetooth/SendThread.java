/*
 * Worker that handles commands strictly one at a time: take one from the queue, write it, block
 * for one reply line, then pass both to the callback. The volatile running flag lets terminate,
 * called from another thread, be seen by the loop.
 */
package com.teltario.statictouch.bluetooth;

import com.teltario.statictouch.util.Logger;

import java.util.concurrent.LinkedBlockingQueue;

public class SendThread extends Thread {
    private BluetoothConnection connection;
    private LinkedBlockingQueue<String> commandQueue;
    private ResponseCallback callback;

    private volatile boolean running = true;

    public SendThread(BluetoothConnection connection, LinkedBlockingQueue<String> commandQueue, ResponseCallback callback){
        this.commandQueue = commandQueue;
        this.connection = connection;
        this.callback = callback;
    }

    /**
     * Request and reply are paired by reading exactly one line per command; if the read fails the
     * callback still runs, with an empty reply.
     */
    private void sendCommand(String cmd){
        connection.sendMessage(cmd);
        String result = connection.readLine();
        Logger.logDebug("BluetoothSendThread", "BluetoothSendThread ...sendCommand.... result = " + result);
        callback.onResponse(cmd,result);
    }

    public void terminate(){
        running = false;
        interrupt();
    }

    @Override
    public void run() {
        // Checked between commands; terminate interrupts a take() that waits on an empty queue.
        while (running){
            String command = null;
            try {
                // Blocks while the queue is empty; on interrupt command stays null and the loop
                // rechecks running.
                command = commandQueue.take();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            if(command != null){
                // Catching Exception keeps the loop alive when the connection or callback throws.
                try
                {
                    sendCommand(command);
                } catch (Exception e) {
                    e.printStackTrace();
                    Logger.logError("BluetoothSendThread", "BluetoothSendThread...sendCommand...." + e);
                }

            }
        }
        Logger.logDebug("BluetoothSendThread", "发送线程BluetoothSendThread退出");
    }
}
