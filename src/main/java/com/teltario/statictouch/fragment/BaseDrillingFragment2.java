package com.teltario.statictouch.fragment;

import com.teltario.statictouch.bean.Drilling;
import com.teltario.statictouch.upload.MessageListener;
import com.teltario.statictouch.upload.NetworkState;
import com.teltario.statictouch.upload.UploadHelper;
import com.teltario.statictouch.upload.UploadManager;
import com.google.gson.Gson;

public class BaseDrillingFragment2 extends BaseFragment {
  protected UploadManager dataStore;
  protected MessageListener session;
  protected Drilling drilling;
  protected Gson gson = new Gson();

  /** 保存钻孔对象到服务器 */
  protected void saveDrilling(Drilling drilling) {
    // Three retries are the default; use saveDrillingRetries for another count.
    saveDrillingRetries(drilling, 3);
  }

  // 默认重连3次
  protected void saveDrillingRetries(Drilling drilling, int retries) {
    UploadHelper.sendDrilling(dataStore, gson, drilling, retries);
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // The drilling is sent only when one is set and the shared connected flag is true.
    if(drilling != null && NetworkState.connected) {
      saveDrilling(drilling);
    }

  }
}
