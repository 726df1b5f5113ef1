/*
 * Runs a cross board shear test against a Bluetooth probe: it reads an initial value, then polls
 * samples about once a second, plots them and raises an alarm past a threshold. Probe replies
 * arrive through handleResponse, recordSample turns them into CrossBoard records, and they reach
 * the views only as messages to CrossBoardHandler. The testState field decides how a reply is
 * read, while running and firstValue gate polling and starting. Buttons show only a notice until
 * initData has found saved drilling parameters. When a server is connected, the start button waits
 * for the upload reply listener before the test begins.
 */
package com.teltario.statictouch.fragment;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;

import com.teltario.statictouch.R;
import com.teltario.statictouch.activities.TestCrossBoardActivity;
import com.teltario.statictouch.adapter.CommonTextAdapter;
import com.teltario.statictouch.bean.Alarm;
import com.teltario.statictouch.bean.CrossBoard;
import com.teltario.statictouch.bean.uploadBean.Reply;
import com.teltario.statictouch.bluetooth.BluetoothService;
import com.teltario.statictouch.bluetooth.ConnectionListener;
import com.teltario.statictouch.bluetooth.ResponseCallback;
import com.teltario.statictouch.upload.MessageListener;
import com.teltario.statictouch.upload.NetworkState;
import com.teltario.statictouch.upload.UploadManager;
import com.teltario.statictouch.command.TestCommand;
import com.teltario.statictouch.storage.AppConfig;
import com.teltario.statictouch.util.FileHelper;
import com.teltario.statictouch.util.Logger;
import com.teltario.statictouch.util.NumberFormatUtils;
import com.teltario.statictouch.util.ResponseParser;
import com.teltario.statictouch.util.TaskExecutor;
import com.teltario.statictouch.util.VolumeUtils;
import com.teltario.statictouch.widget.BatteryView;
import com.teltario.statictouch.widget.CrossboardTestGraphView;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;

public class CrossBoardTestFragment extends RemoteDisconnectFragment implements View.OnClickListener {

    private CrossboardTestGraphView graphView;
    private BatteryView batteryView;
    private Button settingButton, readInitButton, startButton;
    private ImageView runningImage;

    // 是否正在测试
    private boolean running;

    // 是否是第一个采集点
    private boolean firstValue = true;

    /**
     * Scaled reading taken as the baseline. Later samples are stored as their rise over it.
     */
    private float initShearStress;

    // 采集值乘以该系数得到剪应力
    private float probeShearStress = 1;

    private List<CrossBoard> crossBoards;

    /**
     * Created in initBluetooth. It stays null when initData stops early, which is why onDestroy
     * checks it.
     */
    private BluetoothService bluetoothClient;

    private String projectName;
    private String driNumber;

    // 当前采集时间点
    private long timeCounter = 0;
    // 默认是原状土
    private String soilType = "原状土";
    /**
     * Set only from the settings dialog and copied into every sample; it is zero until the user
     * confirms a depth.
     */
    private float currentDeep;

    /**
     * initAlarm replaces this value. Once the user chooses to continue after an alarm, it becomes
     * Integer.MAX_VALUE, which silences the alarm for the rest of this fragment's life.
     */
    private float alarmShearStress = AppConfig.maxZ;

    // 当前测试阶段
    private TestCommand testState = TestCommand.READ_INIT_VALUE;

    /**
     * Holds the raw first field of the latest probe reply. The battery view shows it on each timer
     * tick and when the initial value is read.
     */
    private float electricity;

    /**
     * Must run before initData, which uses graphView and runningImage; onCreateView calls it
     * first.
     */
    private void bindViews(View view) {
        graphView = (CrossboardTestGraphView) view.findViewById(R.id.test_graph_view);
        batteryView = (BatteryView) view.findViewById(R.id.battery_view);
        settingButton = (Button) view.findViewById(R.id.btn_setting);
        readInitButton = (Button) view.findViewById(R.id.btn_read_init_value);
        startButton = (Button) view.findViewById(R.id.btn_start);
        runningImage = (ImageView) view.findViewById(R.id.img_running);

        settingButton.setOnClickListener(this);
        readInitButton.setOnClickListener(this);
        startButton.setOnClickListener(this);
    }

    // 定时发送给远程蓝牙设备的命令
    private static final int TAG_TIMING_SEND = 1;

    // 连接远程蓝牙设备成功
    private static final int TAG_BT_CONNECT_OK = 2;

    // 连接远程蓝牙设备失败
    private static final int TAG_BT_CONNECT_FAIL = 3;
    /**
     * Codes 4 to 7 are posted by this class. Of the numeric cases in the handler, 8, 9, 14 and 15
     * are the tags handed out in initUploader, and 10 and 11 are sent by the reply listener.
     */
    private static final int TAG_BT_CONNECT_FIRST_VALUE_SUCCESS = 4;
    private static final int TAG_BT_DISCONNECTION = 5;
    private static final int TAG_SAMPLE_SHEAR_STRESS = 6;
    private static final int TAG_DATA_ALREADY_LOADED = 7;

    /**
     * Because of the soft reference, messages that arrive after the fragment has been reclaimed
     * are dropped without touching it.
     */
    private CrossBoardHandler handler = new CrossBoardHandler(new SoftReference<CrossBoardTestFragment>(this));

    /**
     * The class is static so queued messages hold no hidden reference to the fragment; every
     * fragment access goes through ownerRef.
     */
    static class CrossBoardHandler extends Handler {

        private SoftReference<CrossBoardTestFragment> ownerRef;

        public CrossBoardHandler(SoftReference<CrossBoardTestFragment> ownerRef) {
            this.ownerRef = ownerRef;
        }

        @Override
        public void handleMessage(Message msg) {
            CrossBoardTestFragment fragment = ownerRef.get();
            if (fragment != null) {
                switch (msg.what) {
                    // Each tick sends one data request while running. The reply then schedules the
                    // next tick in handleResponse, so polling continues only while replies keep
                    // coming.
                    case TAG_TIMING_SEND:
                        Logger.logDebug(fragment.tag, "定时发送消息..........TAG_TIMING_SEND");
                        if (fragment.running) {
                            fragment.bluetoothClient.sendCommand("CPT_CMD:GET+DATA\r\n");
                        }
                        // The battery view refreshes on every tick, even when paused, as long as
                        // ticks are still queued.
                        fragment.batteryView.setmElectricity(fragment.electricity);
                        fragment.batteryView.invalidate();
                        break;

                    case TAG_BT_CONNECT_OK:
                        fragment.showToast("连接蓝牙设备成功");
                        break;

                    case TAG_BT_CONNECT_FAIL:
                        fragment.showToast("蓝牙设备连接超时，或者是远程蓝牙设备没有打开");
                        break;

                    case TAG_BT_CONNECT_FIRST_VALUE_SUCCESS:
                        // 读取初值成功
                        // 1.刷新绘图的初值
                        fragment.graphView.setmFirstShearStress(fragment.initShearStress);
                        fragment.graphView.invalidate();
                        // 2.刷新界面电量
                        fragment.batteryView.setmElectricity(fragment.electricity);
                        fragment.batteryView.invalidate();
                        // 3.显示读取初值成功
                        fragment.showReadSuccessDialog();
                        fragment.logMessage("mInitValueShearStress = " + fragment.initShearStress);
                        break;

                    case TAG_BT_DISCONNECTION: // 蓝牙连接丢失
                        fragment.stopAnimation();
                        fragment.showDisconnectDialog();
                        break;

                    case TAG_SAMPLE_SHEAR_STRESS: // 采集剪应力数据
                        // msg.obj is the record built by recordSample, with the baseline already
                        // subtracted. For example, with an alarm of 30, a stored value of 31 plays
                        // the alarm, pauses polling and asks whether to continue. The sample is
                        // still plotted afterwards.
                        CrossBoard crossBoard = (CrossBoard) msg.obj;
                        crossBoard.setDrilling(fragment.drilling);

                        // 如果达到报警值，那么提示
                        if (crossBoard.getShearStress() >= fragment.alarmShearStress) {
                            VolumeUtils.setMaxVolume();
                            fragment.alarmPlayer.start();
                            fragment.pauseTest();
                            fragment.showContinueDialog("板应力达到报警值，当前板应力为:" + crossBoard.getShearStress() + " ,是否继续试验？");
                        }

                        fragment.logMessage("crossBoard = " + crossBoard.toString());
                        fragment.graphView.addBoard(crossBoard);
                        break;
                    case TAG_DATA_ALREADY_LOADED: // 数据已经存在了
                        fragment.showDataLoadedDialog();
                        break;

                    // Cases 8 and 9 match the tags set in initUploader. They update the shared
                    // NetworkState.connected flag, which the start button reads.
                    case 8:
                        fragment.showToast("获取服务器会话成功...");
                        NetworkState.connected = true;
                        break;

                    case 9:
                        fragment.showToast("连接服务器超时...");
                        NetworkState.connected = false;
                        break;

                    // Sent by the reply listener once the server accepts the drilling record. This
                    // is the only way the test starts while a server is connected.
                    case 10:
                        fragment.startTest();
                        break;

                    // msg.obj carries the error description from the server reply.
                    case 11:
                        fragment.showToast("上传失败：" + msg.obj);
                        break;

                    case 12:
                        fragment.showToast("和服务器的连接断开了,后面的测试数据将无法上传到服务器");
                        break;

                    case 13:
                        fragment.logMessage("TAG_SESSION_EXCPTION");
                        break;

                    // Cases 14 and 15 are the success and failure tags passed to
                    // exportDrillingInfoAsync.
                    case 14:
                        fragment.logMessage("保存钻孔数据成功");
                        break;

                    case 15:
                        fragment.logMessage("保存钻孔数据失败");
                        break;

                }
            }
        }
    }

    // 接收远程蓝牙设备发送过来的信息
    private void handleResponse(String command, String result) {
        logMessage("command = " + command + "........result = " + result);

        // The same reply is treated differently depending on the phase set by connectAndRead or
        // startTest.
        switch (testState) {
            case READ_INIT_VALUE:
                // Reading the initial value is a two-step exchange: CONNECT first, then on
                // CONNECT=OK a single GET+DATA. That reply becomes the baseline because
                // connectAndRead has just set firstValue.
                if ("CPT_CMD:CONNECT\r\n".equals(command)) { // 连接成功之后，
                    if ("CONNECT=OK".equals(result)) { // 可以发送读取数据的命令了
                        bluetoothClient.sendCommand("CPT_CMD:GET+DATA\r\n");
                    }
                } else if ("CPT_CMD:GET+DATA\r\n".equals(command)) { // 接收到远程传送过来的数据
                    recordSample(result);
                }
                break;
            case START_TEST:
                // Replies that arrive after a pause are dropped, so a late reply cannot restart
                // the timer.
                if (!running) {
                    return;
                }

                if ("CPT_CMD:GET+DATA\r\n".equals(command)) {
                    recordSample(result);
                    // The next request is queued only after this reply, so the gap between samples
                    // is one second plus the probe's reply time.
                    handler.sendEmptyMessageDelayed(TAG_TIMING_SEND, 1000);
                }
                break;

        }
    }

    /**
     * 根据接收到的远程蓝牙传递过来的数据对初值和实时值进行记录
     */
    private void recordSample(String result) {
        // Field 0 of the parsed reply is the battery level and field 4 is the raw reading, so a
        // reply must carry at least five values.
        int[] values = ResponseParser.parseIntArray(result);
        // For example, with probeShearStress 0.5 a raw value of 40 gives 20.
        float shearStress = values[4] * probeShearStress;
        int ele = values[0];
        logMessage("电量ele = " + ele);
        electricity = ele;

        CrossBoard crossBoard = new CrossBoard();
        crossBoard.setProjectName(projectName);
        crossBoard.setDriNumber(driNumber);
        crossBoard.setTime(timeCounter);

        crossBoard.setShearStress(shearStress);
        crossBoard.setDeep(currentDeep);

        crossBoard.setSoilType(soilType);

        // The first sample after connectAndRead becomes the baseline. It is not plotted and does
        // not advance the time index; it only triggers the success dialog.
        if (firstValue) {
            crossBoard.setIsFirstValue(true);
            initShearStress = crossBoard.getShearStress();

            // 读取初值成功
            handler.sendEmptyMessage(TAG_BT_CONNECT_FIRST_VALUE_SUCCESS);

            firstValue = false;
        } else {
            // Later samples store their rise over the baseline, floored at zero. For example, with
            // a baseline of 20 and a factor of 0.5, raw 50 gives 25, stored as 5, and raw 30 gives
            // 15, stored as 0.
            crossBoard.setShearStress(shearStress - initShearStress > 0 ? shearStress - initShearStress : 0);
            // 记录实时值
            Message message = handler.obtainMessage(TAG_SAMPLE_SHEAR_STRESS, crossBoard);
            handler.sendMessage(message);

            // The time index advances only for plotted samples, so the first sample after the
            // settings dialog resets the counter is recorded at time 0.
            timeCounter++;
        }
    }

    /**
     * 显示是否继续试验对话框
     */
    private void showContinueDialog(String msg) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("提示");
        builder.setMessage(msg);
        builder.setPositiveButton("是，继续", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

                // 设置一个最大值，满足他忽略
                alarmShearStress = Integer.MAX_VALUE;
                // Continuing restarts polling at once with the old baseline, because firstValue
                // stays false.
                startTest();
            }
        });
        builder.setNegativeButton("否，停止", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Stopping leaves the test paused; pauseTest has already saved the record.
                dialog.dismiss();
            }
        });

        builder.setCancelable(false);
        builder.show();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        initData();
    }

    /**
     * 初始化数据
     */
    private void initData() {
        // The host must be TestCrossBoardActivity, otherwise this cast fails.
        TestCrossBoardActivity activity = (TestCrossBoardActivity) getActivity();

        // The device is looked up by address on the default adapter, and the Bluetooth client is
        // later built on it.
        device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(activity.getDevice().getAddress());

        // 从Activity传递过来的钻孔参数
        drilling = activity.getDrilling();

        // 读取保存的钻孔参数
        drilling = FileHelper.loadCrossBoardDrilling(drilling.getMProjectName(), drilling.getMDriNumber());
        logMessage("传递过来的钻孔数据:" + drilling);
        // Must run before onResume reads uploadManager and replyListener, even with no saved parameters,
        // when everything below is skipped, including Bluetooth.
        initUploader();
        // A null here means no saved parameters exist for this project and drilling number. The
        // record passed from the activity has already been replaced, so it is not used as a
        // fallback.
        if (drilling == null) {
            showToast("请先设置钻孔参数");
            return;
        }

        // The probe factor is stored as text in the record; a value that is not a number makes
        // parseFloat throw NumberFormatException.
        probeShearStress = Float.parseFloat(drilling.getMProbeShearStress());
        projectName = drilling.getMProjectName();
        driNumber = drilling.getMDriNumber();
        crossBoards = new ArrayList<>();

        graphView.setmCurrentDri(drilling);
        graphView.setmCrossBoards(crossBoards);

        // 初始化声音报警提示算法
        initAlarm();

        // 初始化动画
        initAnimator(runningImage);

        // 初始化蓝牙客户端
        initBluetooth();

        // 根据网络状态刷新界面显示
        if (NetworkState.busy) {
            updateConnectionStatus();
        }

        // 把上传管理器交给绘图控件
        graphView.setmUploadManager(uploadManager);
    }

    private void initBluetooth() {
        // The connection callbacks only post handler messages or clear flags. On a lost
        // connection, polling stops before the dialog is requested, so no further request is sent.
        bluetoothClient = new BluetoothService(device, new ConnectionListener() {
            @Override
            public void onConnected() {
                logMessage("蓝牙连接成功");
                handler.sendEmptyMessage(TAG_BT_CONNECT_OK);
            }

            @Override
            public void onDisconnected(String reason) {
                logMessage("蓝牙连接丢失");
                stopSampling();
                handler.sendEmptyMessage(TAG_BT_DISCONNECTION);
            }
        }, new ResponseCallback() {

            @Override
            public void onResponse(String command, String result) {
                handleResponse(command, result);
            }
        });
    }

    private void initUploader() {
        // 初始化钻孔参数上传管理器
        // 设置回调接口，如果上传成功了，那么开启测试，如果上传失败了，那么做提示....
        uploadManager = UploadManager.getInstance();
        // Runs for every server reply. Status 1 stores the server id in drilling, writes the
        // record out in the background and starts the test through message 10. Status 0 reports
        // the error through message 11. Any other status is ignored.
        replyListener = new MessageListener() {
            @Override
            public void onMessage(String msg) {
                logMessage("从回调接口接收到的信息msg = " + msg);
                // 解析服务器的回复
                Reply reply = gson.fromJson(msg, Reply.class);
                if (reply.getStatus() == 1) {
                    drilling.setId(reply.getZid());
                    FileHelper.exportDrillingInfoAsync(drilling, FileHelper.getCrossBoardParamDir(), handler,
                            15, 14);
                    handler.sendEmptyMessage(10);
                } else if (reply.getStatus() == 0) {
                    Message message = handler.obtainMessage(11, reply.getErrorDesc());
                    handler.sendMessage(message);
                }
            }
        };

        // Tags 8 and 9 match the handler cases that set NetworkState.connected.
        uploadManager.setSuccessTag(8);
        uploadManager.setFailTag(9);
    }

    /**
     * 初始化声音报警提示算法
     */
    private void initAlarm() {
        Alarm alarm = FileHelper.loadAlarmParams();
        logMessage("alarm = " + alarm);
        // Falls back to AppConfig.maxZ when no alarm parameters are saved or the value is empty; a
        // value that is not a number throws here.
        this.alarmShearStress = alarm == null || NumberFormatUtils.isNullOrEmpty(alarm.getShearStress()) ? AppConfig.maxZ : Float.parseFloat(alarm.getShearStress());
        graphView.setmAlarmShearStress(alarmShearStress);
        Logger.logDebug(tag, "mAlarmShearStress = " + alarmShearStress);
    }

    /**
     * 显示设置的对话框
     */
    private void showSettingDialog() {
        View dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_setting_crossboard, null);
        final EditText deepInput = (EditText) dialogView.findViewById(R.id.edit_current_deep);
        Spinner spinner = (Spinner) dialogView.findViewById(R.id.spiner_soil_type);
        Button confirmButton = (Button) dialogView.findViewById(R.id.btn_confirm);

        // Spinner positions index into this list. Position 0 matches the default soilType, so
        // soilType is correct even before a selection callback.
        final List<String> soilTypes = new ArrayList<>(2);
        soilTypes.add("原状土");
        soilTypes.add("重塑土");

        CommonTextAdapter adapter = new CommonTextAdapter(context, soilTypes);
        spinner.setAdapter(adapter);

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                soilType = soilTypes.get(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(dialogView);
        dialog.setCancelable(false);
        dialog.show();

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty depth keeps the dialog open. Text that is not a number also keeps it
                // open, because parseFloat throws before dismiss runs.
                if (!NumberFormatUtils.isNullOrEmpty(deepInput.getText().toString())) {
                    // 输入的时一个浮点数
                    try {
                        currentDeep = Float.parseFloat(deepInput.getText().toString());

                        // 对数据进行检测，是否当前深度，当前原状土/重塑土已经有了相同的数据了
                        dialog.dismiss();

                        // 从硬盘中读取当前深度，当前土类型的测试数据；如果有，那么提示
                        loadCrossBoards();

                        // The duplicate check runs in the background and only warns. The reset
                        // below happens whether or not data already exists.
                        timeCounter = 0;
                        // 设置试验数据等
                        graphView.setmCurrentTime(timeCounter);
                        graphView.setmCurrentDeep(currentDeep);
                        graphView.setmCurrentSoilType(soilType);

                        // 重新绘图
                        graphView.clear();
                        // Graph state is reset so a new depth or soil type starts an empty plot
                        // with no baseline.
                        graphView.setMaxShearStress(0);
                        graphView.setmCurrentTime(0);
                        graphView.maxShearStress = 1;
                        graphView.maxTime = 1;
                        graphView.setmFirstShearStress(0);
                        graphView.invalidate();
                    } catch (Exception e) {
                        showToast("请输入数字，不要包含字母");
                    }
                } else {
                    showToast("请输入当前深度");
                }
            }
        });
    }

    /**
     * 读取当前深度，当前土类型的数据到内存中
     */
    private void loadCrossBoards() {
        TaskExecutor.executor.execute(new Runnable() {
            @Override
            public void run() {
                // Reads currentDeep and soilType when the task runs, so it checks the values just
                // confirmed unless they change before then.
                List<CrossBoard> crossBoards = FileHelper.loadCrossBoards(drilling, currentDeep, soilType);
                if (crossBoards != null && crossBoards.size() > 0) {
                    handler.sendEmptyMessage(TAG_DATA_ALREADY_LOADED);
                }
            }
        });
    }

    /**
     * 显示数据已经被读取的提示
     */
    private void showDataLoadedDialog() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("提示");
        builder.setMessage("当前深度，当前土类型已经有测试数据了，请不要重复测试");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setCancelable(false);
        builder.show();
    }

    @Override
    public void onClick(View v) {
        // Without saved parameters initData stopped before Bluetooth was set up.
        if (drilling == null) {
            showToast("请先设置钻孔参数");
            return;
        }
        switch (v.getId()) {
            case R.id.btn_setting:
                if (!running) {
                    showSettingDialog();
                } else {
                    showPauseFirstDialog();
                }
                break;

            case R.id.btn_read_init_value: // 读取初值
                if (running) {
                    showReadFirstDialog();
                } else {
                    connectAndRead();
                }
                break;

            case R.id.btn_start: // 开始
                // Starting always saves the record first. Without a server connection, startTest
                // runs straight away, and the record is saved even if startTest then refuses
                // because no initial value was read. With a connection, the test waits for the
                // reply listener to post message 10, so no accepted reply means no start.
                if (!running) {
                    // 网络连接上了，如果能够从服务器那里生成测试钻孔的id，那么就开始试验
                    if (!NetworkState.connected) {
                        // 未连接服务器，保存后直接开始试验
                        saveDrilling(drilling, 2);
                        startTest();
                        return;
                    } else {
                        // 服务器回复成功后再开始试验
                        saveDrilling(drilling, 2);
                    }
                } else {
                    // 暂停试验
                    pauseTest();
                }
                break;
        }
    }

    private void showReadFirstDialog() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("提示");
        builder.setMessage("请先点击暂停试验按钮暂停试验，再读取初值");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setCancelable(false);
        builder.show();
    }

    /**
     * 显示在暂停试验的时候，弹出的提示
     */
    private void showPauseFirstDialog() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("提示");
        builder.setMessage("请先点击暂停试验按钮暂停试验，再进行参数设置");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setCancelable(false);
        builder.show();
    }

    /**
     * 显示初值读取成功的提示
     */
    private void showReadSuccessDialog() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("提示");
        builder.setMessage("读取初值成功，请点击开始试验按钮，继续试验");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setCancelable(false);
        builder.show();
    }

    /**
     * 连接读取初段蓝牙设备数据
     */
    private void connectAndRead() {
        // 停止测试
        stopSampling();
        // Resetting firstValue makes the next data reply the new baseline. testState must be
        // READ_INIT_VALUE so the CONNECT reply triggers the data request.
        firstValue = true;
        testState = TestCommand.READ_INIT_VALUE;
        bluetoothClient.sendCommand("CPT_CMD:CONNECT\r\n");
    }

    /**
     * 暂停试验
     */
    private void pauseTest() {
        stopSampling();
        showToast("暂停试验成功");
        startButton.setText("开始试验");
        stopAnimation();

        // 保存钻孔数据
        saveDrilling(drilling);
    }

    /**
     * 开始测试
     */
    private void startTest() {
        // 初值读取了才开始
        if (!firstValue) {
            // Clearing queued ticks first keeps a resume from starting a second polling chain.
            handler.removeMessages(TAG_TIMING_SEND);
            running = true;
            // Resuming steps the time index back by one, so the next sample reuses the last index.
            // For example, after samples at times 0 to 4 the counter is 5; resuming sets it to 4,
            // and the next sample is recorded at 4.
            if (timeCounter > 0) {
                timeCounter--;
            }

            testState = TestCommand.START_TEST;
            bluetoothClient.sendCommand("CPT_CMD:GET+DATA\r\n");


            showToast("开始试验成功");
            startButton.setText("暂停试验");
            // 开始动画
            startAnimation();

        } else {
            showToast("请先读取初值...");
        }
    }

    /**
     * 停止采集
     */
    private void stopSampling() {
        // Clearing running makes handleResponse ignore further START_TEST replies and makes queued
        // ticks send nothing.
        running = false;
        handler.removeMessages(TAG_TIMING_SEND);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // inflate the layout of fragment_test_graph_cross.xml
        View view = inflater.inflate(R.layout.fragment_test_graph_cross, container,
                false);

        bindViews(view);

        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removing queued ticks stops any request from being sent after destruction.
        // bluetoothClient is null if initData stopped early.
        if (handler != null) {
            handler.removeMessages(TAG_TIMING_SEND);
        }

        if (bluetoothClient != null) {
            bluetoothClient.disconnect();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // The containment checks keep the handler and listener registered once, even when onResume
        // runs repeatedly. onStop removes both, so server messages are handled only between
        // onResume and onStop.
        if (!uploadManager.containsHandler(handler)) { // 注册这个handler
            uploadManager.addHandler(handler);
        }
        if (!uploadManager.containsListener(replyListener)) {
            uploadManager.addListener(replyListener);
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        uploadManager.removeHandler(handler);
        uploadManager.removeListener(replyListener);
    }
}
