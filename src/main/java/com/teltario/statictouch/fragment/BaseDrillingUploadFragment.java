/*
 * Holds the upload manager, the current drilling and a Gson instance for fragments that send a
 * drilling record to the server through UploadHelper. When the fragment is destroyed, it sends the
 * drilling once more with commandDesc 3, but only if a drilling is set and the shared
 * NetworkState.connected flag is true.
 */
package com.teltario.statictouch.fragment;

import com.teltario.statictouch.bean.Drilling;
import com.teltario.statictouch.upload.MessageListener;
import com.teltario.statictouch.upload.NetworkState;
import com.teltario.statictouch.upload.UploadHelper;
import com.teltario.statictouch.upload.UploadManager;
import com.google.gson.Gson;

public class BaseDrillingUploadFragment extends BaseFragment {
  protected UploadManager uploadManager;
  protected MessageListener replyListener;
  protected Drilling drilling;
  protected Gson gson = new Gson();

  /** 保存钻孔对象到服务器 */
  protected void saveDrilling(Drilling drilling) {
    // commandDesc 3: the test is paused or stopped.
    saveDrilling(drilling, 3);
  }

  // The number is the upload commandDesc: 1 enter test, 2 start, 3 pause/stop.
  protected void saveDrilling(Drilling drilling, int commandDesc) {
    UploadHelper.sendDrilling(uploadManager, gson, drilling, commandDesc);
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // The pause/stop upload is skipped when no drilling was loaded or when no session was ever
    // reported, because only the upload handler's success message sets this static flag.
    if(drilling != null && NetworkState.connected) {
      saveDrilling(drilling);
    }

  }
}
