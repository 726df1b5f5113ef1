/*
 * Lets the user pick a Bluetooth device and hands it to the test or debug page that opened this
 * one. onCreate builds two device lists and a broadcast receiver. When the phone has an adapter,
 * it asks the system to turn Bluetooth on, and only a RESULT_OK reply for request code 1 starts
 * discovery and fills the paired list. Tapping an entry goes through pairDevice: an unbonded
 * device is bonded first and the bond-state broadcast continues the flow, while a bonded one goes
 * straight to onDeviceSelected. onDeviceSelected picks the next page from the keyfromwhere extra
 * and the drilling's test method, then finishes this page.
 */
package com.teltario.statictouch.activities;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.teltario.statictouch.R;
import com.teltario.statictouch.adapter.BluetoothDeviceAdapter;
import com.teltario.statictouch.bean.Drilling;
import com.teltario.statictouch.util.Logger;
import com.teltario.statictouch.util.ProgressDialogUtils;

import java.lang.ref.SoftReference;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * 蓝牙列表页面
 */
public class BlueListActivity extends BaseActivity {
    //扫描到的设备
    private List<BluetoothDevice> foundDevices;
    //扫描到的设备的适配器
    private BluetoothDeviceAdapter foundAdapter;
    //已配对的设备
    private List<BluetoothDevice> boundDevices;
    //配对过的设备
    private BluetoothDeviceAdapter boundAdapter;
    //扫描到设备的列表
    private ListView deviceListView;
    //配对的设备
    private ListView boundListView;
    //蓝牙适配器
    private BluetoothAdapter bluetoothAdapter;
    //广播接收者
    private BroadcastReceiver discoveryReceiver;
    //蓝牙是否已经开启了标志
    private boolean bluetoothEnabled;
    //钻孔数据
    private Drilling drilling;
    //是否正在进行搜索
    private boolean isDiscovering;
    //标记该页面从哪里跳转过来的
    private String fromWhere = "";
    //蓝牙列表的handler
    private BlueListHandler handler = new BlueListHandler(new SoftReference<BlueListActivity>(this));

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_blue_list);
        setTitleById(R.string.bluetooth_list);
        initViews();
        initData();
        //有蓝牙模块，开启蓝牙
        if (this.initBluetoothAdapter()) {
            // The system dialog reports back through onActivityResult with request code 1, and
            // discovery starts only there, after the user agrees.
            requestEnableBluetooth();
        } else {
            showToast("您的手机不支持蓝牙");
        }
    }

    /**
     * Holds the page only through a SoftReference, so a pending timeout message does not keep the
     * activity reachable after it closes; once the reference is cleared the message is dropped.
     */
    static class BlueListHandler extends Handler {
        private SoftReference<BlueListActivity> activityRef;

        public BlueListHandler(SoftReference<BlueListActivity> activityRef) {
            this.activityRef = activityRef;
        }

        @Override
        public void handleMessage(Message msg) {
            final BlueListActivity blueListActivity = activityRef.get();

            if (blueListActivity != null) {
                switch (msg.what) {
                    // Sent 15000 ms after startDiscovery. The toast appears only if the progress
                    // dialog is still up. ACTION_FOUND and ACTION_DISCOVERY_FINISHED both dismiss
                    // it, so the toast shows only when nothing was found and discovery has not
                    // reported finishing. Choosing a device or closing the page removes it.
                    case 2://搜索蓝牙超时
                        //隐藏加载框
                        if (ProgressDialogUtils.isProgressShowing()) {
                            ProgressDialogUtils.dismissProgress();
                            //提示用户没有找到蓝牙，请检查蓝牙是否已经打开了
                            blueListActivity.showToast("没有找到蓝牙设备");
                        }
                        break;
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops a pending 15 s timeout so it cannot fire after the page is gone.
        handler.removeMessages(2);
        if (discoveryReceiver != null) {
            // The receiver is registered only in startDiscovery, which runs only after Bluetooth
            // is enabled; registering it here first with an empty filter means unregisterReceiver
            // always has a registration to remove, since Android throws for a receiver that was
            // never registered.
            registerReceiver(discoveryReceiver, new IntentFilter());
            unregisterReceiver(discoveryReceiver);
        }
    }

    /**
     * 点击了对应的蓝牙设备，选择设备被选择
     *
     * @param device
     */
    private void onDeviceSelected(BluetoothDevice device) {
        //选择了蓝牙设备，停止蓝牙查询
        bluetoothAdapter.cancelDiscovery();
        //点击选择择了一款蓝牙设备，根据从那个页面跳转进来的
        logInfo("mFromWhere = " + fromWhere);
        // Routing depends on the keyfromwhere extra: valuedebug opens the debug page with only the
        // device, while valuedrilistactivity and entertest open a test page chosen by the
        // drilling's test method; any other value, including the empty string initData sets for a
        // missing extra, opens nothing.
        if ("valuedebug".equals(fromWhere)) {//从首页联机调试按钮跳转进来
            //打开联机调试的界面,并传递这个一个蓝牙设备
            startDebugInstrument(device);
        } else if ("valuedrilistactivity".equals(fromWhere) || "entertest".equals(fromWhere)) {//从检测数据列表页面进入测试
            // drilling comes from the dringlling extra and is read only on this branch.
            logInfo(drilling.getMProjectName() + drilling.getMDriNumber());
            //判断检测类型
            String method = drilling.getMTestMethod();
            // A method other than 单桥, 双桥 or 十字板 opens no page, yet this page still finishes below.
            if ("单桥".equals(method) || "双桥".equals(method)) {
                //打开开始测试单桥或者双桥测试的页面,并传递一个钻孔对象，和蓝牙设备
                startSingleDoubleBridgeTest(device, drilling);
            } else if ("十字板".equals(method)) {
                //打开十字板测试页面，并传递一个钻孔对象，和蓝牙设备
                startCrossBoardTest(device, drilling);
            }
        }
        // Finishes in every case, so going back from the next page skips this list.
        this.finish();
    }

    /**
     * 打开单双桥测试页面
     *
     * @param device
     * @param drilling
     */
    private void startSingleDoubleBridgeTest(BluetoothDevice device, Drilling drilling) {
        Intent intent = new Intent(this, TestSingleAndDoubleBridgeActivity.class);
        // The next page reads the device back under blueDevice and the drilling under dringlling,
        // so these key strings must match on both sides.
        intent.putExtra("blueDevice", device);
        intent.putExtra("dringlling", drilling);
        startActivity(intent);
    }

    /**
     * 打开联机调试的页面
     *
     * @param device
     */
    private void startDebugInstrument(BluetoothDevice device) {
        Intent intent = new Intent(this, DebugInstrumentActivityNew.class);
        intent.putExtra("blueDevice", device);
        startActivity(intent);
    }

    /**
     * 打开十字板测试页面
     *
     * @param device
     * @param drilling
     */
    private void startCrossBoardTest(BluetoothDevice device, Drilling drilling) {
        Intent intent = new Intent(this, TestCrossBoardActivity.class);
        intent.putExtra("blueDevice", device);
        intent.putExtra("dringlling", drilling);
        startActivity(intent);
    }

    /**
     * 配对指定的蓝牙设备
     *
     * @param device
     */
    private void pairDevice(BluetoothDevice device) {
        // A chosen device ends the search, so its timeout no longer applies.
        handler.removeMessages(2);
        // Branches on bond state: BOND_NONE starts bonding and returns, leaving the
        // ACTION_BOND_STATE_CHANGED broadcast to call onDeviceSelected once BOND_BONDED arrives;
        // BOND_BONDING waits for that same broadcast; BOND_BONDED selects the device at once.
        try {
            if (device.getBondState() == BluetoothDevice.BOND_NONE) {
                // createBond is looked up and called through reflection, and any failure from the
                // lookup or the call lands in the catch below as a toast.
                Method createBondMethod = BluetoothDevice.class.getMethod("createBond");
                createBondMethod.invoke(device);
            } else if (device.getBondState() == BluetoothDevice.BOND_BONDING) {
                //正在配对，等待配对结果广播
            } else if (device.getBondState() == BluetoothDevice.BOND_BONDED) {
                showToast("已经配对");
                Logger.logDebug(logTag, "已经配对");
                onDeviceSelected(device);
            }
        } catch (Exception e) {
            showToast("无法进行配对..." + e.toString());
            logInfo("无法进行配对..." + e.toString());
        }

    }

    /**
     * 初始化控件
     */
    private void initViews() {
        this.deviceListView = (ListView) findViewById(R.id.list_blutooth);
        this.boundListView = (ListView) findViewById(R.id.list_blutooth_bound);
    }

    /**
     * 初始化数据
     */
    private void initData() {
        //1 得到从哪里打开本页面的标志
        fromWhere = getIntent().getStringExtra("keyfromwhere");
        // A missing extra becomes the empty string so the equals checks in onDeviceSelected need
        // no null case.
        if (fromWhere == null) {
            fromWhere = "";
        }
        //2. 得到从页面跳转进入的钻孔数据
        drilling = getIntent().getParcelableExtra("dringlling");
        //3. 初始化要显示的蓝牙信息
        foundDevices = new ArrayList<>();
        // The adapter wraps foundDevices itself, so adding to that list and calling
        // notifyDataSetChanged is how the list view updates.
        foundAdapter = new BluetoothDeviceAdapter(this, foundDevices);
        deviceListView.setAdapter(foundAdapter);
        //3.1 设置蓝牙列表的点击事件
        deviceListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes the same list the adapter shows, so it maps straight to a
                // device.
                pairDevice(foundDevices.get(position));

            }
        });

        //4. 显示到加载过的信息
        boundDevices = new ArrayList<BluetoothDevice>();
        boundAdapter = new BluetoothDeviceAdapter(this, boundDevices);
        boundListView.setAdapter(boundAdapter);
        //4.1设置加载过得信息的点击事件
        boundListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                pairDevice(boundDevices.get(position));

            }
        });
        //5. 初始化蓝牙搜索广播监视者
        discoveryReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                // 发现设备广播 获得对方蓝牙设备
                if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                    //隐藏加载框
                    ProgressDialogUtils.dismissProgress();
                    BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    Logger.logDebug(logTag, "扫描到了 --- > name : " + device.getName() + "-----> address:" + device.getAddress() + isDiscovering);
                    showToast("扫描到了 --- > name : " + device.getName() + "-----> address:" + device.getAddress());
                    //添加到适配器中
                    if (!foundDevices.contains(device)) {
                        // contains compares BluetoothDevice by hardware address, so a device
                        // reported more than once in a scan is listed once.
                        foundDevices.add(device);
                        foundAdapter.notifyDataSetChanged();
                    }
                } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
                    // 搜索完成广播
                    //隐藏加载框
                    ProgressDialogUtils.dismissProgress();
                }

                // Bond changes for a device tapped in either list arrive here, and BOND_BONDED
                // completes the selection the same way pairDevice does for an already bonded
                // device.
                if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {
                    BluetoothDevice btDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    switch (btDevice.getBondState()) {
                        case BluetoothDevice.BOND_NONE:
                            // 取消配对/未配对
                            ProgressDialogUtils.dismissProgress();
                            Logger.logDebug(logTag, "取消配对");
                            break;
                        case BluetoothDevice.BOND_BONDING:
                            Logger.logDebug(logTag, "正在配对......");
                            // The progress dialog stays up while bonding and is closed by the
                            // BOND_NONE or BOND_BONDED outcome.
                            ProgressDialogUtils.showProgress(BlueListActivity.this, "正在配对......");
                            break;
                        case BluetoothDevice.BOND_BONDED:
                            Logger.logDebug(logTag, "完成配对");
                            ProgressDialogUtils.dismissProgress();
                            onDeviceSelected(btDevice);
                            break;
                    }
                }
            }

        };
    }

    /**
     * 请求手机能开启蓝牙
     */
    private void requestEnableBluetooth() {
        //2. 请求开启蓝牙
        Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
        // Request code 1 is the value onActivityResult checks.
        startActivityForResult(enableBtIntent, 1);
    }

    /**
     * 开始去搜索蓝牙
     */
    private void startDiscovery() {
        //1.开始去找蓝牙
        isDiscovering = bluetoothAdapter.startDiscovery();
        // This dialog is closed by the first found device, by discovery finishing, or by the 15 s
        // timeout message, whichever comes first.
        ProgressDialogUtils.showProgress(this, "正在查找蓝牙设备");
        //开启15秒倒计时
        this.handler.sendEmptyMessageDelayed(2, 15000);
        IntentFilter discoveryFilter = new IntentFilter();
        discoveryFilter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        discoveryFilter.addAction(BluetoothAdapter.ACTION_SCAN_MODE_CHANGED);
        discoveryFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        discoveryFilter.addAction(BluetoothDevice.ACTION_FOUND);
        discoveryFilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        // This is the receiver's only registration point, so it stays inactive until Bluetooth has
        // been enabled through the dialog; onDestroy unregisters it.
        registerReceiver(discoveryReceiver, discoveryFilter);
    }

    /**
     * 初始化蓝牙的工作,判断当前平台有没有蓝牙模块
     */
    public boolean initBluetoothAdapter() {
        //1.得到蓝牙适配器
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        //判断当前手机要是有蓝牙适配器的话
        return bluetoothAdapter != null;
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 判断请求码有没有对应上
        if (requestCode == 1) {
            // 蓝牙开启成功
            if (resultCode == RESULT_OK) {
                showToast("蓝牙开启成功");
                bluetoothEnabled = true;
                //开始去搜索蓝牙
                this.startDiscovery();
                //看当前设备是否已经配对过，如果配对过，放在已经配对的设备中
                Set<BluetoothDevice> pairedDevices = bluetoothAdapter.getBondedDevices();
                // Each bonded device is appended to the paired list, and an empty set leaves that
                // list empty.
                if (pairedDevices.size() > 0) {
                    for (BluetoothDevice device : pairedDevices) {
                        boundDevices.add(device);
                        boundAdapter.notifyDataSetChanged();
                    }
                }
            } else {
                // A refusal starts no search and leaves both lists empty.
                showToast("蓝牙开启失败...");
                bluetoothEnabled = false;
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        //取消搜索，省电
        if (bluetoothAdapter != null) {
            // bluetoothAdapter is null on phones without Bluetooth, hence the check; discovery
            // stops whenever the page leaves the screen, while the receiver stays registered until
            // onDestroy.
            bluetoothAdapter.cancelDiscovery();
        }
    }

}
