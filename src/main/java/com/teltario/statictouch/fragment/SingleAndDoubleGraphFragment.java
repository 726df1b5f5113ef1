/*
 * Graphs a drilling's single-bridge or double-bridge test rows and uploads them to the server. Row
 * lists arrive on the main thread through two EventBus subscribers, which keep the list, scale the
 * graph to the largest values and mark the last row as the current point. From onResume to onStop,
 * the fragment registers UploadStatusHandler and a reply listener with the upload manager. Tapping
 * upload after a session is reported sends the drilling with commandDesc 1. A status-1 reply
 * stores the returned zid and posts message 3, and the handler then shows progress and starts a
 * background loop that sends each row 100 ms apart, then posts message 5 to close the progress.
 */
package com.teltario.statictouch.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.teltario.statictouch.R;
import com.teltario.statictouch.bean.DoubleBridge;
import com.teltario.statictouch.bean.SingleBridge;
import com.teltario.statictouch.bean.uploadBean.Reply;
import com.teltario.statictouch.upload.ConnectState;
import com.teltario.statictouch.upload.MessageListener;
import com.teltario.statictouch.upload.NetworkState;
import com.teltario.statictouch.upload.UploadHelper;
import com.teltario.statictouch.util.Logger;
import com.teltario.statictouch.util.ProgressDialogUtils;
import com.teltario.statictouch.util.TaskExecutor;
import com.teltario.statictouch.widget.SingleAndDoubleTestGraphView;

import java.lang.ref.SoftReference;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SingleAndDoubleGraphFragment extends BaseDrillingFragment implements View.OnClickListener {
  private Button uploadButton;
  private SingleAndDoubleTestGraphView graphView;
  /**
   * The handler class is static and reaches the fragment only through a SoftReference, so queued
   * messages do not hold the fragment themselves; once the reference is cleared, messages are
   * dropped.
   */
  private UploadStatusHandler handler = new UploadStatusHandler(new SoftReference<>(this));
  /**
   * Only handler messages 1 and 2 change this state, and onClick refuses uploads while it is
   * CONNECTING or CONNECT_ERROR.
   */
  private ConnectState connectionState = ConnectState.CONNECTING;
  /**
   * A status-1 reply carries the drilling's zid: it is kept on the drilling, and message 3 starts
   * sending the rows under it.
   */
  private MessageListener replyListener = new MessageListener() {
    @Override
    public void onMessage(String message) {
      Reply reply = gson.fromJson(message, Reply.class);
      // A reply with any other status is ignored, so no rows are sent and no progress dialog is
      // shown.
      if (reply.getStatus() == 1) {
        drilling.setId(reply.getZid());
        handler.sendEmptyMessage(3);
      }
    }
  };

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View rootView = inflater.inflate(R.layout.fragment_see_data_graph_single_and_double, container, false);

    graphView = (SingleAndDoubleTestGraphView) rootView.findViewById(R.id.test_graph_view);
    uploadButton = (Button) rootView.findViewById(R.id.btn_upload);
    // 获取钻孔对象
    drilling = getArguments().getParcelable("dringlling");
    uploadButton.setOnClickListener(this);

    loadData();
    return rootView;
  }

  /**
   * Blocks the calling thread; it is called only from the upload task on the executor. An
   * interrupt is printed and simply ends the wait early.
   */
  private void pause(long millis) {
    try {
      Thread.sleep(millis);
    } catch (InterruptedException e) {
      e.printStackTrace();
    }
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onGetDoubleData(List<DoubleBridge> doubleBridges) {
    if (doubleBridges == null) {
      return;
    }
    // A null or empty list returns here, before Collections.max, which needs at least one element.
    if(doubleBridges.size() == 0) return;
    if(!(doubleBridges.get(0) instanceof DoubleBridge)) {
      return;
    }
    Logger.logDebug(tag, "收到的doubleBridges = " + doubleBridges.toString());
    // The same list object is kept so that startUpload can send these rows later.
    this.doubleBridges = doubleBridges;

    // 求最大深度
    DoubleBridge dbMaxDeep = Collections.max(doubleBridges, new Comparator<DoubleBridge>() {
      @Override
      public int compare(DoubleBridge o1, DoubleBridge o2) {
        return (int) (o1.getDeep() * 100 - o2.getDeep() * 100);
      }
    });

    // 求最大锥尖阻力
    DoubleBridge dbMaxTip = Collections.max(doubleBridges, new Comparator<DoubleBridge>() {
      @Override
      public int compare(DoubleBridge o1, DoubleBridge o2) {
        return (int) (o1.getTipPressure() * 100 - o2.getTipPressure() * 100);
      }
    });

    // 求最大侧壁阻力
    DoubleBridge dbMaxSideWall = Collections.max(doubleBridges, new Comparator<DoubleBridge>() {
      @Override
      public int compare(DoubleBridge o1, DoubleBridge o2) {
        return (int) (o1.getSideWallPressure() * 100 - o2.getSideWallPressure() * 100);
      }
    });

    // 设置绘图最大区域
    graphView.setMaxDeep(dbMaxDeep.getDeep());
    graphView.setMaxTipPressure(dbMaxTip.getTipPressure());
    graphView.setMaxSideWallPressure(dbMaxSideWall.getSideWallPressure());

    graphView.setmDoubleBridges(doubleBridges);

    // 最后一个点
    DoubleBridge doubleBridge = doubleBridges.get(doubleBridges.size() - 1);
    graphView.setmCurrentDeep(doubleBridge.getDeep());
    graphView.setmCurrentTipP(doubleBridge.getTipPressure());
    graphView.setmCurrentSideWallP(doubleBridge.getSideWallPressure());
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onGetSingleData(List<SingleBridge> singleBridges) {
    if (singleBridges == null) return;
    if(singleBridges.size() == 0) return;
    if(!(singleBridges.get(0) instanceof SingleBridge)) return;
    // Single-bridge rows carry no side-wall pressure, so this handler sets no side-wall maximum or
    // current value.
    this.singleBridges = singleBridges;

    // 求最大深度
    SingleBridge sbMaxDeep = Collections.max(singleBridges, new Comparator<SingleBridge>() {
      @Override
      public int compare(SingleBridge o1, SingleBridge o2) {
        return (int) (o1.getDeep() * 100 - o2.getDeep() * 100);
      }
    });
    Logger.logDebug(tag, "sbMaxDeep = " + sbMaxDeep.getDeep());
    graphView.setMaxDeep(sbMaxDeep.getDeep());

    // 求最大锥尖阻力
    SingleBridge sbMaxTip = Collections.max(singleBridges, new Comparator<SingleBridge>() {
      @Override
      public int compare(SingleBridge o1, SingleBridge o2) {
        return (int) (o1.getTipPressure() * 100 - o2.getTipPressure() * 100);
      }
    });
    Logger.logDebug(tag, "sbMaxTip = " + sbMaxDeep.getTipPressure());
    graphView.setMaxTipPressure(sbMaxTip.getTipPressure());

    graphView.setmSingleBridges(singleBridges);
    // 最后一个点
    SingleBridge singleBridge = singleBridges.get(singleBridges.size() - 1);
    graphView.setmCurrentDeep(singleBridge.getDeep());
    graphView.setmCurrentTipP(singleBridge.getTipPressure());
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.btn_upload: // 上传按钮
        // A tap while connecting, or after a failed connection, only shows a toast and sends
        // nothing.
        if(connectionState == ConnectState.CONNECTING) {
          showToast("连接中，请稍后...");
          return;
        }
        if(connectionState == ConnectState.CONNECT_ERROR) {
          showToast("和服务器的连接失败");
          return;
        }
        // commandDesc 1 announces the drilling; rows are sent only after the server's status-1
        // reply reaches replyListener and message 3 arrives.
        UploadHelper.sendDrilling(uploadManager, gson, drilling, 1);
        break;
    }
  }

  @Override
  public void onResume() {
    super.onResume();
    // Messages 1 and 2 of UploadStatusHandler report the session; a session already open counts as 1.
    uploadManager.setSuccessTag(1);
    uploadManager.setFailTag(2);
    // The handler and the listener stay registered from here until onStop, so status messages and
    // replies reach this fragment only while it is started.
    uploadManager.addHandler(handler);
    uploadManager.addListener(replyListener);
    if (isServerConnected()) {
      handler.sendEmptyMessage(1);
    }
  }

  @Override
  public void onStop() {
    super.onStop();
    // Unregistering both here stops the manager from posting status messages or replies to this
    // fragment while it is not shown.
    uploadManager.removeHandler(handler);
    uploadManager.removeListener(replyListener);
  }

  // 上传数据到服务器的记状态的handler
  private static class UploadStatusHandler extends Handler{
    private SoftReference<SingleAndDoubleGraphFragment> owner;

    public UploadStatusHandler(SoftReference<SingleAndDoubleGraphFragment> owner) {
      this.owner = owner;
    }

    @Override
    public void handleMessage(Message msg) {
      super.handleMessage(msg);

      // If the fragment has been collected, get returns null and the message is ignored.
      SingleAndDoubleGraphFragment fragment = this.owner.get();
      if(fragment == null) {
        return;
      }
      switch (msg.what) {
        case 1: // 连接成功
          fragment.showToast("获取会话成功");
          fragment.connectionState = ConnectState.CONNECTED;
          // NetworkState.connected is a shared static flag. BaseDrillingUploadFragment.onDestroy sends
          // the drilling to the server only while it is true.
          NetworkState.connected = true;
          break;
        case 2: // 连接失败
          fragment.showToast("连接服务器超时.....");
          fragment.connectionState = ConnectState.CONNECT_ERROR;
          return;

        case 3: // 开始上传
          // Progress is shown on the main thread before the background send starts.
          ProgressDialogUtils.showProgress(fragment.context, "正在上传...");
          fragment.startUpload();
          break;

        // Message 4 is accepted and does nothing.
        case 4:
          break;

        case 5: // 上传数据成功
          fragment.showToast("上传完成");
          ProgressDialogUtils.dismissProgress();
          break;
      }

    }
  }



  // 开始上传数据
  private void startUpload() {
    // 发送数据
    TaskExecutor.executor.execute(new Runnable() {
      @Override
      public void run() {
        // The drilling's test method chooses which stored list is sent; for each choice the loop
        // below sends that list's rows in order.
        String testMethod = drilling.getMTestMethod();
        // 单桥数据
        if ("单桥".equals(testMethod)) {
          if (singleBridges == null || singleBridges.size() <= 0) {
            handler.sendEmptyMessage(5);
            return;
          }
          // Rows go one at a time with a 100 ms pause between them, so 50 rows take at least about
          // 5 seconds before message 5 is posted.
          for (int i = 0; i < singleBridges.size(); i++) {
            SingleBridge singleBridge = singleBridges.get(i);
            // Each row gets the drilling, whose id is sent as the row's zid; this changes the
            // shared list element itself.
            singleBridge.setDrilling(drilling);
            UploadHelper.sendSingleBridge(uploadManager, singleBridge);
            pause(100);
          }
        }
        // 双桥数据
        else if ("双桥".equals(testMethod)) {
          if (doubleBridges == null || doubleBridges.size() <= 0) {
            handler.sendEmptyMessage(5);
            return;
          }
          // Double-bridge rows are sent the same way: the drilling is attached to each row, and
          // each send is followed by a 100 ms pause.
          for (int i = 0; i < doubleBridges.size(); i++) {
            DoubleBridge doubleBridge = doubleBridges.get(i);
            doubleBridge.setDrilling(drilling);
            UploadHelper.sendDoubleBridge(uploadManager, doubleBridge);
            pause(100);
          }
        } else {
          // The early returns here and above also send message 5, so the progress of message 3
          // is always dismissed.
          handler.sendEmptyMessage(5);
          return;
        }
        // 给主线程发消息
        handler.sendEmptyMessage(5);
      }
    });
  }


}
