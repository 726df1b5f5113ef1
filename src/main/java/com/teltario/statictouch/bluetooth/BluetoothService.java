/*
 * Pairs a BluetoothConnection with a queue and a SendThread so callers can submit commands without
 * blocking on the link. The constructor connects on the calling thread, then starts the thread,
 * which sends queued commands in order and hands each reply to the callback. disconnect closes the
 * link and stops the thread.
 */
package com.teltario.statictouch.bluetooth;

import android.bluetooth.BluetoothDevice;

import java.util.concurrent.LinkedBlockingQueue;

public class BluetoothService {
    private ConnectionListener listener;
    private BluetoothConnection connection;
    private SendThread sendThread;
    private ResponseCallback callback;

    /** 待发送的命令队列 */
    private LinkedBlockingQueue<String> commandQueue;

    /**
     * Blocks until the connect attempt ends; the send thread starts even if it failed.
     */
    public BluetoothService(BluetoothDevice device, ConnectionListener listener, ResponseCallback callback) {
        this.listener = listener;
        this.callback = callback;
        this.commandQueue = new LinkedBlockingQueue<>();
        this.connection = new BluetoothConnection(device, listener);
        connect();
        sendThread = new SendThread(connection, commandQueue, callback);
        sendThread.start();
    }

    /** 连接 */
    public void connect(){
        connection.connect();
    }

    /** 将命令发送到队列中 */
    public void sendCommand(String command){
        try {
            // The queue is unbounded, so put returns at once and only fails on interruption.
            commandQueue.put(command);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    public void disconnect(){
        connection.disconnect();
        // Clears the flag and wakes a thread blocked in take(), so it ends.
        sendThread.terminate();
    }
}
