/*
 * Base fragment that records screen metrics, a per-class log tag and the context in onCreate, and
 * offers toast, log and server-connectivity helpers built on them. On resume, when
 * NetworkState.busy is set, it registers a shared connectivity receiver, which onDestroy
 * unregisters. updateConnectionStatus copies UploadManager's connection state into
 * NetworkState.connected and shows the result.
 */
package com.teltario.statictouch.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.widget.Toast;

import com.teltario.statictouch.upload.NetworkState;
import com.teltario.statictouch.receiver.NetworkReceiverHolder;
import com.teltario.statictouch.upload.UploadManager;
import com.teltario.statictouch.util.Logger;

/**
 * Fragment的基类。将常用函数放入此类中
 */
public class BaseFragment extends Fragment {

    /** 屏幕宽高像素 */
    protected int screenWidth;
    protected int screenHeight;

    /** 屏幕密度 */
    protected float screenDensity;

    /**
     * Holds the receiver registered in onResume so onDestroy can unregister it; stays null if busy
     * was never set at resume.
     */
    private BroadcastReceiver connectivityReceiver;

    /** 当前类名，用作日志标签 */
    protected String tag;

    /** 上下文 */
    protected Context context;

    /** 更新连接状态 */
    protected void updateConnectionStatus() {
        // The one check both updates the shared NetworkState.connected flag and picks the toast
        // text.
        String text;
        if(isServerConnected()){
            NetworkState.connected = true;
            text = "连接服务器成功";
        } else {
            NetworkState.connected = false;
            text = "连接服务器超时";
        }

        showToast(text);
    }

    /** 输出调试信息 */
    protected void logMessage(String message){
        Logger.logDebug(tag, message);
    }

    /** 输出Toast */
    protected void showToast(String text){
        // Uses the context stored in onCreate, so these helpers only work after onCreate has run.
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    protected boolean isServerConnected() {
        return UploadManager.getInstance().isConnected();
    }

    /** 初始化屏幕参数、类名与上下文 */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        /** 首先保存displayMetrics， 该对象包含密度与分辨率 */
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();

        // 获取屏幕宽高
        this.screenWidth = displayMetrics.widthPixels;
        this.screenHeight = displayMetrics.heightPixels;

        // 获取屏幕密度
        this.screenDensity = displayMetrics.density;

        // getClass returns the runtime subclass, so each screen logs under its own name.
        this.tag = getClass().getSimpleName();

        this.context = getContext();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // 销毁时注销广播接收者
        if(connectivityReceiver != null){
            try{
                // Unregistering throws if the receiver is not registered on this context; the
                // error is logged instead of crashing.
                context.unregisterReceiver(connectivityReceiver);
            } catch(Exception e) {
                Logger.logError(tag, e.toString());
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // 需要时注册广播接收者，监听网络连接状态
        if(NetworkState.busy) {
            IntentFilter filter = new IntentFilter();
            filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            connectivityReceiver = NetworkReceiverHolder.getInstance().getReceiver();
            context.registerReceiver(connectivityReceiver, filter);
        }
    }

}
