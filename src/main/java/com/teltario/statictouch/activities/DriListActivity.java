/*
 * Lists the drillings of one test type, named by the "keyTestType" extra and read from files on a
 * background executor, and routes a tap by the "keyfromwhere" extra to a data viewer or to the
 * re-test flow. A long press loads the full drilling record into selectedDrilling before the
 * context menu offers upload, share or Word export. Upload is a chain of ActivityHandler messages:
 * sendDrilling with mode 1, then a status-1 reply stores the server id and sends 4, which shows
 * progress and sends every record with a 50 ms gap, and finally 6 dismisses the progress and
 * queries with mode 3. The handler and reply listener are registered with the shared UploadManager
 * in onResume and removed in onStop. Word export posts JSON to a report service and shares the
 * .doc file it returns.
 */
package com.teltario.statictouch.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.aspsine.swipetoloadlayout.OnLoadMoreListener;
import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.teltario.statictouch.R;
import com.teltario.statictouch.adapter.DrillingAdapter;
import com.teltario.statictouch.bean.CrossBoard;
import com.teltario.statictouch.bean.DoubleBridge;
import com.teltario.statictouch.bean.Drilling;
import com.teltario.statictouch.bean.SingleBridge;
import com.teltario.statictouch.bean.WordParamDoubleVo;
import com.teltario.statictouch.bean.WordParamSingleVo;
import com.teltario.statictouch.bean.uploadBean.Reply;
import com.teltario.statictouch.upload.MessageListener;
import com.teltario.statictouch.upload.NetworkState;
import com.teltario.statictouch.upload.UploadHelper;
import com.teltario.statictouch.upload.UploadManager;
import com.teltario.statictouch.util.FileHelper;
import com.teltario.statictouch.util.Logger;
import com.teltario.statictouch.util.ProgressDialogUtils;
import com.teltario.statictouch.util.TaskExecutor;
import com.teltario.statictouch.util.TimeUtils;
import com.google.gson.Gson;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.FileCallBack;
import com.zhy.http.okhttp.log.LoggerInterceptor;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;

/**
 * 钻孔的浏览界面 , 一个钻孔项目对应列表中的一个Item
 */
public class DriListActivity extends BaseActivity implements OnLoadMoreListener {
    private List<Drilling> drillings;
    private DrillingAdapter adapter;
    private SwipeToLoadLayout swipeLayout;
    private ListView listView;
    /**
     * Holds the activity only through a SoftReference; handleMessage drops any message that
     * arrives after the reference has been cleared.
     */
    private ActivityHandler handler = new ActivityHandler(new SoftReference<DriListActivity>(this));
    private int pageSize = 20;
    private String testType;   // 测试的类型:单桥,双桥,十字板
    private String fromWhere;  // 从哪里来的
    /**
     * Obtained from the UploadManager singleton in initConnection, which runs inside initData, so
     * it is set before onResume reads it.
     */
    private UploadManager uploadManager;
    private MessageListener replyListener;
    private Gson gson = new Gson();
    /**
     * Set in the long-press listener before the context menu appears, and read by the upload,
     * share and Word export actions and by the reply listener.
     */
    private Drilling selectedDrilling;  //长按时选中的钻孔
    /**
     * Stays -1 until a reply with status 1 arrives, and it is then passed to the record-sending
     * methods.
     */
    private Long currentZid = -1L;     //从服务器收到的钻孔的id

    /**
     * Built in onCreate after initData and installed into OkHttpUtils just before each Word export
     * request.
     */
    private OkHttpClient httpClient;


    /**
     * An interruption ends the pause early; the stack trace is printed and the caller carries on
     * with its next send.
     */
    private void sleepQuietly(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    private void shareFile(File target) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(target));
        intent.setType("*/*");
        startActivity(Intent.createChooser(intent, "share"));
    }

    /**
     * Runs off the UI thread and attaches selectedDrilling to each record before sending it, so
     * every record carries its drilling. Message 6 is sent even when the list is null or empty, so
     * the progress dialog is always dismissed and the result query always runs.
     */
    private void sendSingleBridges(final Long zid) {
        TaskExecutor.executor.execute(new Runnable() {
            @Override
            public void run() {
                List<SingleBridge> bridges = FileHelper.loadSingleBridges(selectedDrilling);
                if (bridges != null) {
                    int size = bridges.size();
                    for (int i = 0; i < size; i++) {
                        SingleBridge b = bridges.get(i);
                        b.setDrilling(selectedDrilling);
                        UploadHelper.sendSingleBridge(uploadManager, b);
                        sleepQuietly(50);
                    }
                }
                handler.sendEmptyMessage(6);
            }
        });
    }

    /**
     * A null array still opens the chooser, with an empty stream list.
     */
    private void shareFiles(File[] targets) {
        ArrayList<Uri> uris = new ArrayList<Uri>();
        if (targets != null) {
            for (File f : targets) {
                uris.add(Uri.fromFile(f));
            }
        }
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND_MULTIPLE);
        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        intent.setType("*/*");
        startActivity(Intent.createChooser(intent, "share"));
    }

    /**
     * Works like sendSingleBridges for double-bridge records, with the same 50 ms gap and a final
     * message 6.
     */
    private void sendDoubleBridges(final Long zid) {
        TaskExecutor.executor.execute(new Runnable() {
            @Override
            public void run() {
                List<DoubleBridge> bridges = FileHelper.loadDoubleBridges(selectedDrilling);
                if (bridges != null) {
                    int size = bridges.size();
                    for (int i = 0; i < size; i++) {
                        DoubleBridge b = bridges.get(i);
                        b.setDrilling(selectedDrilling);
                        UploadHelper.sendDoubleBridge(uploadManager, b);
                        sleepQuietly(50);
                    }
                }
                handler.sendEmptyMessage(6);
            }
        });
    }

    /**
     * Works like the bridge senders, except that cross-board records are serialised with the
     * shared Gson instance.
     */
    private void sendCrossBoards(final Long zid) {
        TaskExecutor.executor.execute(new Runnable() {
            @Override
            public void run() {
                List<CrossBoard> boards = FileHelper.loadAllCrossBoards(selectedDrilling);
                if (boards != null) {
                    int size = boards.size();
                    for (int i = 0; i < size; i++) {
                        CrossBoard c = boards.get(i);
                        c.setDrilling(selectedDrilling);
                        UploadHelper.sendCrossBoard(uploadManager, gson, c);
                        sleepQuietly(50);
                    }
                }
                handler.sendEmptyMessage(6);
            }
        });
    }

    /**
     * Appends to the list without clearing it, on the UI thread through message 1. An unknown or missing test type leaves list null,
     * and then no refresh message is sent.
     */
    private void loadDrillings(final int pageSize) {
        TaskExecutor.executor.execute(new Runnable() {
            @Override
            public void run() {
                List<Drilling> list = null;
                if ("单桥".equals(testType)) {
                    list = FileHelper.listSingleBridgeDrillings();
                } else if ("双桥".equals(testType)) {
                    list = FileHelper.listDoubleBridgeDrillings();
                } else if ("十字板".equals(testType)) {
                    list = FileHelper.listCrossBoardDrillings();
                }

                if (list != null) {
                    logInfo("mDris = " + list);
                    handler.obtainMessage(1, list).sendToTarget();
                }
            }
        });
    }

    private void initViews() {
        swipeLayout = (SwipeToLoadLayout) findViewById(R.id.swipeToLoadLayout);
        listView = (ListView) findViewById(R.id.swipe_target);

        swipeLayout.setOnLoadMoreListener(this);
        //把下拉刷新和上拉加载功能关闭
        swipeLayout.setRefreshEnabled(false);
        swipeLayout.setLoadMoreEnabled(false);

    }

    private void initData() {
        Intent intent = getIntent();
        // Both extras may be null; every comparison calls equals on the string constant, so a null
        // simply matches no branch.
        fromWhere = intent.getStringExtra("keyfromwhere");
        testType = intent.getStringExtra("keyTestType");
        drillings = new ArrayList<>();
        adapter = new DrillingAdapter(this, drillings);
        listView.setAdapter(adapter);

        // Called after the adapter is attached, because message 1 appends to drillings and
        // refreshes adapter.
        loadDrillings(pageSize);

        logInfo("mFromWhere = " + fromWhere);
        logInfo("mTestType = " + testType);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Drilling drilling = drillings.get(position);
                // Stamps the current test type onto the tapped drilling before it is passed on to
                // the next screen.
                drilling.setMTestMethod(testType);
                Intent intent = null;
                // For example, fromWhere "toviewdataactivity" with the cross-board type opens
                // DriDeepListActivity. Any combination not handled here leaves intent null, and
                // the tap does nothing.
                if ("toviewdataactivity".equals(fromWhere)) {
                    if ("单桥".equals(testType) || "双桥".equals(testType)) {
                        intent = new Intent(DriListActivity.this, ViewDataSingleAndDoubleBridgeActivity.class);
                    } else if ("十字板".equals(testType)) {
                        intent = new Intent(DriListActivity.this, DriDeepListActivity.class);
                    }
                } else if ("toagaintestactivity".equals(fromWhere)) {
                    // The re-test path tells BlueListActivity it came from here by passing
                    // "valuedrilistactivity".
                    intent = new Intent(DriListActivity.this, BlueListActivity.class);
                    intent.putExtra("keyfromwhere", "valuedrilistactivity");
                }
                if (intent != null) {
                    intent.putExtra("dringlling", drilling);
                    startActivity(intent);
                    //重复测试的逻辑,这个activity开启后就结束
                    if ("toagaintestactivity".equals(fromWhere)) {
                        finish();
                    }
                }
            }
        });

        initConnection();

        // Loads the full drilling record by project name and drill number from the file set of the
        // current test type. Returning false leaves the event unconsumed, so the context menu
        // registered below still opens. An unknown test type leaves selectedDrilling unchanged.
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                logInfo("position = " + position);
                Drilling drilling = drillings.get(position);
                if ("单桥".equals(testType)) {
                    selectedDrilling = FileHelper.loadSingleBridgeDrilling(drilling.getMProjectName(), drilling.getMDriNumber());
                } else if ("双桥".equals(testType)) {
                    selectedDrilling = FileHelper.loadDoubleBridgeDrilling(drilling.getMProjectName(), drilling.getMDriNumber());
                } else if ("十字板".equals(testType)) {
                    selectedDrilling = FileHelper.loadCrossBoardDrilling(drilling.getMProjectName(), drilling.getMDriNumber());
                } else {
                    return false;
                }
                return false;
            }
        });

        // The item ids 0, 1 and 2 are the cases that onContextItemSelected switches on.
        listView.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
            @Override
            public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
                logInfo("onCreateContextMenu");
                menu.setHeaderTitle("选择操作");
                menu.add(Menu.NONE, 0, Menu.NONE, "上传");
                menu.add(Menu.NONE, 1, Menu.NONE, "分享");
                menu.add(Menu.NONE, 2, Menu.NONE, "输出word");
            }
        });
    }

    private void initHttpClient() {
        // Read, write and connect timeouts are each 600 seconds, that is ten minutes, and this
        // client is used for both Word export requests.
        httpClient = new OkHttpClient.Builder()
                .addInterceptor(new LoggerInterceptor("TAG"))
                .readTimeout(600L, TimeUnit.SECONDS)
                .writeTimeout(600L, TimeUnit.SECONDS)
                .connectTimeout(600L, TimeUnit.SECONDS)
                .build();
    }

    private void initConnection() {
        uploadManager = UploadManager.getInstance();
        // Handles the server's JSON reply to sendDrilling. Status 1 means success, status 0
        // carries an error description to message 5, and any other status is ignored.
        replyListener = new MessageListener() {
            @Override
            public void onMessage(String msg) {
                logInfo("上传收到的回复msg:" + msg);
                Reply reply = gson.fromJson(msg, Reply.class);
                int status = reply.getStatus();
                if (status == 1) { // 上传成功:
                    //获取到钻孔上传的Id
                    currentZid = reply.getZid();
                    // The server id is written into the drilling before the export, so the saved
                    // parameter file carries that id.
                    selectedDrilling.setId(currentZid);
                    //保存为文件模式,备用
                    File parentDir;
                    if ("单桥".equals(testType)) {
                        parentDir = FileHelper.getSingleBridgeParamDir();
                        // The codes 8 and 7 are the handler cases that log failure and success of
                        // the save.
                        FileHelper.exportDrillingInfoAsync(selectedDrilling, parentDir, handler, 8, 7);
                    } else if ("双桥".equals(testType)) {
                        parentDir = FileHelper.getDoubleBridgeParamDir();
                        FileHelper.exportDrillingInfoAsync(selectedDrilling, parentDir, handler, 8, 7);
                    } else if ("十字板".equals(testType)) {
                        parentDir = FileHelper.getCrossBoardParamDir();
                        FileHelper.exportDrillingInfoAsync(selectedDrilling, parentDir, handler, 8, 7);
                    }
                    // Sent right after the asynchronous export starts, not after it finishes, so
                    // sending the records can overlap the export.
                    handler.sendEmptyMessage(4);
                } else if (status == 0) { //服务器发生了异常
                    logInfo("服务器发生了异常");
                    Message message = handler.obtainMessage(5, reply.getErrorDesc());
                    handler.sendMessage(message);
                }
            }
        };
    }

    private void exportWord() {
        // 先删除掉Word文件夹里以前的Word文件
        FileHelper.deleteFilesRecursively(FileHelper.getWordDir().getAbsolutePath());
        if ("单桥".equals(testType)) {
            exportSingleBridgeWord();
        } else if ("双桥".equals(testType)) {
            exportDoubleBridgeWord();
        } else if ("十字板".equals(testType)) {
            showToast("不支持十字版导出word");
        }
    }

    /**
     * Checks run in order: a selected drilling, its data file, then at least one double-bridge
     * record. Each failure shows a toast and sends no request. The data file's last-modified time
     * becomes the test day in the request.
     */
    private void exportDoubleBridgeWord() {
        if (selectedDrilling == null) {
            showToast("该钻孔为空");
            return;
        }
        File file = FileHelper.findDrillingFile(FileHelper.getDoubleBridgeDir(), selectedDrilling);
        if (file == null) {
            showToast("没有找到该钻孔测试数据文件");
            return;
        }
        List<DoubleBridge> bridges = FileHelper.loadDoubleBridges(selectedDrilling);
        if (bridges == null || bridges.isEmpty()) {
            showToast("该钻孔没有测试数据");
        } else {
            Drilling drilling = FileHelper.loadDoubleBridgeDrilling(selectedDrilling.getMProjectName(), selectedDrilling.getMDriNumber());
            WordParamDoubleVo vo = new WordParamDoubleVo();
            vo.setDrilling(drilling);
            vo.setDoubleBridges(bridges);
            vo.setTestDay(TimeUtils.formatDate(file.lastModified()));
            ProgressDialogUtils.showProgress(this, "正在处理...");

            File parentDir = FileHelper.getWordDir();
            // Installs the long-timeout client into the shared OkHttpUtils before the request is
            // built.
            OkHttpUtils.initClient(httpClient);
            OkHttpUtils.postString()
                    .url(System.getProperty("statictouch.report.url", "http://reports.example/static_touch_word_web") + "/word/double_bridge")
                    .content(gson.toJson(vo))
                    .mediaType(MediaType.parse("application/json; charset=utf-8"))
                    .build()
                    .execute(new FileCallBack(parentDir.getAbsolutePath(),
                            selectedDrilling.getMProjectName() + "---" + selectedDrilling.getMDriNumber() + ".doc") {

                        @Override
                        public void onResponse(File responseFile, int id) {
                            // Both callbacks dismiss the progress dialog first, so it closes on
                            // success and on failure alike.
                            ProgressDialogUtils.dismissProgress();
                            if (responseFile == null) {
                                showToast("生成word失败,responseFile == null");
                            } else {
                                Logger.logDebug(logTag, responseFile.getAbsolutePath());
                                shareFile(responseFile);
                            }
                        }

                        @Override
                        public void onError(Call call, Exception e, int id) {
                            ProgressDialogUtils.dismissProgress();
                            showToast("生成word失败,异常信息 = " + e);
                        }
                    });
        }
    }

    /**
     * Mirrors exportDoubleBridgeWord with single-bridge records and the single_bridge path; the
     * same checks and file naming apply.
     */
    private void exportSingleBridgeWord() {
        if (selectedDrilling == null) {
            showToast("该钻孔为空");
            return;
        }
        File file = FileHelper.findDrillingFile(FileHelper.getSingleBridgeDir(), selectedDrilling);
        if (file == null) {
            showToast("没有找到该钻孔测试数据文件");
            return;
        }
        List<SingleBridge> bridges = FileHelper.loadSingleBridges(selectedDrilling);
        if (bridges == null || bridges.isEmpty()) {
            showToast("该钻孔没有测试数据");
        } else {
            Drilling drilling = FileHelper.loadSingleBridgeDrilling(selectedDrilling.getMProjectName(), selectedDrilling.getMDriNumber());
            WordParamSingleVo vo = new WordParamSingleVo();
            vo.setDrilling(drilling);
            vo.setSingleBridges(bridges);
            vo.setTestDay(TimeUtils.formatDate(file.lastModified()));
            ProgressDialogUtils.showProgress(this, "正在处理...");

            File parentDir = FileHelper.getWordDir();
            OkHttpUtils.initClient(httpClient);
            OkHttpUtils.postString()
                    .url(System.getProperty("statictouch.report.url", "http://reports.example/static_touch_word_web") + "/word/single_bridge")
                    .content(gson.toJson(vo))
                    .mediaType(MediaType.parse("application/json; charset=utf-8"))
                    .build()
                    .execute(new FileCallBack(parentDir.getAbsolutePath(),
                            selectedDrilling.getMProjectName() + "---" + selectedDrilling.getMDriNumber() + ".doc") {

                        @Override
                        public void onResponse(File responseFile, int id) {
                            ProgressDialogUtils.dismissProgress();
                            if (responseFile == null) {
                                showToast("生成word失败,responseFile == null");
                            } else {
                                Logger.logDebug(logTag, responseFile.getAbsolutePath());
                                shareFile(responseFile);
                            }
                        }

                        @Override
                        public void onError(Call call, Exception e, int id) {
                            ProgressDialogUtils.dismissProgress();
                            showToast("生成word失败,异常信息: " + e);
                        }
                    });
        }
    }


    /**
     * Single- and double-bridge drillings share one data file each, while a cross-board drilling
     * shares every file listed for it. A null file or array shares nothing and shows no message.
     */
    private void shareResult() {
        File file;
        if ("单桥".equals(testType)) {
            if (selectedDrilling == null) {
                showToast("该钻孔为空");
                return;
            }
            file = FileHelper.getSingleBridgeFile(selectedDrilling);
            if (file != null) {
                shareFile(file);
            }
        } else if ("双桥".equals(testType)) {
            if (selectedDrilling == null) {
                showToast("该钻孔为空");
                return;
            }
            file = FileHelper.getDoubleBridgeFile(selectedDrilling);
            if (file != null) {
                shareFile(file);
            }
        } else if ("十字板".equals(testType)) {
            File[] files = FileHelper.listCrossBoardFiles(selectedDrilling);
            if (files != null) {
                shareFiles(files);
            }
        }
    }

    /**
     * NetworkState.connected is set by handler cases 2 and 3. Mode 1 starts the upload, and the
     * result comes back through replyListener.
     */
    private void uploadData() {
        if (!NetworkState.connected) {
            showToast("没有网络，无法上传");
        } else if (selectedDrilling == null) {
            showToast("无法查询到该钻孔的参数信息");
        } else {
            UploadHelper.sendDrilling(uploadManager, gson, selectedDrilling, 1);
        }
    }

    /**
     * Uses the id stored from the most recent status-1 reply.
     */
    private void sendBridgesByType() {
        if ("单桥".equals(testType)) {
            sendSingleBridges(currentZid);
        } else if ("双桥".equals(testType)) {
            sendDoubleBridges(currentZid);
        } else if ("十字板".equals(testType)) {
            sendCrossBoards(currentZid);
        }
    }

    private void queryUploadResult() {
        // Mode 3 is sent for the same drilling once every record has been sent.
        UploadHelper.sendDrilling(uploadManager, gson, selectedDrilling, 3);
    }


    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Ids 0 to 2 come from the context menu built in initData; any other id only falls through
        // to the superclass.
        switch (item.getItemId()) {
            case 0:
                uploadData();
                break;
            case 1:
                shareResult();
                break;
            case 2:
                exportWord();
                break;
            default:
                break;
        }
        return super.onContextItemSelected(item);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_dri_list);
        setTitleById(R.string.dri_list);
        initViews();
        // initData runs initConnection, so uploadManager and replyListener exist before onResume
        // registers them.
        initData();
        initHttpClient();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    @Override
    protected void onResume() {
        super.onResume();
        // 当上次连接失败,需要手动重连时,在Activity回到前台时重新连接:
        if (NetworkState.busy) {
            // updateConnectionStatus is a BaseActivity method and runs only while
            // NetworkState.busy is set.
            updateConnectionStatus();
        }

        // Tags 2 and 3 are the same numbers as the handler cases that set NetworkState.connected
        // to true and to false.
        uploadManager.setSuccessTag(2);
        uploadManager.setFailTag(3);
        // 添加处理器
        if (!uploadManager.containsHandler(handler)) {
            uploadManager.addHandler(handler);
        }

        // 添加响应回调
        if (!uploadManager.containsListener(replyListener)) {
            uploadManager.addListener(replyListener);
        }
    }

    @Override
    protected void onStop() {
        // Removing both here means the shared manager holds neither the handler nor the listener
        // while the activity is stopped; onResume adds them back.
        super.onStop();
        // 移除处理器
        uploadManager.removeHandler(handler);
        // 移除响应回调
        uploadManager.removeListener(replyListener);
    }

    @Override
    public void onLoadMore() {

    }

    private static class ActivityHandler extends Handler {

        private SoftReference<DriListActivity> activityRef;

        public ActivityHandler(SoftReference<DriListActivity> activity) {
            this.activityRef = activity;
        }

        @Override
        public void handleMessage(Message msg) {
            // A cleared reference means the activity is gone, so the message is dropped.
            DriListActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            switch (msg.what) {
                case 1:
                    // Appends rather than replaces, so calling loadDrillings again would add the
                    // same drillings twice.
                    activity.drillings.addAll((List<Drilling>) msg.obj);
                    activity.adapter.notifyDataSetChanged();
                    activity.swipeLayout.setLoadingMore(false);
                    break;
                case 2:
                    activity.showToast("获取会话成功");
                    NetworkState.connected = true;
                    break;
                case 3:
                    activity.showToast("连接服务器超时.....");
                    NetworkState.connected = false;
                    break;
                case 4:
                    // The non-cancelable progress dialog stays up until message 6 dismisses it
                    // after the last record is sent.
                    ProgressDialogUtils.showProgressNotCancelable(activity, "正在上传...");
                    activity.sendBridgesByType();
                    break;
                case 5:
                    activity.showToast("发送上传指令失败：" + msg.obj);
                    break;
                case 6:
                    //上传完成后,先查询一下情况:
                    activity.showToast("上传完成");
                    ProgressDialogUtils.dismissProgress();
                    // Chains the mode-3 query right after the sending thread finishes, which ends
                    // the upload sequence.
                    activity.queryUploadResult();
                    break;
                case 7:
                    activity.logInfo("保存钻孔数据成功");

                    break;
                case 8:
                    activity.logInfo("保存钻孔数据失败");
                    break;
                default:
                    break;
            }
        }
    }

}
