/*
 * Holds the current drilling record and loads its stored test results off the calling thread,
 * choosing the loader by the record's test method. Non-empty results are posted on the default
 * EventBus for subscribers. Single and double bridge lists are also kept in fields. The fragment
 * registers with EventBus in onCreate and unregisters in onDestroy, so it receives events only
 * between the two.
 */
package com.teltario.statictouch.fragment;

import android.os.Bundle;

import com.teltario.statictouch.bean.CrossBoard;
import com.teltario.statictouch.bean.DoubleBridge;
import com.teltario.statictouch.bean.Drilling;
import com.teltario.statictouch.bean.SingleBridge;
import com.teltario.statictouch.upload.UploadManager;
import com.teltario.statictouch.util.FileHelper;
import com.teltario.statictouch.util.Logger;
import com.teltario.statictouch.util.TaskExecutor;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

import com.google.gson.Gson;

public class BaseDrillingFragment extends BaseFragment {

    /**
     * Must be set before loadData runs; if it is null, loadData shows a notice and loads nothing.
     */
    protected Drilling drilling;

    /**
     * Written by loadData from the worker task. A list stays null until its test method has been
     * loaded, and it is not cleared when a different method is loaded.
     */
    protected List<SingleBridge> singleBridges;
    protected List<DoubleBridge> doubleBridges;

    /**
     * Depth and soil type serve only as filters when loading cross board results.
     */
    protected float deep;
    protected String soilType;

    protected UploadManager uploadManager = UploadManager.getInstance();
    // google提供的json解析类
    protected Gson gson = new Gson();

    /**
     * 加载当前钻孔对应的试验数据
     */
    protected void loadData() {
        if (drilling == null) {
            showToast("没有查找到该钻孔的参数数据");
            logMessage("没有查找到该钻孔的参数数据");
            return;
        }

        // File reads run on the shared executor. The drilling field is read again inside the task,
        // so changing it before the task runs changes what gets loaded.
        TaskExecutor.executor.execute(new Runnable() {
            @Override
            public void run() {
                // 加载对应的测试数据
                // 单桥、双桥、十字板
                if ("单桥".equals(drilling.getMTestMethod())) {
                    List<SingleBridge> singleBridges = FileHelper.loadSingleBridges(drilling);

                    BaseDrillingFragment.this.singleBridges = singleBridges;

                    // A null or empty list is not posted, so subscribers never receive an empty
                    // result.
                    if (singleBridges != null && singleBridges.size() > 0) {
                        EventBus.getDefault().post(singleBridges);
                        Logger.logDebug(tag, "singleBridges= " + singleBridges.toString());
                    }
                } else if ("双桥".equals(drilling.getMTestMethod())) {

                    List<DoubleBridge> doubleBridges = FileHelper.loadDoubleBridges(drilling);

                    BaseDrillingFragment.this.doubleBridges = doubleBridges;

                    if (doubleBridges != null && doubleBridges.size() > 0) {
                        EventBus.getDefault().post(doubleBridges);
                        Logger.logDebug(tag, "doulbeBridges= " + doubleBridges.toString());
                    }

                } else if ("十字板".equals(drilling.getMTestMethod())) {
                    // Cross board results are filtered by the deep and soilType fields. They are
                    // posted but not kept in a field.
                    List<CrossBoard> crossBoards = FileHelper.loadCrossBoards(drilling, deep, soilType);
                    if (crossBoards != null && crossBoards.size() > 0) {
                        EventBus.getDefault().post(crossBoards);

                        Logger.logDebug(tag, "crossBoards= " + crossBoards.toString());
                    }
                }
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering here and unregistering in onDestroy limits event delivery to the span
        // between the two lifecycle calls.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        EventBus.getDefault().unregister(this);
    }
}
