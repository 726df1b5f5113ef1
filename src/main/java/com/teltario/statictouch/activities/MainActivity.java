/*
 * Runs the main menu. A three-column grid of nine entries opens the debug, probe, parameter,
 * alarm, data, photo, retest and about screens, and the "enter test" entry starts the test flow.
 * That flow loads the latest drilling from local files and shows its parameters in a dialog. It
 * can then clear earlier test data, queue an upload JSON on the UploadManager and open
 * BlueListActivity. Server replies arrive through responseCallback, and connection and save
 * results through the static MessageHandler; both are registered in onResume and removed in
 * onStop. The static NetworkState flags decide whether the flow waits for the server reply or goes
 * on offline.
 */
package com.teltario.statictouch.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.teltario.statictouch.R;
import com.teltario.statictouch.adapter.SelectableListAdapter;
import com.teltario.statictouch.bean.DoubleBridge;
import com.teltario.statictouch.bean.Drilling;
import com.teltario.statictouch.bean.SingleBridge;
import com.teltario.statictouch.bean.uploadBean.DrillingUpload;
import com.teltario.statictouch.bean.uploadBean.Reply;
import com.teltario.statictouch.callbacks.ItemClickListener;
import com.teltario.statictouch.upload.MessageListener;
import com.teltario.statictouch.upload.NetworkState;
import com.teltario.statictouch.upload.UploadHelper;
import com.teltario.statictouch.upload.UploadManager;
import com.teltario.statictouch.util.FileHelper;
import com.teltario.statictouch.util.NumberFormatUtils;
import com.teltario.statictouch.util.TimeUtils;
import com.google.gson.Gson;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MainActivity extends BaseActivity {
    /**
     * Carries results from the upload listener, the connection tags and the file export back to
     * this activity; it holds only a soft reference to the activity.
     */
    private MessageHandler messageHandler;
    private UploadManager uploadManager;
    private RecyclerView recyclerView;
    /**
     * Current drilling. showParamDialog replaces it with the full record for its test method,
     * responseCallback gives it the server id, and MessageHandler launches the device list with
     * it.
     */
    private Drilling drilling;
    /**
     * Server-assigned id from the last status-1 reply; -1 until such a reply arrives.
     */
    private Long drillingId = -1L;
    private Gson gson;
    /**
     * Set by takePhoto and read back in onActivityResult to tell the media scanner which file was
     * written.
     */
    private File photoFile;
    private String dcimDir;

    /**
     * Time in milliseconds of the last back press that showed the exit toast; 0 means there has
     * been none yet.
     */
    private long lastBackPressTime;
    /**
     * 服务器响应结果监听器
     * 用以收到回复后保存drilling到本地
     */
    private MessageListener responseCallback = new MessageListener() {
        @Override
        public void onMessage(String msg) {
            logInfo("上传收到的回复信息msg = " + msg);
            Reply reply = gson.fromJson(msg, Reply.class);
            // Status 1 means the server accepted the drilling: its zid becomes the drilling id,
            // the drilling is exported to the parameter directory of its test method, and the
            // device list is opened through the handler. Status 0 sends the error description to
            // the handler. Any other status is ignored.
            int status = reply.getStatus();
            if (status == 1) {
                drillingId = reply.getZid();
                drilling.setId(drillingId);
                String testMethod = drilling.getMTestMethod();
                // Export runs asynchronously and reports TAG_SAVE_FAIL or TAG_SAVE_SUCCESS to
                // messageHandler. A test method outside the three known ones is not exported, but
                // the launch message below is still sent.
                if ("单桥".equals(testMethod)) {
                    FileHelper.exportDrillingInfoAsync(drilling, FileHelper.getSingleBridgeParamDir(), messageHandler, MessageHandler.TAG_SAVE_FAIL, MessageHandler.TAG_SAVE_SUCCESS);
                } else if ("双桥".equals(testMethod)) {
                    FileHelper.exportDrillingInfoAsync(drilling, FileHelper.getDoubleBridgeParamDir(), messageHandler, MessageHandler.TAG_SAVE_FAIL, MessageHandler.TAG_SAVE_SUCCESS);
                } else if ("十字板".equals(testMethod)) {
                    FileHelper.exportDrillingInfoAsync(drilling, FileHelper.getCrossBoardParamDir(), messageHandler, MessageHandler.TAG_SAVE_FAIL, MessageHandler.TAG_SAVE_SUCCESS);
                }
                // The launch goes through the handler, so BlueListActivity is started from
                // handleMessage with activity.drilling, which now carries the new id.
                messageHandler.sendEmptyMessage(MessageHandler.TAG_SUCCESS_TO_ENTER_TEST);
            } else if (status == 0) {
                messageHandler.sendMessage(messageHandler.obtainMessage(MessageHandler.TAG_FAIL_TO_ENTER_TEST, reply.getErrorDesc()));
            }
        }
    };

    /**
     * Opens the Bluetooth device list in enter-test mode, passing the drilling under the extra key
     * "dringlling".
     */
    private void launchBlueList(Drilling drilling) {
        Intent intent = new Intent(this, BlueListActivity.class);
        intent.putExtra("keyfromwhere", "entertest");
        intent.putExtra("dringlling", drilling);
        startActivity(intent);
    }

    /**
     * 构建上传的json
     *
     * @param drilling 待上传的钻孔信息
     */
    private String buildUploadJson(Drilling drilling) {
        logInfo("drilling.getmDeviceNum() = " + drilling.getmDeviceNum());
        DrillingUpload drillingUpload = new DrillingUpload();
        fillUpload(drillingUpload, drilling);
        // Gson serializes this map as the upload command: type 0, commandDesc 1, testMethod 0, 1
        // or 2 for single bridge, double bridge or cross board, and the DrillingUpload under data.
        // Example: a double-bridge drilling yields type=0, commandDesc=1, testMethod=1 and data.
        // An unrecognized method string leaves testMethod out of the map.
        Map<String, Object> map = new HashMap<>();
        map.put("type", 0);
        map.put("commandDesc", 1);
        // The method is read from the filled DrillingUpload, not from the drilling, so the mapping
        // depends on what UploadHelper copied into it.
        String testMethod = drillingUpload.getmTestMethod();
        int testMethodInt = 0;
        if ("单桥".equals(testMethod)) {
            testMethodInt = 0;
            map.put("testMethod", testMethodInt);
        } else if ("双桥".equals(testMethod)) {
            testMethodInt = 1;
            map.put("testMethod", testMethodInt);
        } else if ("十字板".equals(testMethod)) {
            testMethodInt = 2;
            map.put("testMethod", testMethodInt);
        }
        map.put("data", drillingUpload);
        String json = gson.toJson(map);
        logInfo("result = " + json);
        return json;
    }

    /**
     * 初始化网络组件
     */
    private void initSocket() {
        // The success and fail tags are the MessageHandler codes the upload manager uses to report
        // a connect success or timeout. onResume sets them again and registers the handler that
        // receives them.
        uploadManager = UploadManager.getInstance();
        // 连接结果监听
        uploadManager.setSuccessTag(MessageHandler.TAG_CONNECT_SUCCESS);
        uploadManager.setFailTag(MessageHandler.TAG_CONNECT_TIMEOUT);
    }

    /**
     * 提示是否使用离线模式
     */
    private void showTimeoutDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
        builder.setTitle("提示");
        builder.setMessage("连接服务器超时，是否使用无网模式？");
        builder.setPositiveButton("是", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Choosing yes switches to offline mode by clearing NetworkState.connected. The
                // confirm handlers then queue the upload and open the device list at once, instead
                // of waiting for a server reply.
                NetworkState.connected = false;
                showParamDialog();
            }
        });
        builder.setNegativeButton("否", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    private void takePhoto() {
        if (!FileHelper.isExternalStorageMounted()) {
            showToast("您的手机没有SD卡");
            return;
        }
        // DCIM目录路径
        dcimDir = Environment.getExternalStorageDirectory() + File.separator + Environment.DIRECTORY_DCIM;
        // 照片文件
        photoFile = new File(dcimDir, TimeUtils.getTimestampSuffix() + ".jpg");
        // The photo goes to a timestamp-named JPEG in the public DCIM directory. Request code 1 is
        // what onActivityResult matches to confirm the save.
        Uri imageUri = Uri.fromFile(photoFile);
        Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        startActivityForResult(openCameraIntent, 1);
    }

    /**
     * 显示参数对话框，在对话框中可以进行“开始测试”和“参数修改”
     */
    private void showParamDialog() {
        View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_dri_params, null);
        TextView textProjectName = (TextView) dialogView.findViewById(R.id.text_project_name);
        TextView textDriNumber = (TextView) dialogView.findViewById(R.id.text_drilling_number);
        TextView textTestMethod = (TextView) dialogView.findViewById(R.id.text_test_method);
        TextView textProbeNumber = (TextView) dialogView.findViewById(R.id.text_probe_number);
        TextView textProbePs = (TextView) dialogView.findViewById(R.id.text_probe_ps);
        TextView textProbeQc = (TextView) dialogView.findViewById(R.id.text_probe_qc);
        TextView textProbeFs = (TextView) dialogView.findViewById(R.id.text_probe_fs);
        TextView textProbeShearStress = (TextView) dialogView.findViewById(R.id.text_probe_cross_board);
        LinearLayout llPS = (LinearLayout) dialogView.findViewById(R.id.ll_ps);
        LinearLayout llQC = (LinearLayout) dialogView.findViewById(R.id.ll_qc);
        LinearLayout llFS = (LinearLayout) dialogView.findViewById(R.id.ll_fs);
        LinearLayout llCrossBoard = (LinearLayout) dialogView.findViewById(R.id.ll_cross_board);
        Button btnConfirm = (Button) dialogView.findViewById(R.id.btn_confirm);
        Button btnChangeParams = (Button) dialogView.findViewById(R.id.btn_change);
        // With no saved latest drilling, the dialog is never shown and the user is sent to
        // parameter settings instead.
        drilling = FileHelper.loadLatestDrilling();
        if (drilling == null) { // 没有最近孔位，则去设置参数
            openActivity(ParamSettingActivity.class);
            return;
        }
        // Each known test method shows only its own probe coefficient rows, formatted to four
        // decimals. It then replaces drilling with the full record loaded from that method's store
        // by project name and drilling number. Float.parseFloat throws NumberFormatException on a
        // non-numeric coefficient and NullPointerException on null. An unknown method keeps the
        // latest drilling and leaves all rows as the layout defines them.
        String testMethod = drilling.getMTestMethod();
        if ("单桥".equals(testMethod)) {
            llPS.setVisibility(View.VISIBLE);
            llQC.setVisibility(View.GONE);
            llFS.setVisibility(View.GONE);
            llCrossBoard.setVisibility(View.GONE);
            textProbePs.setText(NumberFormatUtils.formatFourDecimals(Float.parseFloat(drilling.getmProbePS())));
            drilling = FileHelper.loadSingleBridgeDrilling(drilling.getMProjectName(), drilling.getMDriNumber());
        } else if ("双桥".equals(testMethod)) {
            llPS.setVisibility(View.GONE);
            llQC.setVisibility(View.VISIBLE);
            llFS.setVisibility(View.VISIBLE);
            llCrossBoard.setVisibility(View.GONE);
            textProbeQc.setText(NumberFormatUtils.formatFourDecimals(Float.parseFloat(drilling.getMProbeQC())));
            textProbeFs.setText(NumberFormatUtils.formatFourDecimals(Float.parseFloat(drilling.getMProbeFS())));
            drilling = FileHelper.loadDoubleBridgeDrilling(drilling.getMProjectName(), drilling.getMDriNumber());
        } else if ("十字板".equals(testMethod)) {
            llPS.setVisibility(View.GONE);
            llQC.setVisibility(View.GONE);
            llFS.setVisibility(View.GONE);
            llCrossBoard.setVisibility(View.VISIBLE);
            textProbeShearStress.setText(NumberFormatUtils.formatFourDecimals(Float.parseFloat(drilling.getMProbeShearStress())));
            drilling = FileHelper.loadCrossBoardDrilling(drilling.getMProjectName(), drilling.getMDriNumber());
        }
        // These fields are filled from the reloaded record, not from the latest one read above.
        textProjectName.setText(drilling.getMProjectName());
        textDriNumber.setText(drilling.getMDriNumber());
        textTestMethod.setText(drilling.getMTestMethod());
        textProbeNumber.setText(drilling.getMProbeNumber());
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(dialogView);
        dialog.show();
        // On confirm, existing data for this drilling brings up a warning, and answering yes
        // deletes that data and queues the upload JSON. When online, the device list opens only
        // after the server's status-1 reply reaches responseCallback; when offline, it opens right
        // after queuing. With no existing data, the device list opens directly and nothing is
        // queued.
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // The listener reads the drilling field at click time, so it acts on whatever
                // showParamDialog last stored there.
                if ("单桥".equals(drilling.getMTestMethod())) {
                    List<SingleBridge> bridges = FileHelper.loadSingleBridges(drilling);
                    if (bridges != null && bridges.size() > 0) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this, AlertDialog.THEME_HOLO_LIGHT);
                        builder.setTitle("警告");
                        builder.setMessage(R.string.prompt_clear_dri_data);
                        builder.setPositiveButton("是", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                FileHelper.deleteSingleBridgeData(drilling);
                                if (NetworkState.connected) {
                                    uploadManager.enqueue(buildUploadJson(drilling));
                                } else {
                                    uploadManager.enqueue(buildUploadJson(drilling));
                                    launchBlueList(drilling);
                                }
                            }
                        });
                        builder.setNegativeButton("否", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        builder.show();
                    } else {
                        launchBlueList(drilling);
                    }
                } else if ("双桥".equals(drilling.getMTestMethod())) {
                    List<DoubleBridge> bridges = FileHelper.loadDoubleBridges(drilling);
                    if (bridges != null && bridges.size() > 0) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this, AlertDialog.THEME_HOLO_LIGHT);
                        builder.setTitle("警告");
                        builder.setMessage(R.string.prompt_clear_dri_data);
                        builder.setPositiveButton("是", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                FileHelper.deleteDoubleBridgeData(drilling);
                                if (NetworkState.connected) {
                                    uploadManager.enqueue(buildUploadJson(drilling));
                                } else {
                                    uploadManager.enqueue(buildUploadJson(drilling));
                                    launchBlueList(drilling);
                                }

                            }
                        });
                        builder.setNegativeButton("否", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        builder.show();
                    } else {
                        launchBlueList(drilling);
                    }
                } else if ("十字板".equals(drilling.getMTestMethod())) {
                    File dir = FileHelper.getCrossBoardDir(drilling);
                    // Cross-board data is detected by a non-empty directory rather than a loaded
                    // list. listFiles is null-checked because it returns null when the path is not
                    // a readable directory.
                    if (dir.exists() && dir.listFiles() != null && dir.listFiles().length > 0) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this, AlertDialog.THEME_HOLO_LIGHT);
                        builder.setTitle("警告");
                        builder.setMessage(R.string.prompt_clear_dri_data);
                        builder.setPositiveButton("是", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                FileHelper.deleteCrossBoardData(drilling);
                                if (NetworkState.connected) {
                                    uploadManager.enqueue(buildUploadJson(drilling));
                                } else {
                                    uploadManager.enqueue(buildUploadJson(drilling));
                                    launchBlueList(drilling);
                                }

                            }
                        });
                        // Unlike the two bridge branches, declining here still opens the device
                        // list and keeps the existing cross-board data.
                        builder.setNegativeButton("否", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                launchBlueList(drilling);
                            }
                        });
                        builder.show();
                    } else {
                        launchBlueList(drilling);
                    }
                }
            }
        });
        btnChangeParams.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                openActivity(ParamSettingActivity.class);
            }
        });
    }

    /**
     * 填写上传的内容
     */
    protected void fillUpload(DrillingUpload drillingUpload, Drilling drilling) {
        // Delegates to UploadHelper; being protected, a subclass can change how the upload fields
        // are filled.
        UploadHelper.fillDrillingUpload(drillingUpload, drilling);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1 from takePhoto is handled; on success the media-scanner broadcast
        // makes the new file visible to gallery apps.
        switch (requestCode) {
            case 1:
                if (resultCode == RESULT_OK) {
                    showToast("相片保存成功");
                    sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(photoFile)));
                }
                break;
        }

    }


    @Override
    public void onBackPressed() {
        // A press counts as the second press only within 2000 ms of the recorded one. Example: a
        // first press at 10000 ms records 10000 and shows the toast; a press at 11500 finishes; a
        // press at 12500 instead records 12500 and shows the toast again.
        if (lastBackPressTime == 0 || (System.currentTimeMillis() - lastBackPressTime) >= 2000) {
            lastBackPressTime = System.currentTimeMillis();
            showToast("再按一次返回键退出");
            return;
        }
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_main);
        setTitleById(R.string.static_touch);
        hideBackButton();
        recyclerView = (RecyclerView) findViewById(R.id.recyler_list);
        messageHandler = new MessageHandler(new SoftReference<>(this));
        gson = new Gson();
        initSocket();
        // The order of these nine labels must match the positions in the click switch below; with
        // three columns they form a three-by-three grid.
        List<String> buttonLabels = new ArrayList<>(9);
        buttonLabels.add("调试仪器");
        buttonLabels.add("探头信息");
        buttonLabels.add("参数设置");
        buttonLabels.add("报警参数");
        buttonLabels.add("进入试验");
        buttonLabels.add("查看数据");
        buttonLabels.add("现场拍照");
        buttonLabels.add("二次测量");
        buttonLabels.add("关于我们");
        final SelectableListAdapter adapter = new SelectableListAdapter(this, buttonLabels);
        adapter.setItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Only the tapped item is left checked.
                adapter.clearChecked();
                adapter.setChecked(position);
                adapter.notifyDataSetChanged();
                Intent intent;
                switch (position) {
                    case 0:
                        intent = new Intent(MainActivity.this, BlueListActivity.class);
                        intent.putExtra("keyfromwhere", "valuedebug");
                        startActivity(intent);
                        break;
                    case 1:
                        openActivity(ProbeTypeListActivity.class);
                        break;
                    case 2:
                        openActivity(ParamSettingActivity.class);
                        break;
                    case 3:
                        openActivity(AlarmActivity.class);
                        break;
                    case 4:
                        // When NetworkState.busy is set but connected is false, the user is first
                        // asked whether to go offline; otherwise the parameter dialog opens
                        // directly.
                        if (NetworkState.busy && !NetworkState.connected) {
                            showTimeoutDialog();
                        } else {
                            showParamDialog();
                        }
                        break;
                    case 5:
                        intent = new Intent(MainActivity.this, TestTypeListActivity.class);
                        intent.putExtra("keyfromwhere", "toviewdataactivity");
                        startActivity(intent);
                        break;
                    case 6:
                        takePhoto();
                        break;
                    case 7:
                        intent = new Intent(MainActivity.this, TestTypeListActivity.class);
                        intent.putExtra("keyfromwhere", "toagaintestactivity");
                        startActivity(intent);
                        break;
                    case 8:
                        openActivity(AboutUsActivity.class);
                        break;
                    default:
                        break;
                }
            }
        });
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 3, OrientationHelper.VERTICAL, false);
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Leaving the main screen turns Bluetooth off through the default adapter, which is null
        // on devices without Bluetooth.
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter != null) {
            bluetoothAdapter.disable();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        logInfo("onResume.......");

        // This class does not override updateConnectionStatus, so the BaseActivity version runs
        // here.
        if (NetworkState.busy) {
            updateConnectionStatus();
        }
        // Registration is repeated on every resume. The contains checks prevent duplicate handlers
        // or listeners when onResume follows a pause that did not reach onStop.
        uploadManager.setSuccessTag(MessageHandler.TAG_CONNECT_SUCCESS);
        uploadManager.setFailTag(MessageHandler.TAG_CONNECT_TIMEOUT);
        if (!uploadManager.containsHandler(messageHandler)) {
            uploadManager.addHandler(messageHandler);
        }
        if (!uploadManager.containsListener(responseCallback)) {
            uploadManager.addListener(responseCallback);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        logInfo("onStop.....");
        // After this, upload replies and connection messages reach this activity only once
        // onResume registers it again.
        uploadManager.removeHandler(messageHandler);
        uploadManager.removeListener(responseCallback);
    }

    /**
     * Static nested class, so it holds no implicit reference to the activity. Once the soft
     * reference has been cleared and the activity collected, messages are dropped.
     */
    private static class MessageHandler extends Handler {

        /**
         * Codes 1 and 2 come from responseCallback, 3 and 4 are the tags given to the upload
         * manager, and 7 and 8 are passed to the asynchronous export in FileHelper.
         */
        public static final int TAG_SUCCESS_TO_ENTER_TEST = 1;
        public static final int TAG_FAIL_TO_ENTER_TEST = 2;
        public static final int TAG_CONNECT_SUCCESS = 3;
        public static final int TAG_CONNECT_TIMEOUT = 4;
        public static final int TAG_SESSION_CLOSED = 5;
        public static final int TAG_SESSION_EXCEPTION = 6;
        public static final int TAG_SAVE_SUCCESS = 7;
        public static final int TAG_SAVE_FAIL = 8;

        private SoftReference<MainActivity> activityRef;

        public MessageHandler(SoftReference<MainActivity> activitySoftReference) {
            activityRef = activitySoftReference;
        }

        @Override
        public void handleMessage(Message msg) {
            MainActivity activity = activityRef.get();
            if (activity == null) { // activity已被回收
                return;
            }
            switch (msg.what) {
                case TAG_SUCCESS_TO_ENTER_TEST:
                    // Uses the activity's current drilling, which responseCallback has just given
                    // the server id.
                    activity.launchBlueList(activity.drilling);
                    break;
                case TAG_FAIL_TO_ENTER_TEST:
                    activity.logInfo("向服务器上传指令失败");
                    activity.showToast("向服务器发送指令失败：" + msg.obj);
                    break;
                // Connect results update the NetworkState.connected flag that the enter-test entry
                // and the confirm handlers read.
                case TAG_CONNECT_SUCCESS:
                    activity.showToast("获取服务器会话成功...");
                    NetworkState.connected = true;
                    break;
                case TAG_CONNECT_TIMEOUT:
                    activity.showToast("连接服务器超时...");
                    activity.logInfo("连接服务器超时...");
                    NetworkState.connected = false;
                    break;
                case TAG_SESSION_CLOSED:
                    activity.showToast("和服务器的连接断开了,后面的测试数据将无法上传到服务器");
                    break;
                case TAG_SESSION_EXCEPTION:
                    activity.logInfo("TAG_SESSION_EXCPTION");
                    break;
                case TAG_SAVE_SUCCESS:
                    activity.logInfo("保存钻孔数据成功");
                    break;
                case TAG_SAVE_FAIL:
                    activity.logInfo("保存钻孔数据失败");
                    break;
                default:
                    break;
            }
        }
    }
}
