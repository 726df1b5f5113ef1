/*
 * Wraps one RFCOMM socket to a single Bluetooth device and exchanges text lines over it. connect
 * opens the socket, wraps its streams in a buffered reader and writer, sets the connected flag and
 * notifies the listener. sendMessage and readLine use those streams, and an I/O failure in them or
 * in connect goes to disconnect, which closes everything, clears the flag and reports the loss to
 * the listener. readLine relies on connect having created the reader first.
 */
package com.teltario.statictouch.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import com.teltario.statictouch.util.Logger;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.UUID;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 蓝牙连接
 */
public class BluetoothConnection {

    /** 当前与服务器通信的Socket */
    private BluetoothSocket socket;
    /**
     * Created only in connect, after the socket has connected; disconnect closes them but leaves
     * the references set.
     */
    private BufferedReader reader;
    private BufferedWriter writer;

    /** 通信的Socket对应的蓝牙对象 */
    private BluetoothDevice device;

    /** 连接监听器 */
    private ConnectionListener listener;

    /** 连接标志，若已经连接，则为true,否则为false */
    private boolean connected = false;

    /** 数据接收缓冲区 */
    private byte[] buffer = new byte[1024*50];

    /** 一次接收到的数据包大小 */
    private int byteCount = 0;

    /** 是否自动重连 */
    private boolean autoReconnect = true;
    private Lock lock;

    /**
     * Only stores its arguments; no socket exists until connect is called.
     */
    public BluetoothConnection(BluetoothDevice device, ConnectionListener listener){
        this.device = device;
        lock = new ReentrantLock();
        this.listener = listener;
    }

    /**
     * 从Socket读取一行数据
     * @return 读取到的数据，读取失败时断开连接并返回空字符串
     */
    public String readLine(){
        // Blocks until a full line arrives; BufferedReader returns null at end of stream, while an
        // IOException disconnects and yields an empty string instead.
        try {
            return reader.readLine();
        } catch (IOException e) {
            e.printStackTrace();
            disconnect();
            return "";
        }
    }

    /** 向Socket写入数据 */
    public void sendMessage(String message){
            // When not connected the message is dropped with only a debug log, so the caller gets
            // no error.
            if(!connected){
                Logger.logDebug("BluetoothCommunication", "BluetoothCommunication连接未建立");
                return;
            }

            // 向Socket写入数据
            try {
                // The writer is buffered, so flush is what pushes the bytes onto the socket before
                // the caller waits for a reply.
                writer.write(message);
                writer.flush();
            } catch (IOException e) {
                Logger.logError("BluetoothCommunication", "消息未发出去.....");
                e.printStackTrace();
                disconnect();
            }
    }

    public void connect(){
            if(connected){
                Logger.logDebug("BluetoothCommunication", "已经连接上了，请不要重复连接");
                return;
            }

            // 首先创建Socket
            try {
                // Creating the socket does not open the link; socket.connect below does that.
                socket = device.createInsecureRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
            } catch (IOException e) {
                Logger.logDebug("BluetoothCommunication", "创建mSocket失败");
                e.printStackTrace();
                // disconnect also fires onDisconnected, so a failed attempt reports a disconnect
                // even though onConnected never fired.
                disconnect();
                return;
            }

            // 与服务器建立连接
            try {
                // Blocks the calling thread until the link is up or the attempt fails.
                socket.connect();

                // 获得Socket的输入和输出流
                InputStream inputStream = socket.getInputStream();
                OutputStream outputStream = socket.getOutputStream();
                reader = new BufferedReader(new InputStreamReader(inputStream));
                writer = new BufferedWriter(new OutputStreamWriter(outputStream));
                // Set only after both streams exist, so sendMessage never sees connected with a
                // null writer.
                connected = true;
                listener.onConnected();
            } catch (IOException e) {
                Logger.logDebug("BluetoothCommunication", "mSocket连接失败");
                e.printStackTrace();
                disconnect();
            }
    }

    /** 断开Socket */
    public void disconnect(){
            // Each close is null-checked because disconnect can run from a failed connect before
            // the streams exist; an exception from one close skips the closes after it.
            try {
                if(reader != null)
                    reader.close();
                if (writer != null)
                    writer.close();
                if(socket != null)
                    socket.close();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // Runs whether or not closing failed, and on every call, so repeated disconnects
                // notify the listener each time.
                connected = false;
                listener.onDisconnected("蓝牙连接丢失");
            }
    }
}
