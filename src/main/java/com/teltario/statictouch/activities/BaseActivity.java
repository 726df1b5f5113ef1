/*
 * Base screen that wraps each subclass's layout in a shared title bar and content area, and tracks
 * screen size and whether the upload server is reachable. onCreate must run before any other
 * helper, because it looks up the title, back button and content views that those helpers use.
 * Subclasses add their own layout through setContentLayout or addContentView. While the global
 * NetworkState.busy flag is set, onResume registers a connectivity receiver taken from
 * NetworkReceiverHolder, and onDestroy unregisters it. updateConnectionStatus asks UploadManager
 * whether it is connected, stores the answer in NetworkState.connected and shows a toast.
 */
package com.teltario.statictouch.activities;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.teltario.statictouch.R;
import com.teltario.statictouch.callbacks.CompleteListener;
import com.teltario.statictouch.receiver.NetworkReceiverHolder;
import com.teltario.statictouch.upload.NetworkState;
import com.teltario.statictouch.upload.UploadManager;
import com.teltario.statictouch.util.Logger;

public class BaseActivity extends AppCompatActivity {

    /**
     * Set in onCreate to the runtime subclass's simple name, so each screen logs under its own
     * tag; it is null until then.
     */
    protected String logTag; // TAG

    private TextView titleView;    //标题
    private ImageView backButton;  //返回按钮
    private RelativeLayout titleLayout;  //标题栏布局
    private LinearLayout contentLayout; // 内容布局

    protected int screenWidth; //屏幕宽度
    protected int screenHeight;  //屏幕高度
    protected float density;   //密度
    protected BroadcastReceiver receiver; //网络接收器

    /**
     * When non-null, the back button calls this instead of finishing the activity.
     */
    private CompleteListener backListener; //返回时监听

    /**
     * 向字类的布局中添加view
     *
     * @param view
     */
    protected void addContentView(View view) {
        // contentLayout is only assigned in onCreate, so calling this earlier throws a
        // NullPointerException.
        contentLayout.addView(view);
    }

    /**
     * 启动Activity
     *
     * @param targetActivity 需要跳转的activity
     */
    protected void openActivity(Class targetActivity) {
        Intent targetIntent = new Intent(this, targetActivity);
        startActivity(targetIntent);
    }

    /**
     * 设置标题
     */
    protected void setTitleText(String titleText) {
        titleView.setText(titleText);
    }

    /**
     * 设置不同的内容布局
     */
    protected void setContentLayout(int layoutId) {
        // Inflating against contentLayout with attachToRoot false applies the layout's root
        // layout_ attributes as LinearLayout params without attaching the view. addContentView
        // then attaches it once; passing true would attach it here, and the second addView would
        // throw because the view already has a parent.
        View contentView = LayoutInflater.from(this).inflate(layoutId, contentLayout, false);
        addContentView(contentView);
    }

    /**
     * 打印日志
     */
    protected void logInfo(String info) {
        Logger.logDebug(logTag, info);
    }

    /**
     * 弹出文本
     */
    protected void showToast(String text) {
        Toast.makeText(this,text,Toast.LENGTH_SHORT).show();
    }

    /**
     * 以id的形式设置标题
     * @param strId id
     */
    protected void setTitleById(int strId){
        setTitleText(getString(strId));
    }


    /**
     * Writes the result into the global NetworkState.connected flag before showing a toast, so
     * other code reading that flag sees the latest check. The toast says either that the server
     * connection succeeded or that it timed out.
     */
    protected void updateConnectionStatus() {

        boolean connected = isServerConnected();
        String message = "";
        if (connected) {
            NetworkState.connected = true;
            message = "连接服务器成功";
        } else {
            NetworkState.connected = false;
            message = "连接服务器超时";
        }

        showToast(message);

    }

    protected void hideTitleBar() {

        titleLayout.setVisibility(View.GONE);

    }
    protected void hideBackButton(){
        backButton.setVisibility(View.GONE);
    }


    protected boolean isServerConnected() {

        return UploadManager.getInstance().isConnected();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must come before setContentView, or the framework throws. The
        // support action bar is also hidden because activity_base supplies its own title bar.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getSupportActionBar().hide();
        setContentView(R.layout.activity_base);

        //初始化布局
        titleLayout = (RelativeLayout) findViewById(R.id.re_layout_title);
        contentLayout = (LinearLayout) findViewById(R.id.ll_content);
        backButton = (ImageView) findViewById(R.id.img_back);
        titleView = (TextView) findViewById(R.id.text_title);
        // The back button runs backListener when one is set; otherwise it simply finishes the
        // activity.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(backListener != null){
                    backListener.onComplete();
                }else{
                    finish();
                }
            }
        });

        logTag = this.getClass().getSimpleName();

        // Values are in raw pixels. density converts them to dp: a screenWidth of 1080 with
        // density 3.0 is 360 dp.
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();

        screenWidth = displayMetrics.widthPixels;
        screenHeight = displayMetrics.heightPixels;
        density = displayMetrics.density;

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 注销监听网络状态的广播接收器，放在onDestroy()方法中完成
        if (receiver != null) {
            try {
                unregisterReceiver(receiver);

            } catch (Exception e) {

                // 注销广播接收器可能会出现in receiver that is not
                // registered，未处理可能会出现程序闪退。
                Logger.logError(logTag, e.toString());
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 当前状态为"busy"，则监听网络的变化
        if (NetworkState.busy) {
            // 注册一个监听网络状态的广播接收器
            IntentFilter filter = new IntentFilter();
            filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            receiver = NetworkReceiverHolder.getInstance().getReceiver();
            registerReceiver(receiver, filter);
        }
    }

}
