/*
 * Connects to the Bluetooth instrument passed in the blueDevice extra, reads its number and maker,
 * and shows live depth and three channel readings. BluetoothService carries commands and calls
 * back with each command and its reply. handleResponse reads each reply according to testMode and
 * answers by sending the next command or posting a message to DebugHandler, which updates the
 * screen and drives the next step. Connecting triggers GET+ID, whose reply triggers GET+CPY; the
 * start button sends CONNECT, and each GET+DATA reply schedules the next poll 100 ms later while
 * isTesting stays true. The reset button sends SET+DEPTH=0, and a reply starting with DEPTH= moves
 * on to testing through CONNECT.
 */
package com.teltario.statictouch.activities;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.teltario.statictouch.R;
import com.teltario.statictouch.bean.Debug;
import com.teltario.statictouch.bluetooth.BluetoothService;
import com.teltario.statictouch.bluetooth.ConnectionListener;
import com.teltario.statictouch.bluetooth.ResponseCallback;
import com.teltario.statictouch.command.TestCommand;
import com.teltario.statictouch.util.Logger;
import com.teltario.statictouch.util.NumberFormatUtils;
import com.teltario.statictouch.util.ResponseParser;

import java.lang.ref.SoftReference;
import java.util.Timer;

/**
 * 联机调试页面
 */

public class DebugInstrumentActivityNew extends BaseActivity implements View.OnClickListener {

    private TextView connectStatusText;
    private TextView dataStatusText;
    private TextView deepText;
    private TextView channel1Text;
    private TextView channel2Text;
    private TextView channel3Text;
    private Button startButton;
    private Button resetButton;
    private BluetoothDevice device;
    private BluetoothService deviceConnection;
    /**
     * Set in onDestroy so that showDisconnectDialog does not build a dialog on a dead page.
     */
    private boolean destroyed = false;
    /**
     * Gates the polling loop and, in START_TEST mode, whether replies are used at all.
     */
    private boolean isTesting;
    /**
     * Created with the activity on the main thread, so its messages run on the main looper; it
     * holds the page by SoftReference and ignores messages once that reference is cleared.
     */
    private DebugHandler handler = new DebugHandler(new SoftReference<DebugInstrumentActivityNew>(this));
    private Timer timer;
    /**
     * Multiplier from the raw depth count in a data frame to the shown depth; for example, a raw
     * 253 becomes about 25.3.
     */
    private float depthScale = 0.1f;
    /**
     * Selects how handleResponse reads a reply, starting at READ_DEVICE_NUM for the id and maker
     * replies that follow connecting.
     */
    private TestCommand testMode = TestCommand.READ_DEVICE_NUM;
    private BroadcastReceiver stateReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //保持屏幕常亮
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        setContentLayout(R.layout.activity_debug_instrument);
        setTitleById(R.string.debug_instrument);
        initViews();
        initData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        destroyed = true;
        if (handler != null) {
            //取消定时器的发送
            handler.removeMessages(1);
            // Removing 1 stops the polling loop, and removing 9 drops screen updates still queued.
            handler.removeMessages(9);
        }
        if (deviceConnection != null) {
            // destroyed is already true here, so a disconnect message handled later returns early
            // instead of opening a dialog.
            deviceConnection.disconnect();
        }
        device = null;
        if (stateReceiver != null) {
            unregisterReceiver(stateReceiver);
        }
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    private void sleepMillis(long millis) {
        try {
            // Blocks the calling thread for the given time, which for onClick is the main thread;
            // an interrupt just ends the wait early.
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    static class DebugHandler extends Handler {
        private SoftReference<DebugInstrumentActivityNew> activityRef;

        public DebugHandler(SoftReference<DebugInstrumentActivityNew> activityRef) {
            this.activityRef = activityRef;
        }

        @Override
        public void handleMessage(Message msg) {
            final DebugInstrumentActivityNew activity = activityRef.get();
            if (activity != null) {
                switch (msg.what) {
                    // Each poll sends one GET+DATA whose reply schedules the next message 1, so
                    // the loop continues only while replies keep arriving and isTesting stays
                    // true.
                    case 1://定时发送数据
                        activity.logInfo("定时任务........TAG_TIMING_SEND");
                        //只有在测试的状态下才发送新的命令
                        if (activity.isTesting) {
                            activity.deviceConnection.sendCommand("CPT_CMD:GET+DATA\r\n");
                        }
                        break;
                    // Switching to START_TEST before sending CONNECT makes its reply start the
                    // data loop; isTesting is already true from the reset click.
                    case 2://重置深度成功
                        activity.showToast("重置成功");
                        //重置成功以后开始测试
                        activity.testMode = TestCommand.START_TEST;
                        activity.deviceConnection.sendCommand("CPT_CMD:CONNECT\r\n");
                        break;
                    case 3://重置深度失败
                        activity.showToast("重置失败");
                        break;
                    // The id reply triggers the maker query, and both replies are read in
                    // READ_DEVICE_NUM mode.
                    case 4: //获取设备编号成功
                        activity.showToast("读取仪器编号成功");
                        activity.deviceConnection.sendCommand("CPT_CMD:GET+CPY\r\n");
                        break;
                    case 5://获取设备编号失败
                        activity.showToast("读取仪器编号失败");
                        break;
                    case 6: //获取生产厂家成功
                        activity.showToast("读取厂家成功");
                        break;
                    case 7://获取设备生产厂家失败
                        activity.showToast("读取厂家失败");
                        break;
                    case 8://需要先联机调试
                        activity.showToast("请先点击联机调试");
                        break;
                    // Sent from onConnected; the device id request here is the first command after
                    // a link is made.
                    case 10: //连接蓝牙成功
                        activity.showToast("连接蓝牙设备成功");
                        activity.connectStatusText.setText("已连接");
                        //连接成功后要获取设备号
                        activity.requestDeviceId();
                        break;
                    case 11://连接蓝牙失败
                        activity.showToast("蓝牙设备连接超时，或者是远程蓝牙设备没有打开");
                        activity.connectStatusText.setText("未连接");
                        break;
                    // Sent from onDisconnected after it has stopped the polling loop.
                    case 12: //蓝牙连接断开
                        activity.showDisconnectDialog();
                        break;
                    case 9: //设备传递过来的数据
                        Debug debug = (Debug) msg.obj;
                        activity.dataStatusText.setText("采集中...");
                        activity.deepText.setText(NumberFormatUtils.formatTwoDecimals(debug.getDeep()));


                        // Each channel is prefixed with an empty string so setText gets a String,
                        // because an int would be taken as a string resource id.
                        activity.channel1Text.setText("" + debug.getChOne());
                        activity.channel2Text.setText("" + debug.getChTwo());
                        activity.channel3Text.setText("" + debug.getChThree());
                        break;

                }
            }
        }
    }

    /**
     * 处理获取数据帧
     *
     * @param result
     */
    private void handleDataFrame(String result) {
        // The reply becomes integers where index 0 is not read, 1 is the raw depth and 2 to 4 are
        // the three channels.
        int[] ints = ResponseParser.parseIntArray(result);
        float deep = ints[1] * depthScale;
        int oneChannel = ints[2];
        int twoChannel = ints[3];
        int threeChannel = ints[4];
        Debug debug = new Debug();
        debug.setDeep(deep);
        debug.setChOne(oneChannel);
        debug.setChTwo(twoChannel);
        debug.setChThree(threeChannel);
        // The Debug object travels as msg.obj to case 9, which puts it on screen.
        Message msg = handler.obtainMessage();
        msg.what = 9;
        msg.obj = debug;
        handler.sendMessage(msg);
    }

    /**
     * Commands are compared as full strings including the trailing CRLF, so they must match
     * exactly the literals that were sent.
     */
    private void handleResponse(String command, String result) {
        logInfo("command = " + command + "..........result = " + result);
        //根据命令类型判断
        switch (testMode) {
            case READ_DEVICE_NUM:
                //设备号指令返回
                if ("CPT_CMD:GET+ID\r\n".equals(command)) {
                    logInfo("读取仪器编号成功");
                    //保存仪器编号
                    this.saveDeviceNum(result);
                    handler.sendEmptyMessage(4);

                } else if ("CPT_CMD:GET+CPY\r\n".equals(command)) {//获取厂家的指令返回
                    logInfo("读取厂家成功");
                    //保存厂家
                    this.saveCompany(result);
                    handler.sendEmptyMessage(6);
                }
                break;
            // In START_TEST mode replies are dropped while isTesting is false, which is how the
            // 100 ms pause in onClick discards a data reply still on its way.
            case START_TEST:
                if (!isTesting) {
                    //不在测试状态，忽略返回
                    return;
                }
                //连接蓝牙指令返回
                if ("CPT_CMD:CONNECT\r\n".equals(command)) {
                    // Only an exact CONNECT=OK starts polling, and any other reply leaves the page
                    // waiting for another start press.
                    if ("CONNECT=OK".equals(result)) {
                        deviceConnection.sendCommand("CPT_CMD:GET+DATA\r\n");
                    }
                } else if ("CPT_CMD:GET+DATA\r\n".equals(command)) {
                    //数据帧
                    this.handleDataFrame(result);
                    //发送定时任务来重复性的获取数据
                    handler.sendEmptyMessageDelayed(1, 100);
                }
                break;
            case RESET_DEEP:
                //重置命令返回
                if ("CPT_CMD:SET+DEPTH=0\r\n".equals(command)) {
                    // Any reply beginning with DEPTH= counts as success and anything else posts
                    // the failure toast; isTesting is not checked in this mode.
                    if (result.startsWith("DEPTH=")) {
                        handler.sendEmptyMessage(2);
                    } else {
                        handler.sendEmptyMessage(3);
                    }
                }
                break;
        }
    }

    /**
     * 保存厂家
     *
     * @param result
     */
    private void saveCompany(String result) {
        //1. 就得到SharedPreferences存储对象
        SharedPreferences sp = getSharedPreferences("deviceNum", Context.MODE_PRIVATE);
        //2. 先得到存储的仪器编号，重新存一下。
        String oldNum = sp.getString("keyDeviceNum", "");
        //3. 开启SharedPreferences的编辑操作
        SharedPreferences.Editor edit = sp.edit();
        //4. 把数据存入编辑器中
        edit.putString("keyDeviceNum", oldNum);
        // Both entries share the deviceNum file, and keyDeviceNum was written back with its stored
        // value just above, so only the maker entry changes.
        edit.putString("KEY_COMPANY", result);
        // 5.提交修改
        edit.commit();
    }

    /**
     * 保存仪器编号的数据
     *
     * @param result
     */
    private void saveDeviceNum(String result) {
        //1. 就得到SharedPreferences存储对象
        SharedPreferences sp = getSharedPreferences("deviceNum", Context.MODE_PRIVATE);
        //2. 开启SharedPreferences的编辑操作
        SharedPreferences.Editor edit = sp.edit();
        //3. 把数据存入编辑器中
        edit.putString("keyDeviceNum", result);
        //4. 提交修改
        edit.commit();

    }

    private void initViews() {
        connectStatusText = (TextView) findViewById(R.id.text_connect_status);
        dataStatusText = (TextView) findViewById(R.id.text_data_collect_status);
        deepText = (TextView) findViewById(R.id.text_deep);
        channel1Text = (TextView) findViewById(R.id.text_channel_1);
        channel2Text = (TextView) findViewById(R.id.text_channel_2);
        channel3Text = (TextView) findViewById(R.id.text_channel_3);
        startButton = (Button) findViewById(R.id.btn_start);
        resetButton = (Button) findViewById(R.id.btn_reset_sensor);

        startButton.setOnClickListener(this);
        resetButton.setOnClickListener(this);
    }

    private void initData() {
        //从启动页得到蓝牙设备对象
        device = getIntent().getParcelableExtra("blueDevice");
        // This page needs the blueDevice extra, since the device is used here and by every later
        // connection step.
        Logger.logDebug(logTag, device.toString());
        //注册蓝牙状态改变的广播
        registerStateReceiver();
        //初始化蓝牙的连接
        initConnection();


    }

    // 注册蓝牙状态改变的广播接受者
    private void registerStateReceiver() {
        //1. 初始化蓝牙连接状态广播
        stateReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                switch (action) {
                    case BluetoothAdapter.ACTION_STATE_CHANGED:
                        // -1 is the default for a missing extra and matches none of the four
                        // states, so nothing is logged in that case.
                        int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);
                        //判断当前蓝牙是否处于关闭状态
                        if (state == BluetoothAdapter.STATE_OFF) {
                            logInfo("STATE_OFF");
                        } else if (state == BluetoothAdapter.STATE_ON) {
                            logInfo("STATE_ON");
                        } else if (state == BluetoothAdapter.STATE_TURNING_ON) {
                            logInfo("STATE_TURNING_ON");
                        } else if (state == BluetoothAdapter.STATE_TURNING_OFF) {
                            logInfo("STATE_TURNING_OFF");
                        }
                        break;
                    case BluetoothDevice.ACTION_ACL_DISCONNECTED:
                        // Only the instrument's own link going down closes this page.
                        if (!device.equals(intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE))) {
                            break;
                        }
                        showDisconnectDialog();
                        logInfo("ACTION_ACL_DISCONNECTED");
                        break;
                }
            }
        };
        // Registered once in initData and unregistered in onDestroy, so it listens for the whole
        // life of the page.
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        registerReceiver(stateReceiver, filter);
    }

    /**
     * 初始化设备通信连接
     */
    private void initConnection() {
        //初始化与远程的蓝牙连接的线程
        deviceConnection = new BluetoothService(device,
                new ConnectionListener() {
                    @Override
                    public void onConnected() {
                        logInfo("蓝牙连接成功");
                        // The on-screen work for a new link happens in DebugHandler case 10, not
                        // here.
                        handler.sendEmptyMessage(10);
                    }

                    @Override
                    public void onDisconnected(String message) {
                        logInfo("蓝牙连接丢失");
                        // Clearing isTesting and message 1 before posting 12 stops the poll loop,
                        // so no further GET+DATA goes to a dropped link.
                        isTesting = false;
                        //设备断开连接
                        handler.removeMessages(1);
                        handler.sendEmptyMessage(12);
                    }
                },
                new ResponseCallback() {
                    @Override
                    public void onResponse(String command, String result) {
                        //根据命令类型判断
                        handleResponse(command, result);
                    }
                });
    }

    /**
     * 请求获取设备编号
     */
    private void requestDeviceId() {
        // Its reply is read only while testMode is READ_DEVICE_NUM, the starting mode.
        deviceConnection.sendCommand("CPT_CMD:GET+ID\r\n");
    }

    /**
     * 显示远程蓝牙设备断开了连接
     */
    private void showDisconnectDialog() {
        try {
            // Showing a dialog on a destroyed activity fails, so this returns early; the catch
            // below logs any other failure to show it.
            if (destroyed) {
                logInfo("debugInstrumentActivity被销毁了....");
                return;
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("提示");
            builder.setMessage("远程蓝牙设备已经断开连接，请检查远程蓝牙设备是否还在工作");
            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    finish();
                }
            });
            // Not cancelable, so the only way out is the button, which also closes the page.
            builder.setCancelable(false);
            builder.show();
        } catch (Exception e) {
            Logger.logError(logTag, e.toString());
        }

    }

    /**
     * 重置深度
     */
    public void resetDepth() {
        // The reply is matched against this exact string in the RESET_DEEP case of handleResponse.
        deviceConnection.sendCommand("CPT_CMD:SET+DEPTH=0\r\n");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_start://开始检测
                // Clearing isTesting and message 1 and then waiting 100 ms stops the old poll loop
                // before the mode changes, and a late data reply arriving in the pause is dropped
                // by the isTesting check.
                isTesting = false;
                handler.removeMessages(1);
                sleepMillis(100);
                testMode = TestCommand.START_TEST;
                isTesting = true;
                deviceConnection.sendCommand("CPT_CMD:CONNECT\r\n");
                break;
            case R.id.btn_reset_sensor://重置传感器
                //请求重置深度
                isTesting = false;
                //停止定时发送
                handler.removeMessages(1);
                //线程阻塞100毫秒
                sleepMillis(100);

                // With RESET_DEEP and isTesting true, the reset reply is handled, and on success
                // case 2 switches to START_TEST and sends CONNECT with isTesting still set.
                testMode = TestCommand.RESET_DEEP;
                isTesting = true;
                resetDepth();
                break;
        }
    }


}
