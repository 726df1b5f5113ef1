/*
 * Hosts a single- or double-bridge test. It keeps the screen on, reads a Bluetooth device and a
 * Drilling record from the launching intent, and adds a SingleAndDoubleTestFragment to the
 * container on first creation. The fragment reads both values through getDevice and getDrilling.
 * Back opens a confirmation dialog, and only its confirm button finishes the activity.
 */
package com.teltario.statictouch.activities;

import android.app.AlertDialog;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.teltario.statictouch.R;
import com.teltario.statictouch.bean.Drilling;
import com.teltario.statictouch.fragment.SingleAndDoubleTestFragment;

/**
 * desc：单双桥测试主界面
 */
public class TestSingleAndDoubleBridgeActivity extends BaseActivity {

    private LinearLayout container;
    // 传递过来的蓝牙的对象
    private BluetoothDevice device;
    // 传递过来的Drilling对象
    private Drilling drilling;

    /**
     * Returns the "blueDevice" extra, or null if the intent did not carry one.
     */
    public BluetoothDevice getDevice() {
        return device;
    }

    public Drilling getDrilling() {
        return drilling;
    }

    /**
     * Back never closes the screen directly. The confirm button calls finish, and cancel only
     * dismisses the dialog.
     */
    @Override
    public void onBackPressed() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
        builder.setTitle("提示");
        builder.setMessage("您点击了返回按钮，您确定需要退出试验吗？");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                finish();
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the display on while this window is visible, so it does not time out during a
        // test.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_test);

        container = (LinearLayout) findViewById(R.id.ll_container);
        // Both keys must match the extras the launching screen sets; "dringlling" is spelled as
        // the caller spells it. A missing extra leaves the field null.
        device = getIntent().getParcelableExtra("blueDevice");
        drilling = getIntent().getParcelableExtra("dringlling");

        // No arguments are set on the fragment. Device and drilling stay on this activity and are
        // read through getDevice and getDrilling. A recreated activity keeps the restored fragment.
        if (savedInstanceState == null) {
            SingleAndDoubleTestFragment fragment = new SingleAndDoubleTestFragment();
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(R.id.ll_container, fragment);
            transaction.commit();
        }

    }
}
