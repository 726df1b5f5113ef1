/*
 * Runs a probe test screen that sends text commands to an instrument over Bluetooth, turns each
 * data reply into a single-bridge or double-bridge reading, and plots it with alarm checks.
 * initData loads the saved drilling parameters, alarm thresholds and earlier readings, then sends
 * CONNECT. Replies reach handleCommandResult, which acts according to testMode: GET_AND_SET_DEEP
 * leads to the depth-reset dialog, READ_INIT_VALUE captures a baseline, and START_TEST polls
 * readings every 100 ms. All UI work is funnelled through TestHandler by integer message codes. A
 * baseline must be read before startTest runs, and saved readings arriving over EventBus set
 * maxDeep, which decides what the depth dialog offers.
 */
package com.teltario.statictouch.fragment;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.teltario.statictouch.R;
import com.teltario.statictouch.activities.TestSingleAndDoubleBridgeActivity;
import com.teltario.statictouch.bean.Alarm;
import com.teltario.statictouch.bean.DoubleBridge;
import com.teltario.statictouch.bean.SingleBridge;
import com.teltario.statictouch.bean.uploadBean.Reply;
import com.teltario.statictouch.bluetooth.BluetoothService;
import com.teltario.statictouch.bluetooth.ConnectionListener;
import com.teltario.statictouch.bluetooth.ResponseCallback;
import com.teltario.statictouch.command.TestCommand;
import com.teltario.statictouch.upload.MessageListener;
import com.teltario.statictouch.upload.NetworkState;
import com.teltario.statictouch.upload.UploadManager;
import com.teltario.statictouch.storage.AppConfig;
import com.teltario.statictouch.util.CommandBuilder;
import com.teltario.statictouch.util.FileHelper;
import com.teltario.statictouch.util.Logger;
import com.teltario.statictouch.util.NumberFormatUtils;
import com.teltario.statictouch.util.ResponseParser;
import com.teltario.statictouch.util.TaskExecutor;
import com.teltario.statictouch.util.VolumeUtils;
import com.teltario.statictouch.widget.BatteryView;
import com.teltario.statictouch.widget.SingleAndDoubleTestGraphView;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Fields used here but not declared (drilling, device, context, tag, uploadManager, replyListener,
 * gson, alarmPlayer) come from RemoteDisconnectFragment; this class sets drilling, device,
 * uploadManager and replyListener itself in initData and initUploader.
 */
public class SingleAndDoubleTestFragment extends RemoteDisconnectFragment implements View.OnClickListener {


    private SingleAndDoubleTestGraphView graphView;//自定义波形图表显示区域
    private BatteryView batteryView;//自定义表示电量的view
    //底部的设置键
    private Button btnSetting;
    /**
     * Stays true until the first data reply after readInitValue has been stored as the baseline;
     * startTest refuses to run while it is true, and handleDataResponse clears it.
     */
    private boolean firstRead = true;
    //读取初值按钮与开始/暂停测试按钮
    private Button btnReadValue, btnStartTest;
    //记录定时器的状态
    private boolean testRunning;
    //蓝牙连接
    private BluetoothService bluetoothClient;

    //初始的压力值
    private float initTipPressure;
    /**
     * Side-wall baseline that is subtracted from every later double-bridge reading; only the
     * double-bridge path writes it.
     */
    private float initSideWallPressure;
    //报警深度值
    private float alarmDeep;
    //设置单桥界面的报警参数 锥尖压力值
    private float singleAlarmTipPressure;
    //设置双桥界面的报警参数 这里分为 锥尖压力值和侧壁压力值
    private float doubleAlarmTipPressure;
    /**
     * The alarm thresholds are compared with >= in TestHandler, so a reading equal to a threshold
     * already triggers the alarm; showAlarmDialog raises them once the user chooses to continue.
     */
    private float doubleAlarmSideWallPressure;
    //控制linearLayout旋转开始的图片imageView
    private ImageView runningImage;
    //单桥测试数据集合
    private List<SingleBridge> singleBridges;
    //双桥测试数据集合
    private List<DoubleBridge> doubleBridges;
    /**
     * Depth the instrument reported when the screen opened (message 8); the graph falls back to it
     * when setting the depth fails or the user declines a reset.
     */
    private float firstDeep;
    //已保存的测试数据中的最大深度
    private float maxDeep;
    /**
     * Written both by sendDeepCommand (the requested depth, before the instrument confirms) and by
     * every data reply (the measured depth).
     */
    private float currentDeep;
    //PS系数，QC系数，FS系数 与测量值相乘，PS和QC再除以1000
    private float probePs;
    private float probeQc;
    /**
     * Unlike the tip coefficients, the side-wall coefficient is applied without the division by
     * 1000.
     */
    private float probeFs;
    /**
     * Either "单桥" (single bridge) or "双桥" (double bridge); every branch compares against these two
     * strings, so any other value yields no readings.
     */
    private String testMethod;
    private String projectName, driNumber;

    // 当前的测试模式
    private TestCommand testMode = TestCommand.GET_AND_SET_DEEP;

    /**
     * The handler holds the fragment only through a SoftReference, so once that reference is
     * cleared every queued message is silently ignored.
     */
    private TestHandler testHandler = new TestHandler(new SoftReference<>(this));
    //杆数据传过来的距离的缩小因子，应该是0.1，记住是硬编码
    private float deepFactor = 0.1f;
    /**
     * Raw battery value from element 0 of the last data reply, pushed to batteryView in messages 1
     * and 6.
     */
    private float electricity;
    private float lastDeep = 0;


    //这里管理者一个TestHandler的类
    static class TestHandler extends Handler {

        private SoftReference<SingleAndDoubleTestFragment> fragmentRef;

        public TestHandler(SoftReference<SingleAndDoubleTestFragment> fragmentRef) {
            this.fragmentRef = fragmentRef;
        }

        @Override
        public void handleMessage(Message msg) {
            // A cleared reference returns null and the message is dropped.
            SingleAndDoubleTestFragment fragment = fragmentRef.get();
            if (fragment != null) {
                // Codes: 1 is the polling tick, 2 and 3 are new readings, 4, 5 and 7 report the
                // Bluetooth state, 6 means the baseline was read, 8 delivers the current depth, 11
                // and 12 report the result of setting the depth, 13, 14, 16 and 17 come through
                // the upload manager, 15 starts the test after the server has replied, and 19 and
                // 20 report the drilling export.
                switch (msg.what) {
                    case 1:
                        //定时发送指令
                        Logger.logDebug(fragment.tag, "定时发送消息.....TAG_TIMING_SEND");
                        //改变电量表上显示的电量值
                        fragment.bluetoothClient.sendCommand("CPT_CMD:GET+DATA\r\n");
                        // Sends the next GET+DATA request, then shows the battery value from the
                        // previous reply, since the new reply has not arrived yet.
                        fragment.batteryView.setmElectricity(fragment.electricity);
                        fragment.batteryView.invalidate();
                        break;
                    case 2:
                        //接收单桥测量深度
                        SingleBridge singleBridge = (SingleBridge) msg.obj;
                        singleBridge.setDrilling(fragment.drilling);
                        // Depth is checked before tip pressure, so when both exceed their
                        // thresholds only the depth dialog is shown and only the depth threshold
                        // is raised if the user continues.
                        if (singleBridge.getDeep() >= fragment.alarmDeep) {
                            //弹出对话框提示是否进行报警
                            fragment.showAlarmDialog("深度达到报警值了，当前深度：" + singleBridge.getDeep() + " ,是否继续试验？");
                        } else if (singleBridge.getTipPressure() >= fragment.singleAlarmTipPressure) {
                            fragment.showAlarmDialog("锥尖压力达到报警值了，当前压力：" + singleBridge.getTipPressure() + " ,是否继续试验？");
                        }
                        //如果锥尖压力大于报警的压力
                        if (singleBridge.getTipPressure() >= fragment.singleAlarmTipPressure || singleBridge.getDeep() >= fragment.alarmDeep) {
                            // Alarm path: sound at full volume, still plot the reading, then
                            // pause, which also saves the drilling record.
                            fragment.logMessage("单桥报警了singleBridge.getShearStress() =" + singleBridge.getTipPressure() + "fragment.mAlarmQC = " + fragment.doubleAlarmTipPressure);
                            VolumeUtils.setMaxVolume();
                            fragment.alarmPlayer.start();
                            //停止试验
                            fragment.graphView.addSingleBridge(singleBridge);
                            //停止动画
                            fragment.stopAnimation();
                            // pauseTest clears testRunning, so any GET+DATA reply still in flight
                            // is ignored in START_TEST mode.
                            fragment.pauseTest();
                            //取消发送指令
                            fragment.testHandler.removeMessages(1);
                            // Drops readings and polling ticks that were queued before the alarm
                            // so nothing more is plotted.
                            fragment.testHandler.removeMessages(2);
                        } else {
                            //调用graphView中的add方法 画出波形图
                            fragment.graphView.addSingleBridge(singleBridge);
                        }
                        break;
                    case 3:
                        //接收双桥测量深度
                        DoubleBridge doubleBridge = (DoubleBridge) msg.obj;
                        doubleBridge.setDrilling(fragment.drilling);
                        // Same priority as the single-bridge case, with one extra step: depth,
                        // then tip pressure, then side-wall pressure.
                        if (doubleBridge.getDeep() >= fragment.alarmDeep) {
                            //弹出对话框提示是否进行报警
                            fragment.showAlarmDialog("深度达到报警值了，当前深度：" + doubleBridge.getDeep() + " ,是否继续试验？");
                        } else if (doubleBridge.getTipPressure() >= fragment.doubleAlarmTipPressure) {
                            fragment.showAlarmDialog("锥尖压力达到报警值了，当前压力：" + doubleBridge.getTipPressure() + " ,是否继续试验？");
                        } else if (doubleBridge.getSideWallPressure() >= fragment.doubleAlarmSideWallPressure) {
                            fragment.showAlarmDialog("侧壁压力达到报警值了，当前压力：" + doubleBridge.getSideWallPressure() + " ,是否继续试验？");
                        }

                        //如果锥尖压力大于报警的压力
                        if (doubleBridge.getTipPressure() >= fragment.doubleAlarmTipPressure ||
                                doubleBridge.getSideWallPressure() >= fragment.doubleAlarmSideWallPressure ||
                                doubleBridge.getDeep() >= fragment.alarmDeep) {
                            fragment.logMessage("双桥报警了doubleBridge.getTipPressure() =" + doubleBridge.getTipPressure() +
                                    "fragment.mAlarmQC = " + fragment.doubleAlarmTipPressure);
                            fragment.logMessage("双桥报警了doubleBridge.getSideWallPressure() =" + doubleBridge.getSideWallPressure()
                                    + "fragment.mAlarmFS = " + fragment.doubleAlarmSideWallPressure);
                            //报警
                            VolumeUtils.setMaxVolume();
                            // Same alarm sequence as the single-bridge case: sound, plot, stop the
                            // animation, pause, clear the queued messages.
                            fragment.alarmPlayer.start();
                            //停止试验
                            fragment.graphView.addDoubleBridge(doubleBridge);
                            //停止动画
                            fragment.stopAnimation();
                            fragment.pauseTest();
                            fragment.testHandler.removeMessages(1);
                            fragment.testHandler.removeMessages(3);
                            return;
                        } else {
                            //调用graphView中的add方法 画出波形图
                            fragment.graphView.addDoubleBridge(doubleBridge);
                        }
                        break;
                    case 4:
                        fragment.showToast("蓝牙连接成功");
                        break;
                    case 5:
                        fragment.showToast("蓝牙设备连接超时，或者是远程蓝牙设备没有打开");
                        break;
                    case 6:
                        //读取初值成功
                        fragment.graphView.setmCurrentDeep(fragment.currentDeep);
                        // Passes the baseline values to the graph and reports success; the
                        // baseline reading itself is never plotted.
                        fragment.graphView.setmFirstTipP(fragment.initTipPressure);
                        fragment.graphView.setmFirstSideWallP(fragment.initSideWallPressure);
                        fragment.batteryView.setmElectricity(fragment.electricity);
                        fragment.batteryView.invalidate();
                        fragment.showInitValueLoadedDialog();
                        fragment.logMessage("mInitValueTip = " + fragment.initTipPressure + "mInitValueSideWallP " + fragment.initSideWallPressure);

                        break;
                    case 7:
                        //蓝牙设备断开
                        fragment.stopAnimation();
                        fragment.showDisconnectDialog();
                        break;
                    case 8:
                        //显示设置深度的对话框
                        fragment.firstDeep = (float) msg.obj;
                        fragment.logMessage("mFirstDeep = " + fragment.firstDeep);
                        fragment.showResetDeepDialog(fragment.firstDeep);
                        break;
                    case 11:
                        fragment.showToast("设置深度成功");
                        //画出
                        fragment.graphView.setmCurrentDeep(fragment.currentDeep);
                        fragment.graphView.invalidate();
                        break;
                    case 12:
                        fragment.showToast("设置深度失败");
                        // Reverts the graph to the depth the instrument reported at start-up.
                        fragment.graphView.setmCurrentDeep(fragment.firstDeep);
                        fragment.graphView.invalidate();
                        break;
                    case 18:
                        fragment.logMessage("TAG_SESSION_EXCPTION");
                        break;
                    case 13:
                        fragment.showToast("获取服务器会话成功...");
                        // NetworkState.connected is static state shared with onClick, where it
                        // decides whether starting waits for a server reply.
                        NetworkState.connected = true;
                        break;
                    case 14:
                        fragment.showToast("连接服务器超时...");
                        NetworkState.connected = false;
                        break;
                    case 19:
                        fragment.logMessage("保存钻孔数据成功");
                        break;
                    case 20:
                        fragment.logMessage("保存钻孔数据失败");
                        break;
                    case 15:
                        // Posted by replyListener after a status-1 server reply, so in online mode
                        // the test starts only once the server has answered.
                        fragment.startTest();
                        break;
                    case 17:
                        fragment.showToast("和服务器的连接断开了,后面的测试数据将无法上传到服务器");
                        break;
                    case 16:
                        fragment.showToast("上传错误：" + msg.obj);
                        break;
                }
            }
        }
    }


    //弹出对话框，确认是否重置仪器记录的深度
    private void showResetDeepDialog(float deep) {
        // When saved readings exist (maxDeep > 0, set by the EventBus subscribers), the dialog
        // offers to resume at maxDeep and "否" closes the activity; otherwise it offers to reset
        // the instrument to 0 m and "否" keeps the instrument's own depth.
        final AlertDialog.Builder builder = new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_LIGHT);
        builder.setTitle("提示");
        String content = "";
        final float resetDeep;
        // Example: saved readings reaching 12.3 m make resetDeep 12.3, and sendDeepCommand then
        // sends 123.
        if (maxDeep > 0) {
            resetDeep = this.maxDeep;
            content = "二次测量开始深度为:" + NumberFormatUtils.formatTwoDecimals(maxDeep) + "M，是否继续试验？";
        } else {
            resetDeep = 0.0f;
            content = "仪器当前记录深度是:" + NumberFormatUtils.formatTwoDecimals(deep) + "m,是否将仪器记录深度重置为0m？";
        }
        builder.setMessage(content);

        builder.setPositiveButton("是", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Only the device reply to the resulting SET+DEPTH command, handled in
                // GET_AND_SET_DEEP mode, decides whether message 11 or 12 follows.
                sendDeepCommand(resetDeep);
            }
        });

        builder.setNegativeButton("否", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (maxDeep > 0) {
                    //结束当前界面
                    getActivity().finish();
                } else {
                    dialog.dismiss();
                    graphView.setmCurrentDeep(firstDeep);
                    graphView.invalidate();
                }

            }
        });

        // Not cancelable, so the user has to pick one of the two branches and the depth state is
        // always settled.
        builder.setCancelable(false);
        builder.show();

    }


    //初始化视图
    private void bindViews(View view) {
        // Runs from onCreateView, before onActivityCreated, so graphView and the buttons already
        // exist when initData uses them.
        graphView = (SingleAndDoubleTestGraphView) view.findViewById(
                R.id.test_graph_view);
        batteryView = (BatteryView) view.findViewById(R.id.battery_view);
        btnSetting = (Button) view.findViewById(R.id.btn_setting);
        btnReadValue = (Button) view.findViewById(R.id.btn_read_init_value);
        btnStartTest = (Button) view.findViewById(R.id.btn_start);
        runningImage = (ImageView) view.findViewById(R.id.img_running);
        //监听事件 点击底部的按钮 设置键，读取初值按钮和开始测试按钮
        btnSetting.setOnClickListener(this);
        btnReadValue.setOnClickListener(this);
        btnStartTest.setOnClickListener(this);
    }


    //根据当前模式处理仪器返回的结果
    private void handleCommandResult(String command, String result) {
        // Entry point for every device reply; each reply is paired with the command that produced
        // it, and the meaning depends on testMode at the time the reply arrives.
        logMessage("command = " + command);
        logMessage("result = " + result);
        // testMode starts as GET_AND_SET_DEEP, so the reply to the CONNECT sent in initData leads
        // to the depth check; readInitValue and startTest switch the mode later.
        switch (testMode) {
            case READ_INIT_VALUE:
                //如果发送连接之后 收到的是connect ok
                if ("CPT_CMD:CONNECT\r\n".equals(command)) {
                    if ("CONNECT=OK".equals(result)) {
                        bluetoothClient.sendCommand("CPT_CMD:GET+DATA\r\n");
                    }
                } else if ("CPT_CMD:GET+DATA\r\n".equals(command)) {
                    handleDataResponse(result);
                }
                break;
            case GET_AND_SET_DEEP:
                //读取当前深度，确认是否重置
                if ("CPT_CMD:CONNECT\r\n".equals(command)) {
                    if ("CONNECT=OK".equals(result)) {
                        bluetoothClient.sendCommand("CPT_CMD:GET+DATA\r\n");
                    }
                } else if ("CPT_CMD:GET+DATA\r\n".equals(command)) {
                    // Element 1 is the depth in tenths of a metre; for example 153 * 0.1 gives
                    // 15.3, which message 8 carries to the reset dialog.
                    float deep = ResponseParser.parseIntArray(result)[1] * deepFactor;
                    Message msg = testHandler.obtainMessage(8);
                    msg.obj = deep;
                    testHandler.sendMessage(msg);
                } else if (command.startsWith("CPT_CMD:SET+DEPTH=")) {
                    //设置深度只要管返回的是不是开头是DPETH=
                    if (result.startsWith("DEPTH=")) {
                        // Any reply that starts with "DEPTH=" counts as success; the reported
                        // value is not compared with the requested depth.
                        testHandler.sendEmptyMessage(11);
                    } else {
                        testHandler.sendEmptyMessage(12);
                    }
                }
                break;
            case START_TEST:
                // Replies that arrive after a pause or an alarm are dropped here, which also ends
                // the polling chain.
                if (!testRunning) {
                    return;
                }
                // Each reply schedules the next request 100 ms later through message 1, so at most
                // one GET+DATA is outstanding and polling continues only while replies keep
                // arriving.
                if ("CPT_CMD:GET+DATA\r\n".equals(command)) {
                    handleDataResponse(result);
                    //用handler定时通信的线程发送消息 命令
                    testHandler.sendEmptyMessageDelayed(1, 100);
                }
                break;

        }
    }

    //设置深度
    private void sendDeepCommand(float deep) {
        // currentDeep is updated before the instrument confirms; on failure, message 12 restores
        // firstDeep on the graph.
        logMessage("传递过来的deep = " + deep);
        currentDeep = deep;
        //扩大了10倍 四舍五入后再通信传输
        int param = Math.round(deep * 10);
        // The depth is sent in tenths rounded to an integer, e.g. 2.46 m becomes Math.round(24.6)
        // = 25.
        bluetoothClient.sendCommand(CommandBuilder.buildDepthCommand(param));
    }

    // 将测量的数据转化成为Bean
    private void handleDataResponse(String response) {
        //解析bluetoothCLient传过来的result 解析出四个数据
        int[] dataArray = ResponseParser.parseIntArray(response);
        //获取深度 深度扩大了10倍
        float deep = dataArray[1] * deepFactor;
        //从dataArray[2]获取单桥的锥尖压力
        float tipPressure = dataArray[2] * probePs / 1000;
        //qcValue(包括ps fs tip等)都是从dataArray中解析过来的，
        float qcValue = dataArray[2] * probeQc / 1000;
        //获取fs
        float fsValue = dataArray[3] * probeFs;
        //电量
        int ele = dataArray[0];
        // Reply layout: [0] battery, [1] depth in tenths, [2] tip raw value, [3] side-wall raw
        // value. Example {80, 57, 3000, 40} with probeQc 1.5 and probeFs 0.02 gives depth 5.7, qc
        // 4.5 and fs 0.8.
        logMessage("电量ele = " + ele);
        logMessage("mPSCoe = " + probePs);


        //保存电量和深度
        this.electricity = ele;
        // Stored in both modes, so a reply read for the baseline also updates the depth that
        // message 6 draws.
        this.currentDeep = deep;
        this.lastDeep = currentDeep;

        Logger.logDebug(tag, "测试方法为：" + testMethod);
        //如果当前测试方法是单桥测试

        if ("单桥".equals(testMethod)) {
            // Single-bridge readings use the probePs conversion; qcValue and fsValue are computed
            // as well but are not used on this path.
            SingleBridge singleBridge = new SingleBridge();
            //设置深度
            singleBridge.setDeep(deep);
            //设置锥尖压力
            singleBridge.setTipPressure(tipPressure);

            //设置项目和钻孔编号
            singleBridge.setProjectName(projectName);
            singleBridge.setDriNumber(driNumber);
            //当第一次读取初始值的时候，
            if (firstRead) {
                //第一次读取初始值时，记录锥尖压力初值
                this.initTipPressure = singleBridge.getTipPressure();
                firstRead = false;
                // The first reply after readInitValue only becomes the baseline; it is not sent to
                // the graph.
                testHandler.sendEmptyMessage(6);
            } else {
                //需要给tip，quality与fs扣除初始值,也就是firstRead以后
                float tipPressureAboveInit = tipPressure - this.initTipPressure;
                //负数改为零
                tipPressureAboveInit = tipPressureAboveInit >= 0 ? tipPressureAboveInit : 0.0f;
                logMessage("temp = " + tipPressureAboveInit);
                // Values below the baseline are clamped to zero; for example a reading of 2.0
                // against a baseline of 2.3 is stored as 0.
                singleBridge.setTipPressure(tipPressureAboveInit);
                // The bean travels to the main thread as msg.obj, and case 2 checks it against the
                // alarms and plots it.
                Message msg = testHandler.obtainMessage(2, singleBridge);
                testHandler.sendMessage(msg);
            }
        } else if ("双桥".equals(testMethod)) {
            DoubleBridge doubleBridge = new DoubleBridge();
            doubleBridge.setDeep(deep);
            // Double-bridge readings use qcValue, the probeQc conversion, as tip pressure and
            // fsValue as side-wall pressure.
            doubleBridge.setTipPressure(qcValue);
            doubleBridge.setSideWallPressure(fsValue);

            //设置项目和钻孔编号
            doubleBridge.setProjectName(projectName);
            doubleBridge.setDriNumber(driNumber);
            if (firstRead) {
                //第一次读取初值的时候,锥尖压力值和侧壁压力值
                this.initTipPressure = doubleBridge.getTipPressure();
                this.initSideWallPressure = doubleBridge.getSideWallPressure();
                firstRead = false;
                testHandler.sendEmptyMessage(6);
            } else {
                float tipPressureAboveInit = qcValue - this.initTipPressure;
                //负数改为零
                tipPressureAboveInit = tipPressureAboveInit >= 0 ? tipPressureAboveInit : 0.0f;
                doubleBridge.setTipPressure(tipPressureAboveInit);

                // The side-wall value gets the same baseline subtraction and zero clamp as the tip
                // value.
                float sideWallPressureAboveInit = fsValue - this.initSideWallPressure;
                sideWallPressureAboveInit = sideWallPressureAboveInit >= 0 ? sideWallPressureAboveInit : 0.0f;
                doubleBridge.setSideWallPressure(sideWallPressureAboveInit);

                // Handled by case 3, which checks the three alarms and plots the reading.
                Message msg = testHandler.obtainMessage(3, doubleBridge);
                testHandler.sendMessage(msg);
            }
            logMessage("tipPressure = " + qcValue);
            logMessage("mInitValueTip = " + this.initTipPressure);
            logMessage("sideWallPressure = " + fsValue);
            logMessage("mInitValueSideWallP = " + this.initSideWallPressure);
        }
    }


    //显示报警的对话框
    private void showAlarmDialog(final String message) {
        // Empty messages are only logged; the callers always pass a non-empty string.
        if (NumberFormatUtils.isNullOrEmpty(message)) {
            logMessage(message + "等于null");
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("提示");
        builder.setMessage(message);
        // Continuing raises the threshold that fired, recognised by the message prefix: depth goes
        // to 1000, tip goes to Integer.MAX_VALUE for both modes, side wall goes to
        // Integer.MAX_VALUE. Polling then restarts, which is allowed because firstRead is already
        // false.
        builder.setPositiveButton("是，继续", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                //设置报警值大一点
                if (message.startsWith("深度")) {
                    alarmDeep = 1000f;
                } else if (message.startsWith("锥尖")) {
                    singleAlarmTipPressure = Integer.MAX_VALUE;
                    doubleAlarmTipPressure = Integer.MAX_VALUE;
                } else if (message.startsWith("侧壁")) {
                    doubleAlarmSideWallPressure = Integer.MAX_VALUE;
                }
                dialog.dismiss();
                startTest();
            }
        });
        // Only closes the dialog; the test stays paused because the alarm path has already called
        // pauseTest.
        builder.setNegativeButton("否，停止", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                //停止试验
            }
        });
        builder.setCancelable(false);
        builder.show();
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // initData needs both the host activity and the views created in onCreateView, so it runs
        // here rather than in onCreate.
        super.onActivityCreated(savedInstanceState);
        initData();
    }

    private void initData() {
        // The cast requires the fragment to be hosted by TestSingleAndDoubleBridgeActivity.
        TestSingleAndDoubleBridgeActivity activity = (TestSingleAndDoubleBridgeActivity) getActivity();
        //蓝牙设备返回的地址是硬件地址，需要利用getRemotDevice制造远程蓝牙设备，参数可以是MAC address
        device = BluetoothAdapter.getDefaultAdapter().
                getRemoteDevice(activity.getDevice().getAddress());
        // The activity's drilling object is replaced by the copy loaded from file for the same
        // project name and drill number; a null result stops the rest of the setup below.
        drilling = activity.getDrilling();
        if ("单桥".equals(drilling.getMTestMethod())) {
            drilling = FileHelper.loadSingleBridgeDrilling(drilling.getMProjectName(), drilling.getMDriNumber());
        } else if ("双桥".equals(drilling.getMTestMethod())) {
            drilling = FileHelper.loadDoubleBridgeDrilling(drilling.getMProjectName(), drilling.getMDriNumber());
        }
        logMessage("从文件中获取的钻孔数据: " + drilling);
        // onResume and onStop use the uploader, so it is set up before the null check; on null,
        // returns before thresholds and Bluetooth are set up.
        initUploader();
        if (drilling == null) {
            showToast("请先设置钻孔参数");
            return;
        }
        // Float.parseFloat throws NumberFormatException if a saved coefficient is not numeric,
        // which would stop setup before Bluetooth is initialised.
        testMethod = drilling.getMTestMethod();
        projectName = drilling.getMProjectName();
        driNumber = drilling.getMDriNumber();
        singleBridges = new ArrayList<SingleBridge>();
        doubleBridges = new ArrayList<DoubleBridge>();
        //传过来的是单桥或者是双桥测试
        if ("单桥".equals(testMethod)) {
            logMessage("单桥");
            //设置的是单桥的PS系数
            probePs = Float.parseFloat(drilling.getmProbePS());
            //把single Bridges传过去来显示
            graphView.setmSingleBridges(singleBridges);
        } else if ("双桥".equals(testMethod)) {
            logMessage("双桥");

            //QC系数
            probeQc = Float.parseFloat(drilling.getMProbeQC());
            //FS系数
            probeFs = Float.parseFloat(drilling.getMProbeFS());
            //把双桥的链表传过去来显示
            graphView.setmDoubleBridges(doubleBridges);

        }
        //读取硬盘上的数据
        loadBridgesAsync();
        //读取硬盘上的alarm 进入自动的报警模式
        loadAlarmSettings();
        //初始化运行动画
        initAnimator(runningImage);
        //bluetoothDevice是硬件对象。 连接蓝牙
        initBluetooth();
        // Must follow initBluetooth, which creates bluetoothClient; the CONNECT=OK reply then
        // triggers GET+DATA in GET_AND_SET_DEEP mode.
        connectBluetooth();
        //首先判断是否处于联网状态
        if (NetworkState.busy) {
            updateConnectionStatus();
        }
        //把上传管理器 传递到graphview的
        graphView.setmUploadManager(uploadManager);

    }

    private void initBluetooth() {
        // Connection events become messages 4 and 7; on disconnect, polling is stopped first so no
        // further GET+DATA is scheduled.
        bluetoothClient = new BluetoothService(device, new ConnectionListener() {
                    @Override
                    public void onConnected() {
                        logMessage("回调：连接成功");
                        testHandler.sendEmptyMessage(4);
                    }

                    @Override
                    public void onDisconnected(String reason) {
                        logMessage("回调：连接失败或者连接丢失");
                        stopSending();
                        testHandler.sendEmptyMessage(7);
                    }
                }
                , new ResponseCallback()

                {
                    @Override
                    public void onResponse(String command, String response) {
                        // Every reply goes through handleCommandResult, which uses the handler for
                        // all UI work.
                        handleCommandResult(command, response);
                    }
                }
        );
    }

    private void initUploader() {
        // UploadManager is a shared singleton; the listener and the handler are attached to it
        // only between onResume and onStop.
        uploadManager = UploadManager.getInstance();
        replyListener = new MessageListener() {
            @Override
            public void onMessage(String message) {
                Logger.logDebug(tag, "上传回复的数据" + message);
                // Status 1 stores the server-assigned id in drilling, exports the drilling info in
                // the background (results reported as messages 19 and 20) and posts 15 to start
                // the test; status 0 posts 16 with the error text; other statuses are ignored.
                Reply reply = gson.fromJson(message, Reply.class);
                if (reply.getStatus() == 1) {
                    drilling.setId(reply.getZid());
                    if ("单桥".equals(drilling.getMTestMethod())) {
                        //将钻孔参数写入到磁盘中
                        FileHelper.exportDrillingInfoAsync(drilling, FileHelper.getSingleBridgeParamDir(), testHandler, 20, 19);
                    } else if ("双桥".equals(drilling.getMTestMethod())) {
                        FileHelper.exportDrillingInfoAsync(drilling, FileHelper.getDoubleBridgeParamDir(), testHandler, 20, 19);
                    }
                    //可以开始测试
                    testHandler.sendEmptyMessage(15);

                } else if (reply.getStatus() == 0) {
                    //如果是指令发送失败。
                    logMessage("发送指令失败，原因：" + reply.getErrorDesc());
                    Message msg = testHandler.obtainMessage();
                    msg.what = 16;
                    msg.obj = reply.getErrorDesc();
                    testHandler.sendMessage(msg);
                }
            }
        };
        //上传回调的成功和失败消息
        uploadManager.setSuccessTag(13);
        // Tells the upload manager which codes to send to registered handlers, which map to the
        // session messages 13 and 14 in TestHandler.
        uploadManager.setFailTag(14);

    }


    private void loadAlarmSettings() {
        // If any field needed by the current mode is missing, all thresholds for that mode fall
        // back to the AppConfig defaults instead of mixing saved and default values.
        Alarm alarm = FileHelper.loadAlarmParams();
        logMessage("alarm = " + alarm);
        if ("单桥".equals(testMethod)) {
            if (alarm == null ||
                    NumberFormatUtils.isNullOrEmpty(alarm.getPs()) ||
                    NumberFormatUtils.isNullOrEmpty(alarm.getDeep())) {
                //如果没有设置PS值或深度，使用默认值
                singleAlarmTipPressure = AppConfig.maxX;
                alarmDeep = AppConfig.defaultScale;
            } else {
                singleAlarmTipPressure = Float.parseFloat(alarm.getPs());
                alarmDeep = Float.parseFloat(alarm.getDeep());
            }
            // The graph is also given the thresholds, separately from the checks done in
            // TestHandler.
            graphView.setmAlarmTipP(singleAlarmTipPressure);
        } else if ("双桥".equals(testMethod)) {
            if (alarm == null ||
                    NumberFormatUtils.isNullOrEmpty(alarm.getQc()) ||
                    NumberFormatUtils.isNullOrEmpty(alarm.getFs()) ||
                    NumberFormatUtils.isNullOrEmpty(alarm.getDeep())) {
                //如果为空，对设置的段设置为默认值
                doubleAlarmTipPressure = AppConfig.maxX;
                doubleAlarmSideWallPressure = AppConfig.maxY;
                alarmDeep = AppConfig.defaultScale;
            } else {
                doubleAlarmTipPressure = Float.parseFloat(alarm.getQc());
                doubleAlarmSideWallPressure = Float.parseFloat(alarm.getFs());
                alarmDeep = Float.parseFloat(alarm.getDeep());
            }
            graphView.setmAlarmTipP(doubleAlarmTipPressure);
            graphView.setmAlarmSideWallP(doubleAlarmSideWallPressure);
        }
        // In single-bridge mode this logs the double-bridge fields, which remain zero.
        Logger.logDebug(tag, "mAlarmQC = " + doubleAlarmTipPressure + "......mAlarmFS = " + doubleAlarmSideWallPressure);

    }

    private void connectBluetooth() {
        // The CONNECT reply is handled according to testMode at the time it arrives.
        bluetoothClient.sendCommand("CPT_CMD:CONNECT\r\n");
    }


    //提示先暂停试验再读取初值
    private void showPauseFirstDialog() {
        // Shown when "read initial value" is pressed while polling, since a baseline taken
        // mid-test would be mixed up with regular readings.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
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


    private void showInitValueLoadedDialog() {
        // Shown by message 6 once the baseline is stored; testing still needs a separate start
        // press.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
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


    //读取初值的函数
    private void readInitValue() {
        // Stops polling, resets firstRead so the next data reply becomes the baseline, and sends
        // CONNECT, whose OK reply triggers GET+DATA in READ_INIT_VALUE mode.
        stopSending();
        firstRead = true;
        testMode = TestCommand.READ_INIT_VALUE;
        //发送连接的指令
        bluetoothClient.sendCommand("CPT_CMD:CONNECT\r\n");
    }


    //暂停试验
    private void pauseTest() {
        // Clears testRunning and the pending ticks, switches the button back to its start label,
        // and saves the drilling record.
        stopSending();
        showToast("暂停试验成功");
        btnStartTest.setText("开始试验");
        stopAnimation();
        //保存钻孔数据
        saveDrilling(drilling);
    }


    //开始试验
    private void startTest() {
        // Without a baseline, readings cannot be offset, so starting is refused until
        // readInitValue has completed.
        if (firstRead) {
            //如果没有读取初值
            showToast("请先读取初值...");
            return;
        }
        //先移除已排队的定时发送
        testHandler.removeMessages(1);
        // Must be set before the first request goes out, or its reply would be dropped by the
        // START_TEST guard in handleCommandResult.
        testRunning = true;

        //切换到开始测试模式
        testMode = TestCommand.START_TEST;
        //向仪器发送GET+DATA指令
        bluetoothClient.sendCommand("CPT_CMD:GET+DATA\r\n");
        showToast("开始试验成功");
        btnStartTest.setText("暂停试验");
        startAnimation();
    }

    //停止发送
    private void stopSending() {
        // Clearing testRunning also makes handleCommandResult ignore data replies, so polling
        // stops even when a request is still in flight.
        testRunning = false;
        testHandler.removeMessages(1);
    }


    //在后台线程读取磁盘上保存的测试数据
    private void loadBridgesAsync() {
        // File reading runs on TaskExecutor's thread; results reach the fragment on the main
        // thread through the EventBus subscribers, which are the only code that fills the field
        // lists.
        TaskExecutor.executor.execute(new Runnable() {
            @Override
            public void run() {

                // These locals shadow the fields, so the background thread never touches the lists
                // shared with graphView.
                List<SingleBridge> singleBridges;
                List<DoubleBridge> doubleBridges;
                if ("单桥".equals(drilling.getMTestMethod())) {
                    singleBridges = FileHelper.loadSingleBridges(drilling);
                    //通过EventBus把数据发送给订阅者
                    if (singleBridges != null && singleBridges.size() > 0) {
                        // EventBus matches events by their runtime class, so both List subscribers
                        // receive this post; the instanceof checks there discard the wrong one.
                        EventBus.getDefault().post(singleBridges);
                        Logger.logDebug(tag, "singleBridges= " + singleBridges.toString());
                    }
                } else if ("双桥".equals(drilling.getMTestMethod())) {
                    doubleBridges = FileHelper.loadDoubleBridges(drilling);
                    //通过EventBus把数据发送给订阅者
                    if (doubleBridges != null && doubleBridges.size() > 0) {
                        EventBus.getDefault().post(doubleBridges);
                        Logger.logDebug(tag, "doulbeBridges= " + doubleBridges.toString());
                    }
                }
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // bindViews runs here so the views exist before onActivityCreated calls initData.
        View view = inflater.inflate(R.layout.fragment_test_graph_single_and_double, container, false);
        bindViews(view);
        return view;
    }


    //onClick 只需要处理 开始测试和读取初值两个按钮
    @Override
    public void onClick(View v) {
        // Without saved parameters initData stopped before Bluetooth was set up.
        if (drilling == null) {
            showToast("请先设置钻孔参数");
            return;
        }
        switch (v.getId()) {
            case R.id.btn_read_init_value:
                //点击读取初值的时候，而且在最后一次测试没有点击暂停 告诉用户点击暂停试验
                if (testRunning) {
                    showPauseFirstDialog();
                } else {
                    readInitValue();
                }
                break;
            case R.id.btn_start:
                //点击开始测试
                if (!testRunning) {
                    // Both branches save with argument 2; online, the test starts only when
                    // replyListener gets a status-1 reply and posts message 15, while offline it
                    // starts right away.
                    if (NetworkState.connected) {
                        //联网时等服务器回复后再开始试验
                        saveDrilling(drilling, 2);

                    } else {
                        //如果处于非联网状态，那么直接开始试验
                        saveDrilling(drilling, 2);
                        startTest();
                    }
                } else {
                    // A second press while running pauses the test.
                    pauseTest();
                }
                break;
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered in onCreate and unregistered in onDestroy, so the posts from loadBridgesAsync
        // started in onActivityCreated are received.
        EventBus.getDefault().register(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetDoubleData(List<DoubleBridge> doubleBridges) {
        // Lists whose first element is not a DoubleBridge are skipped; an empty list passes this
        // check, but Collections.max below would then throw.
        if (doubleBridges.size() > 0) {
            if (!(doubleBridges.get(0) instanceof DoubleBridge)) return;
        }
        Logger.logDebug(tag, "收到的doubleBridges = " + doubleBridges.toString());

        //计算双桥的最大深度
        DoubleBridge dbMaxDeep = Collections.max(doubleBridges,
                new Comparator<DoubleBridge>() {
                    @Override
                    public int compare(DoubleBridge db1, DoubleBridge db2) {
                        // Values are scaled by 100 and truncated to int, so values closer than
                        // about 0.01 compare equal; for example 3.456 and 3.45 give (int) 0.6 = 0.
                        return (int) (db1.getDeep() * 100 - db2.getDeep() * 100);
                    }
                });
        //计算双桥的最大锥尖应力
        DoubleBridge dbMaxTip = Collections.max(doubleBridges, new Comparator<DoubleBridge>() {
            @Override
            public int compare(DoubleBridge db1, DoubleBridge db2) {
                return (int) (db1.getTipPressure() * 100 - db2.getTipPressure() * 100);
            }
        });
        //计算双桥的最大侧壁应力
        DoubleBridge dbMaxFS = Collections.max(doubleBridges, new Comparator<DoubleBridge>() {
            @Override
            public int compare(DoubleBridge db1, DoubleBridge db2) {
                return (int) (db1.getSideWallPressure() * 100 - db2.getSideWallPressure() * 100);
            }
        });

        // maxDeep decides the offer in showResetDeepDialog; if the depth dialog opens before this
        // arrives, it offers a reset to 0 instead.
        this.maxDeep = dbMaxDeep.getDeep();
        //把doubleBridges加入到fragment中的list中
        this.doubleBridges.addAll(doubleBridges);
        graphView.setMaxDeep(dbMaxDeep.getDeep());
        graphView.setMaxTipPressure(dbMaxTip.getTipPressure());
        graphView.setMaxSideWallPressure(dbMaxFS.getSideWallPressure());
        graphView.invalidate();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetSingleData(List<SingleBridge> singleBridges) {

        // For a double-bridge list this line still runs, because logging happens before the
        // element-type check.
        Logger.logDebug(tag, "收到的singleBridges = " + singleBridges.toString());
        if (singleBridges.size() > 0) {
            // Same element-type filter as onGetDoubleData. It runs after the log line, so the wrong
            // list is still logged.
            if (!(singleBridges.get(0) instanceof SingleBridge)) return;
        }
        SingleBridge sbMaxDeep = Collections.max(singleBridges,
                new Comparator<SingleBridge>() {
                    @Override
                    public int compare(SingleBridge sb1, SingleBridge sb2) {
                        return (int) (sb1.getDeep() * 100 - sb2.getDeep() * 100);
                    }
                });
        Logger.logDebug(tag, "sbMaxDeep = " + sbMaxDeep.getDeep());
        // Same role as in onGetDoubleData: a positive maxDeep makes the depth dialog offer to
        // resume from it.
        this.maxDeep = sbMaxDeep.getDeep();
        //计算单桥的最大锥尖应力
        SingleBridge sbMaxTip = Collections.max(singleBridges, new Comparator<SingleBridge>() {
            @Override
            public int compare(SingleBridge sb1, SingleBridge sb2) {
                // Same scaled and truncated comparison as the depth comparator, so tip values
                // within about 0.01 of each other count as equal.
                return (int) (sb1.getTipPressure() * 100 - sb2.getTipPressure() * 100);
            }
        });

        Logger.logDebug(tag, "sbMaxTip = " + sbMaxTip.getTipPressure());
        //把singleBridges加入到fragment中的list中
        this.singleBridges.addAll(singleBridges);
        graphView.setMaxDeep(sbMaxDeep.getDeep());
        graphView.setMaxTipPressure(sbMaxTip.getTipPressure());
        graphView.invalidate();
    }

    @Override
    public void onDestroy() {
        // Removes the pending polling ticks and closes the Bluetooth link; other queued message
        // codes are not removed.
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        if (testHandler != null) {
            testHandler.removeMessages(1);
        }
        // bluetoothClient is null when initData returned early because no drilling parameters were
        // found.
        if (bluetoothClient != null) {
            bluetoothClient.disconnect();
        }
    }

    @Override
    public void onResume() {
        // Attaches the handler and listener to the shared upload manager; the contains checks
        // prevent duplicate registration when the fragment resumes again.
        super.onResume();
        logMessage("mUploadManager = " + uploadManager);
        if (!uploadManager.containsHandler(testHandler)) {
            uploadManager.addHandler(testHandler);
        }
        if (!uploadManager.containsListener(replyListener)) {
            uploadManager.addListener(replyListener);
        }
    }

    @Override
    public void onStop() {
        // Detaching here means upload replies and session messages are not delivered while the
        // screen is stopped.
        super.onStop();
        uploadManager.removeHandler(testHandler);
        uploadManager.removeListener(replyListener);
    }


}
